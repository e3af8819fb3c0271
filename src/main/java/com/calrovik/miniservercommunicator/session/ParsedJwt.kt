package com.calrovik.miniservercommunicator.session

import kotlinx.serialization.json.JsonObject

/** A JWT split into its header, payload and signature. */
data class ParsedJwt(
    val header: JsonObject,
    val payload: JsonObject,
    val signature: String,
)
