/*
 * Exception with a fixed message saying that a call is already in progress.
 */
package com.calrovik.doorman.shared.api

class CallInProgressException : Exception("A call is already in progress")
