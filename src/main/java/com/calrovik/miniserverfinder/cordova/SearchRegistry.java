package com.calrovik.miniserverfinder.cordova;

/** A finder plug-in's map of running searches, as its SearchHandler ends them. */
public interface SearchRegistry {
    /** Takes the search out of the map and gives back its multicast lock; null when it was not there. */
    Object removeSearch(String searchId);
}
