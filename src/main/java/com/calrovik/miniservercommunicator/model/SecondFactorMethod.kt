/*
 * Holds the string constants that name each second-factor method selector.
 */
package com.calrovik.miniservercommunicator.model

/** Second-factor method selectors. */
internal object SecondFactorMethod {
    const val DEFAULT = "default"
    const val TOTP = "totp"
    const val EMAIL = "email"
}
