package com.calrovik.miniservercommunicator.model

/**
 * A cached or decoded value of a state UUID.
 */
public sealed class StateValue {

    /** A numeric value. */
    public data class Number(public val value: Double) : StateValue()

    /** A text value. */
    public data class Text(public val value: String) : StateValue()

    /** No value. */
    public data object None : StateValue()
}
