/*
 * Hands out its one fixed route every time; answered, failed and locked reports are ignored, so
 * routes never switch.
 */
package com.calrovik.miniservercommunicator

public class PinnedRoute(
    private val route: Route,
) : RouteSource {
    override suspend fun routeForCommand(): Route = route

    override val current: Route? get() = route

    override fun answered(route: Route) = Unit

    override fun failed(route: Route) = Unit

    override fun locked(
        route: Route,
        lock: MiniserverLockedException,
    ) = Unit
}
