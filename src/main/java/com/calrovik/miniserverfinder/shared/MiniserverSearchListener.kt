/*
 * CallbackMiniserverFinder calls onUpdate for each flow emission, then onCompleted, or onError on
 * failure or invalid timeout.
 */
package com.calrovik.miniserverfinder.shared

public interface MiniserverSearchListener {
    public fun onUpdate(servers: List<Miniserver>)

    public fun onCompleted()

    public fun onError(message: String)
}
