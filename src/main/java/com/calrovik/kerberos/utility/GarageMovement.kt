/*
 * Names the gate movement directions by the integer codes that GateResponse.direction carries.
 */
package com.calrovik.kerberos.utility

enum class GarageMovement (val value: Int) {
    UNKNOWN(-2),
    DOWN(-1),
    NOT_MOVING(0),
    UP(1)
}
