/*
 * Holds the library version string as a compile-time constant.
 */
package com.calrovik.miniservercommunicator

object BuildInfo {
    const val VERSION = "0.3.1"
}
