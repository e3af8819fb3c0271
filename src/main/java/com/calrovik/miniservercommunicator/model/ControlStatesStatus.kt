package com.calrovik.miniservercommunicator.model

/** The per-control outcome of a states read. */
enum class ControlStatesStatus {
    /** A `2xx` code — the control's states were read. */
    OK,

    /** `403` — the read was denied. */
    FORBIDDEN,

    /** `404` — the control is unknown. */
    NOT_FOUND,

    /** A requested state is absent; never returned by [forCode]. */
    MISSING,

    /** Any other code. */
    OTHER;

    companion object {
        /**
         * 403 and 404 lie outside 200..299, so branch order does not change the result. 1xx, 3xx
         * and 5xx codes map to OTHER.
         */
        fun forCode(code: Int): ControlStatesStatus = when {
            code in 200..299 -> OK
            code == 403 -> FORBIDDEN
            code == 404 -> NOT_FOUND
            else -> OTHER
        }
    }
}
