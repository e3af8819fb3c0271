/*
 * Pairs a search's callback with its job handle; job stays null from construction until the
 * plug-in assigns it.
 */
package com.calrovik.miniserverfinder.cordova;

import com.calrovik.miniserverfinder.shared.SearchHandle;

import org.apache.cordova.CallbackContext;

/**
 * One running search of a finder plug-in (MiniserverFinderPlugin, AudioServerFinderPlugin): the
 * page's callback and the handle of its job, which is set once the job has been started.
 */
public class MiniserverSearch {
    public final CallbackContext callback;
    public SearchHandle job;

    public MiniserverSearch(CallbackContext callback) {
        this.callback = callback;
    }
}
