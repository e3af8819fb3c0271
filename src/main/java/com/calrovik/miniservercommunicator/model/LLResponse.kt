package com.calrovik.miniservercommunicator.model

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlin.time.Duration

/**
 * The decoded response of a low-level request.
 *
 * [code] is the response code; [status] surfaces it as a [MiniserverStatus]. [value] is the body
 * value, if any. [control] is the echoed control string. [extras] carries the response's other
 * top-level fields. [retryAfter] is the decoded retry delay, if any.
 */
data class LLResponse(
    val code: Int,
    val value: JsonElement? = null,
    val control: String? = null,
    val extras: Map<String, JsonElement> = emptyMap(),
    val retryAfter: Duration? = null,
) {
    /** [code] surfaced as a [MiniserverStatus]. */
    val status: MiniserverStatus get() = MiniserverStatus.fromCode(code)

    /** True when [code] is a `2xx` code. */
    val isSuccess: Boolean get() = code in 200..299

    /** The raw JSON text of [value]; `null` when there is no value. */
    val valueJson: String? get() = value?.toString()

    /** [extras] as a JSON object string; `null` when the response carried no extra fields. */
    val extrasJson: String?
        get() = if (extras.isEmpty()) null else JsonObject(extras).toString()

    /** The body and the control are length-marked (`<N chars>`) and extras listed by key only — credentials can ride a body. */
    override fun toString(): String =
        "LLResponse(code=$code, control=${sized(control)}, value=${sized(valueJson)}, extras=${extras.keys.sorted()})"

    /**
     * Only the length is printed, so a three-character body shows as <3 chars>. A missing body
     * stays "null", distinct from an empty body's <0 chars>.
     */
    private fun sized(text: String?): String = if (text == null) "null" else "<${text.length} chars>"
}
