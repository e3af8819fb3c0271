package com.calrovik.miniservercommunicator

/**
 * Hands out the route to send commands over and takes back how each route did.
 */
public interface RouteSource {
    /** The route to use for the next command, opening one if needed. */
    suspend fun routeForCommand(): Route

    /** The current route, without opening one; null if there is none. */
    val current: Route?

    /** Reports that [route] answered. */
    fun answered(route: Route)

    /** Reports that [route] failed. */
    fun failed(route: Route)

    /** Reports that the Miniserver behind [route] answered with [lock]. */
    fun locked(
        route: Route,
        lock: MiniserverLockedException,
    )
}
