package com.calrovik.miniservercommunicator.command

import com.calrovik.miniservercommunicator.model.LLResponse

/**
 * Strategy that turns a decoded [LLResponse] into the command's typed result [R]. It is the *decode*
 * counterpart of a `KSerializer`: a command declares how its response is interpreted by supplying one.
 *
 * A codec may throw [com.calrovik.miniservercommunicator.ResponseFormatException] when the envelope or
 * its value does not match the expected shape.
 *
 * A plain `fun interface` so it can be a named top-level instance, an object, or a lambda.
 */
fun interface ResponseCodec<R> {
    /** Converts a decoded [response] into the command's result. */
    fun decode(response: LLResponse): R
}
