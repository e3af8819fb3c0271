package com.calrovik.miniservercommunicator.model

/**
 * The runtime states of one control.
 *
 * [controlUuid] is the control that was read; [status] is the outcome of the read. [states] maps
 * each state UUID to its [StateValue]. [code] is the response code (`null` when unknown).
 */
data class ControlStates(
    val controlUuid: String,
    val status: ControlStatesStatus,
    val code: Int?,
    val states: Map<String, StateValue>,
)
