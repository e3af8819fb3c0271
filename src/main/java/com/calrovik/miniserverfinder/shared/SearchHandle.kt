package com.calrovik.miniserverfinder.shared

/** Handle used to cancel a running search. */
interface SearchHandle {
    /**
     * Cancels the search that returned this handle.
     */
    fun cancel()
}
