package com.calrovik.doorman.shared.sip.dialog

import com.calrovik.doorman.shared.sip.CSeq
import com.calrovik.doorman.shared.sip.NameAddr
import com.calrovik.doorman.shared.sip.SipHeaders
import com.calrovik.doorman.shared.sip.SipMethod
import com.calrovik.doorman.shared.sip.SipRequest
import com.calrovik.doorman.shared.sip.SipRequestFactory
import com.calrovik.doorman.shared.sip.SipUri
import com.calrovik.doorman.shared.util.newBranch

/**
 * Builds ACK and BYE requests for an existing [Dialog]. These reuse the dialog's
 * Call-ID and tags, add a fresh branch/Via, and route via the dialog's remote target / route set.
 */
class DialogRequestBuilder(private val factory: SipRequestFactory) {

    /** ACK for an INVITE in this dialog (new transaction; same Call-ID, From/To with tags). */
    fun createAck(dialog: Dialog, inviteCSeq: Long,
        extraHeaders: List<Pair<String, String>> = emptyList()): SipRequest {
        val headers = baseHeaders(dialog).apply {
            // The ACK reuses the INVITE's sequence number with method ACK, as SIP requires, so
            // callers pass that number rather than the next dialog CSeq.
            add("CSeq", CSeq(inviteCSeq, SipMethod.ACK).toString())
            add("Contact", NameAddr(uri = factory.contactUri).toString())
            for ((n, v) in extraHeaders) add(n, v)
        }
        return SipRequest(SipMethod.ACK, requestUri(dialog), headers)
    }

    /** BYE to terminate the dialog. */
    fun createBye(dialog: Dialog, cseq: Long): SipRequest {
        val headers = baseHeaders(dialog).apply {
            add("CSeq", CSeq(cseq, SipMethod.BYE).toString())
        }
        return SipRequest(SipMethod.BYE, requestUri(dialog), headers)
    }

    /** The request-URI for in-dialog requests. */
    private fun requestUri(dialog: Dialog): SipUri = dialog.remoteTarget

    /** For ACK/BYE the destination is the top of the route set, or the remote target directly. */
    fun destinationFor(dialog: Dialog): Pair<String, Int> {
        val first = dialog.routeSet.firstOrNull()
        // The first route entry takes precedence over the remote target, while the request-URI
        // still names the remote target.
        val target = first?.uri ?: dialog.remoteTarget
        return target.host to target.effectivePort()
    }

    private fun baseHeaders(dialog: Dialog): SipHeaders = SipHeaders().apply {
        // A new branch on every call makes each ACK or BYE its own transaction.
        add("Via", factory.newVia(branch = newBranch()))
        add("Max-Forwards", "70")
        add("From", NameAddr(uri = dialog.localUri, parameters = linkedMapOf("tag" to dialog.localTag)).toString())
        val toParams = mutableMapOf<String, String>()
        // The To tag is added only when the dialog has a remote tag; otherwise To carries no
        // parameters.
        dialog.remoteTag?.let { toParams["tag"] = it }
        add("To", NameAddr(uri = dialog.remoteUri, parameters = toParams).toString())
        add("Call-ID", dialog.callId)
        for (route in dialog.routeSet) add("Route", route.toString())
        add("User-Agent", factory.userAgent)
    }
}
