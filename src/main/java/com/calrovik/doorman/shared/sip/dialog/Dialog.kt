package com.calrovik.doorman.shared.sip.dialog

import com.calrovik.doorman.shared.sip.NameAddr
import com.calrovik.doorman.shared.sip.SipRequest
import com.calrovik.doorman.shared.sip.SipResponse
import com.calrovik.doorman.shared.sip.SipUri

/**
 * RFC 3261 §12 dialog state:
 *  - `Call-ID` = [callId]
 *  - From = [localUri] + tag=[localTag] (UAC)
 *  - To   = [remoteUri] + tag=[remoteTag]
 *  - `CSeq` = monotonically-increasing [localCSeq]
 *  - Request-URI = [remoteTarget] (from the peer's Contact)
 *  - Route   = [routeSet] (peer Record-Route, reversed for UAC)
 */
data class Dialog(
    val callId: String,
    val localUri: SipUri,
    val localTag: String,
    val remoteUri: SipUri,
    val remoteTag: String?,
    val remoteTarget: SipUri,
    val routeSet: List<NameAddr> = emptyList(),
    val localCSeq: Long,
) {
    val isConfirmed: Boolean get() = remoteTag != null

    /** Returns the next dialog state after incrementing the local CSeq. */
    fun withNextCSeq(): Pair<Dialog, Long> {
        // The receiver is unchanged, so callers must keep the returned dialog or the same CSeq is
        // reused. localCSeq 4 gives a copy with 5, paired with 5.
        val next = localCSeq + 1L
        return copy(localCSeq = next) to next
    }

    companion object {
        /**
         * Build a UAC dialog from an outbound request and the response to it.
         */
        fun fromResponse(request: SipRequest, response: SipResponse): Dialog {
            val localFrom = NameAddr.parse(request.headers["From"].orEmpty())
            // The response To is preferred because it carries the remote tag that the request's To
            // lacks.
            val remoteTo = response.headers["To"]
                ?: request.headers["To"].orEmpty()
            val remotePeer = NameAddr.parse(remoteTo)
            // An unparseable Contact falls back to the original Request-URI instead of failing.
            val remoteTarget = response.headers["Contact"]?.let {
                runCatching { NameAddr.parse(it).uri }.getOrNull()
            } ?: request.requestUri

            // RFC 3261 §12.1.2 — UAC routeSet is the Record-Route list in
            // REVERSE order.
            val routeSet = response.headers.getAll("Record-Route")
                .flatMap { splitHeaderValues(it) }
                .mapNotNull { raw -> runCatching { NameAddr.parse(raw) }.getOrNull() }
                .reversed()

            return Dialog(
                callId = request.headers["Call-ID"].orEmpty(),
                localUri = localFrom.uri,
                localTag = localFrom.parameters["tag"].orEmpty(),
                remoteUri = remotePeer.uri,
                remoteTag = remotePeer.parameters["tag"],
                remoteTarget = remoteTarget,
                routeSet = routeSet,
                localCSeq = request.cseq?.number ?: 1L,
            )
        }

        /**
         * Split a header value that "may also be sent as multiple instances of
         * the same header field … separated using a comma" (§7.3.1). We watch
         * for quotes and angle brackets so commas inside them don't
         * split the value.
         */
        internal fun splitHeaderValues(raw: String): List<String> {
            val out = mutableListOf<String>()
            val buf = StringBuilder()
            var inQuotes = false
            var depth = 0
            for (ch in raw) {
                when {
                    ch == '"' -> { inQuotes = !inQuotes; buf.append(ch) }
                    ch == '<' && !inQuotes -> { depth++; buf.append(ch) }
                    ch == '>' && !inQuotes -> { depth--; buf.append(ch) }
                    // Commas split only outside quotes and angle brackets: `<sip:a,b@x>, "c,d"
                    // <sip:e@y>` gives two entries.
                    ch == ',' && !inQuotes && depth == 0 -> {
                        val v = buf.toString().trim()
                        // Blank pieces such as those from ",," are skipped.
                        if (v.isNotBlank()) out.add(v)
                        buf.clear()
                    }
                    else -> buf.append(ch)
                }
            }
            buf.toString().trim().let { if (it.isNotBlank()) out.add(it) }
            return out
        }
    }
}
