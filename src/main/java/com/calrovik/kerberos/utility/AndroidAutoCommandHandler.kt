/*
 * Sends a command string to a stored miniserver through the HTTP request library and reports the
 * outcome through a (success, response) callback. sendCommand loads the stored record for a
 * serial, turns empty URLs into null and passes credentials and URLs to handleCommand, which
 * builds an HttpRequestConfig and starts the request. The result lambda records the connection leg
 * and time of the most recent success in two volatile fields shared across calls, and later
 * failure logs quote them. Every log line goes through masking helpers: maskHost classifies the
 * host part of a URL and sanitize rewrites free text with the companion's regexes, replacing hosts
 * and IPs with placeholder tokens.
 */
package com.calrovik.kerberos.utility

import android.util.Log

import androidx.car.app.CarContext

import com.calrovik.lxhttprequest.HttpRequest
import com.calrovik.lxhttprequest.HttpRequestConfig
import com.calrovik.lxhttprequest.enums.HttpsStatus
import com.calrovik.lxhttprequest.utils.ErrorInfoWrapper
import com.calrovik.lxhttprequest.utils.ResultInfoWrapper

/**
 * Each instance keeps its own last-success record, so a failure logged by one handler only quotes
 * successes seen by that same handler.
 */
class AndroidAutoCommandHandler(private val context: CarContext) {

    /**
     * Holds "leg/https" from the most recent success and stays null until one arrives, which
     * lastOkDescription reports as "never"; volatile so a write from the request callback is
     * visible to later reads on other threads.
     */
    @Volatile
    private var lastOkLeg: String? = null

    /**
     * Wall-clock milliseconds of that success; only read once lastOkLeg is non-null.
     */
    @Volatile
    private var lastOkAt: Long = 0

    /**
     * The caller learns the result only through callback: (true, response text) on success and
     * (false, "") on every failure, including a missing store entry, which calls back before this
     * method returns.
     */
    fun sendCommand(command: String, msSerial: String, callback: (Boolean, String) -> Unit) {
        val miniserverData = getMiniserverStore(msSerial)
        // Without a usable MiniserverInfoStore entry the command cannot be sent, so it fails right away.
        if (miniserverData == null) {
            Log.w(TAG, "cmd FAILED: no usable MiniserverInfoStore entry for mac=${maskedSerial(msSerial)}")
            callback(false, "")
            return
        }
        // Empty URLs, which optString yields for missing keys, become null so the request receives
        // no address for that leg instead of an empty string.
        val local = miniserverData.localUrl.takeIf { it.isNotEmpty() }
        val remote = miniserverData.remoteUrl.takeIf { it.isNotEmpty() }

        // Both password slots are sent empty and no HTTPS status is preset; the stored token,
        // public key and config version are forwarded as they are.
        handleCommand(
            command,
            msSerial,
            miniserverData.username,
            "",
            "",
            local,
            remote,
            miniserverData.configVersion,
            miniserverData.publicKey,
            miniserverData.token,
            null,
            callback
        )
    }

    /**
     * Username and config version are read with getString, so their absence throws and the method
     * returns null; every other field uses optString and becomes "" when missing. A missing record
     * also yields null.
     */
    private fun getMiniserverStore(mac: String): MSInfo? {
        val miniserver = MiniserverInfoStore.get(mac, context)
        if (miniserver != null) {
            return try {
                MSInfo(
                    mac,
                    miniserver.getString(MiniserverInfoStore.kMiniserverInfoTypeUsername),
                    miniserver.optString(MiniserverInfoStore.kMiniserverInfoTypePassword),
                    miniserver.optString(MiniserverInfoStore.kMiniserverInfoTypeToken),
                    miniserver.optString(MiniserverInfoStore.kMiniserverInfoTypePublicKey),
                    miniserver.getString(MiniserverInfoStore.kMiniserverInfoTypeConfigVersion),
                    miniserver.optString(MiniserverInfoStore.kMiniserverInfoTypeRemoteUrl),
                    miniserver.optString(MiniserverInfoStore.kMiniserverInfoTypeDeviceSpecificData),
                    miniserver.optString(MiniserverInfoStore.kMiniserverInfoTypeLocalUrl)
                )
            } catch (error: Throwable) {
                print("Incomplete Miniserver info stored for Mac $mac: $error")
                null
            }
        } else {
            print("No Miniserver object found for Mac $mac")
        }
        return null
    }

    /**
     * Any throw while building or starting the request is caught and answered with (false, "");
     * otherwise the result lambda updates the last-success record before invoking the callback.
     */
    private fun handleCommand(
        cmd: String,
        mac: String,
        username: String,
        password: String,
        visuPassword: String,
        localUrl: String?,
        remoteUrl: String?,
        configVersion: String,
        publicKey: String,
        token: String,
        httpsStatus: HttpsStatus?,
        callback: (Boolean, String) -> Unit
    ) {
        try {
            val requestInfo = HttpRequestConfig(
                mac,
                localUrl,
                remoteUrl,
                username,
                password,
                token,
                visuPassword,
                cmd,
                { _, succeeded, response, code, address, resultInfo ->
                    if (succeeded) {
                        // resultInfo may be null, so a success without it is stored as
                        // "null/null", which still replaces "never" in later failure logs.
                        val leg = resultInfo?.connectionType
                        val https = resultInfo?.httpsStatus
                        lastOkLeg = "$leg/$https"
                        lastOkAt = System.currentTimeMillis()
                        // Success is only logged when DEBUG logging is enabled for the tag; failures always are.
                        if (Log.isLoggable(TAG, Log.DEBUG)) {
                            Log.d(TAG, "cmd OK: $cmd via $lastOkLeg (${maskHost(address)})")
                        }
                        // A response that is not a String is passed on as "".
                        callback(true, response as? String ?: "")
                    } else {
                        Log.w(TAG, describeFailure(cmd, mac, code, address, resultInfo))
                        callback(false, "")
                    }
                },
                publicKey,
                configVersion,
                httpsStatus
            )
            val request = HttpRequest.create(requestInfo)
            request.start()
        } catch (error: Throwable) {
            // A throw while building or starting the request still answers the caller.
            Log.w(TAG, "cmd threw before/at start: $cmd mac=${maskedSerial(mac)} ex=${error.javaClass.simpleName}:${sanitize(error.message)}")
            callback(false, "")
        }
    }

    // Renders the request failure with all diagnostics the library exposes. Hosts are masked and exception
    // messages are sanitized before logging.
    private fun describeFailure(cmd: String, mac: String, code: Int, address: String?, resultInfo: ResultInfoWrapper?): String {
        // The first line always carries the command, masked serial, status code, masked resolved
        // address and last-success summary; without result info it ends with a marker instead of
        // the detail lines.
        val sb = StringBuilder()
            .append("cmd FAILED: ").append(cmd)
            .append(" mac=").append(maskedSerial(mac))
            .append(" status=").append(code)
            .append(" resolved=").append(maskHost(address))
            .append(" lastOK=").append(lastOkDescription())
        if (resultInfo == null) {
            sb.append(" (no result info)")
            return sb.toString()
        }
        val connectionType = resultInfo.connectionType
        val httpsStatus = resultInfo.httpsStatus
        val originalTarget = maskHost(resultInfo.originalTarget)
        val resolvedTarget = maskHost(resultInfo.resolvedTarget)
        // Each further detail goes on its own indented line: connection, HTTPS status and target
        // first, then one line per non-null error source in local, remote, request order.
        sb.append("\n  conn=").append(connectionType)
            .append(" https=").append(httpsStatus)
            .append(" target=").append(originalTarget).append("->").append(resolvedTarget)
        appendErrorInfo(sb, "local", resultInfo.localError)
        appendErrorInfo(sb, "remote", resultInfo.remoteError)
        appendErrorInfo(sb, "request", resultInfo.requestError)
        return sb.toString()
    }

    /**
     * A null error source adds nothing; a source without an exception prints "ex=null:null",
     * because exClass is null and sanitize returns "null".
     */
    private fun appendErrorInfo(sb: StringBuilder, label: String, errorInfo: ErrorInfoWrapper?) {
        if (errorInfo == null) return
        val cause = errorInfo.cause
        val statusCode = errorInfo.statusCode
        val original = maskHost(errorInfo.originalTarget)
        val resolved = maskHost(errorInfo.resolvedTarget)
        val ex = errorInfo.exception
        val exClass = ex?.javaClass?.simpleName
        val exMsg = sanitize(ex?.message)
        sb.append("\n  ").append(label).append(": cause=").append(cause)
            .append(" status=").append(statusCode)
            .append(" target=").append(original).append("->").append(resolved)
            .append(" ex=").append(exClass).append(':').append(exMsg)
    }

    /**
     * The age is whole seconds, truncated by integer division: a success 1999 ms ago reads as
     * "…/1s-ago".
     */
    private fun lastOkDescription(): String {
        val leg = lastOkLeg ?: return "never"
        val ageSec = (System.currentTimeMillis() - lastOkAt) / 1000
        return "$leg/${ageSec}s-ago"
    }

    /**
     * For example, "ABCDEF123456" is logged as "…3456"; values of four or fewer characters are
     * logged unchanged.
     */
    private fun maskedSerial(mac: String): String =
        if (mac.length > 4) "…" + mac.takeLast(4) else mac

    // Never logs a raw IP or hostname: keeps the scheme and replaces the host with a generic class token,
    // preserving the port and the path so the request shape stays diagnosable. Handles IPv6 `[…]` and
    // `host/path` shapes.
    private fun maskHost(value: String?): String {
        if (value.isNullOrEmpty()) return "null"
        var rest: String = value
        val sb = StringBuilder()
        // Only the first "://" splits off the scheme, which is kept verbatim.
        val schemeIdx = rest.indexOf("://")
        if (schemeIdx >= 0) {
            sb.append(rest.substring(0, schemeIdx + 3))
            rest = rest.substring(schemeIdx + 3)
        }
        if (rest.startsWith("[")) {
            val end = rest.indexOf(']')
            val pathAndMore = if (end >= 0) rest.substring(end + 1) else ""
            sb.append("<ipv6>").append(pathAndMore)
            return sb.toString()
        }
        val slash = rest.indexOf('/')
        val hostAuthority = if (slash >= 0) rest.substring(0, slash) else rest
        val path = if (slash >= 0) rest.substring(slash) else ""
        val colonCount = hostAuthority.count { it == ':' }
        // A bare IPv6 literal has >1 colons and cannot be a port-bearing host.
        if (colonCount >= 2) {
            sb.append("<ipv6>").append(path)
            return sb.toString()
        }
        val colon = hostAuthority.indexOf(':')
        val host = if (colon >= 0) hostAuthority.substring(0, colon) else hostAuthority
        val port = if (colon >= 0) hostAuthority.substring(colon) else ""
        // The cloud check only needs the domain somewhere in the host, while the IPv4 check must
        // match the whole host; any other host, such as "box.example", becomes "<host>".
        val klass = when {
            CLOUD_HOST.containsMatchIn(host) -> "<clouddns>"
            IPV4_HOST.matches(host) -> "<ip>"
            else -> "<host>"
        }
        sb.append(klass).append(port).append(path)
        return sb.toString()
    }

    // Scrubs free-text exception messages for any embedded host/IP/URL before they are logged. Rules are applied
    // in a fixed order: cloud hosts, bracketed IPv6, IPv4, bare IPv6, URL hosts, connect targets, quoted hosts.
    private fun sanitize(message: String?): String {
        if (message == null) return "null"
        var s = message
        // Cloud names are replaced first, so they get their own token instead of the generic
        // "<host>" that the later URL rule would give them.
        s = CLOUD_HOST.replace(s, "<clouddns>")
        s = BRACKETED_IPV6.replace(s, "<ipv6>")
        s = IPV4.replace(s, "<ip>")
        s = BARE_IPV6.replace(s, "<ipv6>")
        s = SCHEME_HOST.replace(s, "<host>")
        s = CONNECT_TARGET.replace(s, "$1<target>")
        s = QUOTED_HOST.replace(s, "\"<host>\"")
        return s
    }

    companion object {
        private const val TAG = "LxAndroidAutoCmd"
        /**
         * The leading [\w.-]* absorbs subdomain labels, so the whole dotted name is replaced;
         * matching ignores case.
         */
        private val CLOUD_HOST = Regex("[\\w.-]*loxonecloud\\.com", RegexOption.IGNORE_CASE)
        private val IPV4 = Regex("\\b\\d{1,3}(?:\\.\\d{1,3}){3}\\b")
        /**
         * No boundaries are needed because maskHost uses matches, which requires the whole host to
         * fit.
         */
        private val IPV4_HOST = Regex("\\d{1,3}(?:\\.\\d{1,3}){3}")
        /**
         * The brackets may contain hex digits, colons, dots and '%'.
         */
        private val BRACKETED_IPV6 = Regex("\\[[0-9a-fA-F:.%]+\\]")
        // A bare IPv6 literal must contain at least one hex letter, so purely numeric colon-separated tokens
        // are left untouched.
        private val BARE_IPV6 = Regex("\\b(?=[0-9a-fA-F:]*[a-fA-F])[0-9a-fA-F]{1,4}(?:::?[0-9a-fA-F]{1,4}){2,}\\b")
        /**
         * Matches the host right after "://" up to the next '/', ':' or whitespace.
         */
        private val SCHEME_HOST = Regex("(?<=://)(?!<)[^/:\\s]+")
        /**
         * Group 1 keeps "connect" or "connection", optionally followed by " to", " refused" or "
         * reset by", plus one space; the next run of non-space characters is replaced.
         */
        private val CONNECT_TARGET = Regex("(?i)(connect(?:ion)?(?: to| refused| reset by)? )\\S+")
        // A quoted dotted token is treated as a hostname; a quoted word without a dot is kept.
        private val QUOTED_HOST = Regex("\"[\\w-]+(?:\\.[\\w-]+)+\"")
    }
}
