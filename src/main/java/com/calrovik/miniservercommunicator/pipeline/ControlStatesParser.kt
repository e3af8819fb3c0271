package com.calrovik.miniservercommunicator.pipeline

import com.calrovik.miniservercommunicator.ControlStatesUnsupportedException
import com.calrovik.miniservercommunicator.MiniserverCommunicatorException
import com.calrovik.miniservercommunicator.MiniserverLockedException
import com.calrovik.miniservercommunicator.MiniserverLocks
import com.calrovik.miniservercommunicator.ResponseFormatException
import com.calrovik.miniservercommunicator.channel.ChannelResponse
import com.calrovik.miniservercommunicator.model.ControlStates
import com.calrovik.miniservercommunicator.model.ControlStatesStatus
import com.calrovik.miniservercommunicator.model.FirmwareVersion
import com.calrovik.miniservercommunicator.model.LLResponse
import com.calrovik.miniservercommunicator.model.StateValue
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull

/**
 * Decodes the control-states read.
 *
 * The answer is either an `LL` envelope - a command answer, treated as
 * unsupported on success and as a lock or refusal otherwise - or a JSON object
 * holding the states per control, e.g. `{"<uuid>":{"states":{"active":0.0}}}`
 * or `{"<uuid>":{"code":"401","value":"unauthorized"}}`.
 *
 * A batch entry with neither a usable `code` nor a `states` object is malformed:
 * the parser raises [ResponseFormatException] instead of returning an
 * empty-state snapshot. A `states` object without a `code` reads as success.
 */
internal object ControlStatesParser {

    private const val UNAUTHORIZED = 401

    /** 404 not found, 405 method not allowed - the relay refusing the live-state
     *  POST bodies themselves: a `404`/`405` that is not a Calrovik envelope at all. */
    private val RELAY_POST_REFUSALS = setOf(404, 405)

    /** The envelope when [response] is an `LL` JSON body, else `null`. */
    @Throws(ResponseFormatException::class)
    fun envelopeOf(response: ChannelResponse): LLResponse? {
        // A body that is not a JSON object, including an empty or unparsable one, yields null
        // here, so the caller falls back to the HTTP status instead of failing.
        val root = parseOrNull(response.body) as? JsonObject ?: return null
        // The full envelope parse only runs once an "LL" key (any case) is present, so only
        // LL-shaped bodies can raise ResponseFormatException from this method.
        if (root.getCaseInsensitive("LL") == null) return null
        return LLEnvelopeParser.parse(response.body)
    }

    /** True for the canonical `401` in any of its shapes. */
    fun isUnauthorized(response: ChannelResponse): Boolean {
        if (response.httpStatus == UNAUTHORIZED) return true
        // runCatching swallows a ResponseFormatException from a malformed envelope, so this check
        // never throws and such a body counts as not unauthorized.
        return runCatching { envelopeOf(response)?.code }.getOrNull() == UNAUTHORIZED
    }

    /** Decodes the single-control read for [controlUuid], or throws for the failure
     *  causes. */
    fun parseSingle(
        controlUuid: String,
        response: ChannelResponse,
        firmware: FirmwareVersion?,
    ): ControlStates {
        val envelope = envelopeOf(response)
        if (envelope != null) {
            // An LL *response* to this command: the firmware does not implement the
            // read and answered with one of its ordinary envelopes, so it is a
            // command, not a state document. Unknown support, not an HTTP fault.
            if (envelope.isSuccess) throw wrapped(firmware)
            // The envelope body carries no Retry-After, so the HTTP header value is copied in for
            // the lock error to report.
            MiniserverLocks.lockOf(
                envelope.copy(
                    retryAfter = response.retryAfter,
                ),
                "Control states read",
            )?.let { throw it }
            // The refusal takes its status from the envelope code, not from the HTTP status of the
            // carrying response.
            return refused(controlUuid, envelope.code)
        }

        // The envelope check above must run first: a 2xx carrying an LL body would otherwise be
        // decoded as a state document.
        if (response.httpStatus in 200..299) {
            val states = parseOrNull(response.body) as? JsonObject
                ?: throw ResponseFormatException("Control states answer is not a JSON object")
            // Any 2xx maps to OK while the exact HTTP status is kept as the code, e.g. 204 gives
            // OK with code 204.
            return ControlStates(
                controlUuid,
                ControlStatesStatus.OK,
                response.httpStatus,
                decodeStates(states),
            )
        }

        // An HTTP lock must become the typed lock error; any other failure is a refusal.
        val failure: MiniserverCommunicatorException = MiniserverLocks.httpFailure(
            response.httpStatus,
            response.retryAfter,
            response.body,
            "Control states read",
        )
        if (failure is MiniserverLockedException) throw failure
        // Only a lock is raised; any other HTTP failure is discarded and returned as a refusal
        // keyed on the HTTP status.
        return refused(controlUuid, response.httpStatus)
    }

    /**
     * Decodes the batch read for [controlUuids]. Each requested uuid appears in the
     * result, in request order: [ControlStatesStatus.MISSING] when the response has
     * no entry for it.
     */
    fun parseBatch(
        controlUuids: List<String>,
        response: ChannelResponse,
        firmware: FirmwareVersion?,
    ): Map<String, ControlStates> {
        val envelope = envelopeOf(response)
        if (envelope != null) {
            if (envelope.isSuccess) throw wrapped(firmware)
            MiniserverLocks.lockOf(
                envelope.copy(retryAfter = response.retryAfter),
                "Control states read",
            )?.let { throw it }
            // Every requested uuid receives the same OTHER state with the envelope code; no
            // per-entry decoding happens.
            return controlUuids.associateWith {
                ControlStates(it, ControlStatesStatus.OTHER, envelope.code, emptyMap())
            }
        }

        if (response.httpStatus !in 200..299) {
            // An HTTP failure must surface as the typed error, not fabricate a
            // set of MISSING control states.
            throw MiniserverLocks.httpFailure(
                response.httpStatus,
                response.retryAfter,
                response.body,
                "Control states read",
            )
        }
        val root = parseOrNull(response.body) as? JsonObject
            ?: throw ResponseFormatException("Control states answer is not a JSON object")
        return controlUuids.associateWith { uuid ->
            val entry = root[uuid] ?: root.getCaseInsensitive(uuid)
            if (entry == null) {
                ControlStates(uuid, ControlStatesStatus.MISSING, null, emptyMap())
            } else {
                // entry is `{"states":{...}}` or `{"code":"401","value":"unauthorized"}`.
                val eObj = entry as? JsonObject
                    ?: throw ResponseFormatException("Control states entry for $uuid is not a JSON object")
                val statesObj = eObj.getCaseInsensitive("states") as? JsonObject
                // entryCode == null means the code is absent or not a number; with a
                // states object that reads as success.
                val entryCode = eObj.getCaseInsensitive("code").asIntOrNull()
                // An explicit code overrides a states object, e.g. {"code":"401","states":{...}}
                // resolves to 401.
                val resolvedCode = when {
                    entryCode != null -> entryCode
                    statesObj != null -> 200
                    // No code and no states: malformed, not a specific refusal.
                    else -> throw ResponseFormatException(
                        "Control states entry for $uuid has no code",
                    )
                }
                val entryStatus = ControlStatesStatus.forCode(resolvedCode)
                ControlStates(
                    uuid,
                    entryStatus,
                    resolvedCode,
                    if (entryStatus == ControlStatesStatus.OK && statesObj != null) {
                        decodeStates(statesObj)
                    } else {
                        emptyMap()
                    },
                )
            }
        }
    }

    /**
     * True when [response] is the shape the relay returns when it forbids the
     * live-state POST bodies (`404`/`405` with a non-JSON, e.g. empty, body). A
     * genuine LL `404` envelope is JSON and is *not* this shape, so it stays a real
     * "unsupported".
     */
    fun isPostRefusedByRelay(response: ChannelResponse): Boolean =
        response.httpStatus in RELAY_POST_REFUSALS && parseOrNull(response.body) !is JsonObject

    /** Maps one raw state value to a typed [StateValue]. */
    fun decodeValue(element: JsonElement): StateValue = when (element) {
        is JsonNull -> StateValue.None
        is JsonPrimitive -> when {
            // Checked before the number test, so a quoted number stays text, e.g. "1" gives
            // Text("1"), not Number(1.0).
            element.isString -> StateValue.Text(element.content)
            // A boolean reads as Number(1/0).
            element.doubleOrNull != null -> StateValue.Number(element.doubleOrNull!!)
            element.booleanOrNull != null -> StateValue.Number(if (element.booleanOrNull!!) 1.0 else 0.0)
            else -> StateValue.Text(element.content)
        }
        is JsonObject, is JsonArray -> StateValue.Text(element.toString())
    }

    /**
     * Keys are kept as sent; only the values are converted.
     */
    private fun decodeStates(states: JsonObject): Map<String, StateValue> =
        states.mapValues { (_, value) -> decodeValue(value) }

    private fun refused(controlUuid: String, code: Int): ControlStates =
        ControlStates(controlUuid, ControlStatesStatus.forCode(code), code, emptyMap())

    private fun wrapped(firmware: FirmwareVersion?) = ControlStatesUnsupportedException(
        ControlStatesUnsupportedException.Reason.LL_WRAPPED_RESPONSE,
        firmware,
        "The Miniserver answered the control states read in an LL envelope, as a command - " +
            "treating it as unsupported",
    )

    /** Parses [body] leniently; never throws. */
    private fun parseOrNull(body: String): JsonElement? =
        runCatching { lenientJson.parseToJsonElement(body) }.getOrNull()
}
