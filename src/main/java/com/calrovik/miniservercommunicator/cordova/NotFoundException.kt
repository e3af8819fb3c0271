package com.calrovik.miniservercommunicator.cordova

/** A connection, session or watch id that no registry of [MiniserverCommunicatorPlugin] holds. */
class NotFoundException(message: String) : Exception(message)
