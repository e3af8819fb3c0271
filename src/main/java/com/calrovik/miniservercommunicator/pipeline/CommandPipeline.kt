package com.calrovik.miniservercommunicator.pipeline

import com.calrovik.miniservercommunicator.EncryptionException
import com.calrovik.miniservercommunicator.MiniserverLocks
import com.calrovik.miniservercommunicator.ResponseFormatException
import com.calrovik.miniservercommunicator.channel.ChannelResponse
import com.calrovik.miniservercommunicator.channel.CommandChannel
import com.calrovik.miniservercommunicator.channel.EncryptionMode
import com.calrovik.miniservercommunicator.logging.MiniserverLogger
import com.calrovik.miniservercommunicator.logging.NoopLogger
import com.calrovik.miniservercommunicator.logging.debug
import com.calrovik.miniservercommunicator.model.LLResponse
import kotlin.time.Duration

/**
 * Executes a Miniserver command end to end: send it over the [channel], then
 * parse the answer.
 *
 * The pipeline *parses* leniently ([LLEnvelopeParser.parseLenient]), but an
 * unsuccessful envelope is logged with the HTTP status it arrived in before
 * it is returned. Only an unparseable body under an HTTP 2xx status is a
 * [ResponseFormatException]; under any other status it becomes the typed
 * HTTP failure from [MiniserverLocks.httpFailure].
 */
public class CommandPipeline internal constructor(
    private val channel: CommandChannel,
    private val logger: MiniserverLogger = NoopLogger,
) {

    /** Executes [command], optionally with a per-request [requestTimeout]. */
    public suspend fun execute(
        command: String,
        encryption: EncryptionMode,
        requestTimeout: Duration? = null,
    ): LLResponse =
        parse(command, send(command, encryption, requestTimeout))

    /**
     * Executes [command] with an encrypted request and response and
     * **enforces** that the Miniserver honoured it: a successful envelope
     * that arrived *in the clear* is an
     * [com.calrovik.miniservercommunicator.EncryptionException].
     */
    internal suspend fun executeWithEncryptedAnswer(
        command: String,
        requestTimeout: Duration? = null,
    ): LLResponse {
        // Encryption is always requested both ways, so a plaintext answer means the Miniserver did
        // not honour the request.
        val response = send(command, EncryptionMode.REQUEST_AND_RESPONSE, requestTimeout)
        // Parsing runs before the encryption check, so HTTP failures and format errors surface as
        // their own exceptions first.
        val ll = parse(command, response)
        // Only a successful envelope must be decrypted; a failure envelope in the clear is
        // returned unchanged.
        if (ll.isSuccess && !response.decrypted) {
            throw EncryptionException("The Miniserver answered an encrypted command in plaintext")
        }
        return ll
    }

    /** Sends [command], with the per-request [requestTimeout] when one is given. */
    private suspend fun send(
        command: String,
        encryption: EncryptionMode,
        requestTimeout: Duration?,
    ): ChannelResponse =
        if (requestTimeout != null) channel.send(command, encryption, requestTimeout)
        else channel.send(command, encryption)

    /** Parses the HTTP answer: leniently, but honestly about HTTP failures. */
    private fun parse(command: String, response: ChannelResponse): LLResponse {
        // A failing status carrying a markup body is an HTTP-layer page,
        // never a Miniserver answer, so it is refused as an HTTP failure
        // instead of being parsed as an LL envelope.
        if (response.httpStatus !in 200..299 &&
            response.body.trimStart().startsWith("<")
        ) {
            // A markup body under a non-2xx status, such as a 404 HTML page, never reaches the LL
            // parser.
            throw MiniserverLocks.httpFailure(
                response.httpStatus,
                response.retryAfter,
                response.body,
                "Command",
            )
        }
        // A Retry-After from the HTTP layer replaces the parsed value; without one, the parsed
        // response stands unchanged.
        return try {
            // The HTTP Retry-After hint is carried into the parsed response.
            val parsed = LLEnvelopeParser.parseLenient(response.body, response.httpStatus)
            (response.retryAfter?.let { parsed.copy(retryAfter = it) } ?: parsed).also {
                // Miniserver-side refusals are logged with the HTTP status
                // they arrived in before the caller gets the value.
                if (!it.isSuccess) {
                    // Only both codes are written into this debug message; the command text is
                    // left out.
                    logger.debug(
                        "Command rejected with LL code ${it.code} (${it.status}) — " +
                            "HTTP was ${response.httpStatus}"
                    )
                }
            }
        } catch (malformed: ResponseFormatException) {
            // An unparseable body under a 2xx status stays a format error;
            // under any other status it is typed as an HTTP failure.
            if (response.httpStatus in 200..299) throw malformed
            // A 503 whose body is unparseable but not markup ends here as an HTTP failure carrying
            // its Retry-After, not as a format error.
            throw MiniserverLocks.httpFailure(
                response.httpStatus,
                response.retryAfter,
                response.body,
                "Command",
            )
        }
    }

    /**
     * Exchanges one request over the channel without parsing the answer.
     */
    internal suspend fun exchange(command: String, encryption: EncryptionMode): ChannelResponse =
        channel.send(command, encryption)

    /**
     * POSTs [jsonBody] to [command] over the channel without parsing the answer.
     */
    internal suspend fun exchangePost(command: String, jsonBody: String): ChannelResponse =
        channel.post(command, jsonBody)
}
