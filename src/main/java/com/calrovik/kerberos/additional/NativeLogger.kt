/*
 * Persists the app's own log calls, batches of JS console records and its own process's logcat
 * output as readable text lines in a per-session file under filesDir/Logs, and can bundle every
 * session file into one zip. All file writes run as tasks posted to a single HandlerThread, so the
 * writer handler orders them and is the only thread touching the byte counter. A daemon thread
 * reads logcat and posts each formatted line to that same handler. After enough appended
 * characters, a budget check drops files older than the retention period, then the oldest files,
 * then the head of the current file. When isHorizonDevice returns true, nothing is written to disk
 * and JS records go to Logcat instead.
 */
package com.calrovik.kerberos.additional

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.calrovik.redshift.isHorizonDevice
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.RandomAccessFile
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * Process-wide singleton with a private constructor; callers obtain it through getInstance, which
 * builds it on first use.
 */
class NativeLogger private constructor(context: Context) {

    companion object {
        private const val TAG = "NativeLogger"
        private const val LOG_FOLDER_NAME = "Logs"
        /**
         * Cap on the combined size of all files in the log folder, 25 MiB.
         */
        private const val MAX_TOTAL_SIZE_BYTES = 25L * 1024L * 1024L
        /**
         * Roughly how many characters are appended between budget checks; enforceLogBudget also
         * uses it as extra headroom when trimming.
         */
        private const val BUDGET_CHECK_STEP = 1024L * 1024L
        /**
         * Files in the log folder whose last modification is more than this many days old are
         * deleted by purgeOldLogs, except the current file.
         */
        private const val RETENTION_DAYS = 2
        /**
         * Longest time exportLogsArchive waits for already queued writes before it reads the
         * files.
         */
        private const val FLUSH_TIMEOUT_MS = 1_500L
        private const val JS_TAG = "CalrovikJS"
        private const val CHROMIUM_TAG = "chromium"
        /**
         * Each tag becomes a "Tag:S" filter spec in the logcat command, which silences it.
         */
        private val SILENCED_TAGS = listOf("View", "GPUAUX")
        /**
         * Matches epoch output with threadtime-style columns, for example "12.5 100 101 I Tag:
         * msg": seconds, pid, tid, priority, tag and message.
         */
        private val epochThreadTimeRegex = Regex("""^\s*(\d+(?:\.\d+)?)\s+(\d+)\s+(\d+)\s+([VDIWEFAS])\s+(.+?):\s?(.*)$""")
        /**
         * Matches brief-style output with an epoch prefix, for example "12.5 I/Tag( 100): msg",
         * where the pid sits in parentheses after the tag.
         */
        private val epochBriefRegex = Regex("""^\s*(\d+(?:\.\d+)?)\s+([VDIWEFAS])/(.+?)\(\s*(\d+)\):\s?(.*)$""")
        /**
         * Matches threadtime output, "MM-DD HH:MM:SS.mmm pid tid P Tag: msg", which carries no
         * year.
         */
        private val threadTimeRegex = Regex("""^\s*(\d{2})-(\d{2})\s+(\d{2}:\d{2}:\d{2}\.\d{3})\s+(\d+)\s+\d+\s+([VDIWEFAS])\s+(.+?):\s?(.*)$""")
        /**
         * Matches a complete Chromium console line: a bracketed level, a quoted body and a
         * trailing source part.
         */
        private val chromiumConsoleRegex = Regex("""^\[(\w+):CONSOLE\(\d+\)]\s+"(.*)", source:\s.*$""")
        /**
         * Looser than chromiumConsoleRegex: it accepts both CONSOLE(n)] and CONSOLE:n], needs no
         * closing quote or source, and captures everything after the opening quote.
         */
        private val consoleStartRegex = Regex("""^\[\w+:CONSOLE[:(]\d+\)?]\s+"(.*)$""")
        /**
         * A console body starting with "HH:MM:SS.mmm:" marks a message that also reached the file
         * through appendJsBatch.
         */
        private val forwardedConsoleBodyRegex = Regex("""^\d{2}:\d{2}:\d{2}\.\d{3}:""")

        @Volatile
        private var instance: NativeLogger? = null

        @JvmStatic
        fun getInstance(context: Context): NativeLogger {
            // Double-checked locking: the volatile read avoids the lock once the instance exists,
            // and the second check inside the lock stops two threads from each building one.
            return instance ?: synchronized(this) {
                instance ?: NativeLogger(context).also { instance = it }
            }
        }
    }

    /**
     * Only the application context is kept, because the singleton outlives any caller's context.
     */
    private val context = context.applicationContext
    private val logFolder = File(this.context.filesDir, LOG_FOLDER_NAME)
    /**
     * Named by the session start in epoch seconds; getLogFiles sorts by this number, so exported
     * sessions appear in start order.
     */
    private val currentLogFile = File(logFolder, "${System.currentTimeMillis() / 1000}.log")
    private val writerThread = HandlerThread("CalrovikNativeLogger").also { it.start() }
    private val horizonDevice = this.context.isHorizonDevice()
    private val writerHandler = Handler(writerThread.looper)
    /**
     * Set under the instance lock in startProcessLogcat and cleared by the reader thread;
     * runProcessLogcat's loop stops once it reads false.
     */
    @Volatile
    private var processLogcatRunning = false
    @Volatile
    private var logcatProcess: Process? = null
    /**
     * Touched only by tasks on the writer thread, so it needs no synchronization.
     */
    private var bytesSinceBudgetCheck = 0L

    init {
        if (horizonDevice) {
            Log.i(TAG, "Horizon device detected: debug logs are not persisted to disk.")
        } else {
            // This is posted in the constructor, before any other code can reach the instance, so
            // the header is the first thing written to the new session file.
            writerHandler.post {
                prepareFileSystem()
                purgeOldLogs()
                appendHeader()
            }
            startProcessLogcat()
        }
    }

    /**
     * Calling it repeatedly has no effect while a reader is running; the check and the flag update
     * sit in one synchronized block, so two callers cannot both start a thread.
     */
    fun startProcessLogcat() {
        synchronized(this) {
            if (processLogcatRunning || horizonDevice) return
            processLogcatRunning = true
            // A daemon thread, so the blocking logcat reader does not keep the process alive.
            Thread(::readProcessLogcat, "CalrovikProcessLogcatLogger").apply {
                isDaemon = true
            }.start()
        }
    }

    /**
     * The array is read and its records are changed by normalizeJsRecord later, on the writer
     * thread, so it is used as it stands when the task runs.
     */
    fun appendJsBatch(records: JSONArray?) {
        if (records == null || records.length() == 0) return
        writerHandler.post {
            try {
                if (horizonDevice) {
                    for (i in 0 until records.length()) {
                        records.optJSONObject(i)?.let(::writeJsRecordToLogcat)
                    }
                    return@post
                }

                // Counted in characters, plus one for each newline, and reported to the budget
                // only after the writer is closed.
                var bytes = 0
                // A single writer is opened for the whole batch instead of one per record.
                openWriter().use { writer ->
                    for (i in 0 until records.length()) {
                        val record = records.optJSONObject(i) ?: continue
                        normalizeJsRecord(record)
                        val line = formatReadableRecord(record)
                        writer.write(line)
                        writer.newLine()
                        bytes += line.length + 1
                    }
                }
                noteBytesWritten(bytes)
            } catch (e: Exception) {
                Log.e(TAG, "Could not append JS log batch.", e)
            }
        }
    }

    /**
     * Existing values are kept; a missing source shows as "[js]" and a missing timestamp becomes
     * the time the writer task runs.
     */
    private fun normalizeJsRecord(record: JSONObject) {
        if (!record.has("source")) record.put("source", "js")
        if (!record.has("epochMs")) record.put("epochMs", System.currentTimeMillis())
    }

    private fun writeJsRecordToLogcat(record: JSONObject) {
        normalizeJsRecord(record)
        val line = formatReadableRecord(record)
        // "error" goes to error, "warn" or "warning" go to warn, and every other level, including
        // a missing one, goes to info.
        when (record.optString("level", "log").lowercase(Locale.ROOT)) {
            "error" -> Log.e(JS_TAG, line)
            "warn", "warning" -> Log.w(JS_TAG, line)
            else -> Log.i(JS_TAG, line)
        }
    }

    /**
     * Each level method writes to Logcat at once and queues the file append, so the file entry is
     * stamped a little later.
     */
    fun debug(tag: String, message: String) {
        Log.d(tag, message)
        appendNative("debug", tag, message, null)
    }

    fun info(tag: String, message: String) {
        Log.i(tag, message)
        appendNative("info", tag, message, null)
    }

    fun warn(tag: String, message: String) {
        Log.w(tag, message)
        appendNative("warn", tag, message, null)
    }

    fun error(tag: String, message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
        appendNative("error", tag, message, throwable)
    }

    /**
     * Blocks the caller for up to FLUSH_TIMEOUT_MS. It returns null on a Horizon device, when the
     * folder cannot be created, when the rename fails or when any exception is thrown. The zip is
     * built under a temporary name and renamed at the end, so logs.zip is only ever replaced by a
     * finished archive.
     */
    fun exportLogsArchive(): File? {
        if (horizonDevice) return null
        flush()
        val exportDir = File(context.cacheDir, "debug-logs")
        if (!exportDir.exists() && !exportDir.mkdirs()) {
            Log.e(TAG, "Could not create debug export folder.")
            return null
        }

        val tempArchive = File(exportDir, "logs.zip.tmp")
        val archive = File(exportDir, "logs.zip")
        return try {
            if (tempArchive.exists() && !tempArchive.delete()) {
                Log.w(TAG, "Could not delete stale temporary debug archive.")
            }
            // Each session file becomes one zip entry with the same file name.
            ZipOutputStream(FileOutputStream(tempArchive, false)).use { zip ->
                for (logFile in getLogFiles()) {
                    zip.putNextEntry(ZipEntry(logFile.name))
                    try {
                        // Files that already hold readable text are copied byte for byte; files
                        // made of JSON lines are rendered through writeReadableLog first.
                        if (isPlainTextLog(logFile)) {
                            logFile.inputStream().use { it.copyTo(zip) }
                        } else {
                            val readable = StringBuilder()
                            writeReadableLog(logFile, readable)
                            zip.write(readable.toString().toByteArray(StandardCharsets.UTF_8))
                        }
                    } finally {
                        // The entry is closed even when copying fails, and the exception then goes
                        // on to the outer catch.
                        zip.closeEntry()
                    }
                }
            }
            // The old archive is removed first, because renameTo onto an existing file can fail on
            // some filesystems.
            if (archive.exists() && !archive.delete()) {
                Log.w(TAG, "Could not delete previous debug archive.")
            }
            if (tempArchive.renameTo(archive)) {
                archive
            } else {
                Log.e(TAG, "Could not move temporary debug archive into place.")
                null
            }
        } catch (e: Exception) {
            if (tempArchive.exists() && !tempArchive.delete()) {
                Log.w(TAG, "Could not delete failed temporary debug archive.")
            }
            Log.e(TAG, "Could not export debug logs.", e)
            null
        }
    }

    /**
     * Posted, so writes queued earlier finish first; the current file name is then recreated by
     * appendHeader.
     */
    fun clearLogs() {
        if (horizonDevice) return
        writerHandler.post {
            deleteRecursive(logFolder)
            prepareFileSystem()
            appendHeader()
        }
    }

    /**
     * The timestamp is read inside the posted task, so it records when the write runs, not when
     * the method was called.
     */
    private fun appendNative(level: String, tag: String, message: String, throwable: Throwable?) {
        if (horizonDevice) return
        writerHandler.post {
            try {
                var bytes = 0
                openWriter().use { writer ->
                    val record = JSONObject()
                        .put("epochMs", System.currentTimeMillis())
                        .put("source", "native")
                        .put("level", level)
                        .put("tag", tag)
                        .put("message", message)
                    if (throwable != null) {
                        // formatReadableRecord places the stack trace on a second line, with its
                        // own line breaks escaped, so a native error takes two lines in the file.
                        record.put("throwable", Log.getStackTraceString(throwable))
                    }
                    val line = formatReadableRecord(record)
                    writer.write(line)
                    writer.newLine()
                    bytes = line.length + 1
                }
                noteBytesWritten(bytes)
            } catch (e: Exception) {
                Log.e(TAG, "Could not append native log.", e)
            }
        }
    }

    /**
     * Called before every write, so a folder removed by clearLogs or purgeOldLogs is created
     * again.
     */
    private fun prepareFileSystem() {
        if (!logFolder.exists() && !logFolder.mkdirs()) {
            Log.e(TAG, "Could not create log folder.")
        }
    }

    /**
     * For example, with the step at 1,048,576, the count grows until it reaches that value, then
     * it is reset to zero and the budget is enforced once.
     */
    private fun noteBytesWritten(count: Int) {
        bytesSinceBudgetCheck += count
        if (bytesSinceBudgetCheck < BUDGET_CHECK_STEP) return
        bytesSinceBudgetCheck = 0L
        enforceLogBudget()
    }

    /**
     * Purging other files comes first; the current file is trimmed only when the total is still
     * over the cap. For example, with a 26 MiB total and a 10 MiB current file, keepBytes is 10 -
     * 1 - 1 = 8 MiB, which leaves about 24 MiB in total.
     */
    private fun enforceLogBudget() {
        val totalSize = purgeOldLogs()
        if (totalSize <= MAX_TOTAL_SIZE_BYTES) return
        trimCurrentLog(currentLogFile.length() - (totalSize - MAX_TOTAL_SIZE_BYTES) - BUDGET_CHECK_STEP)
    }

    /**
     * keepBytes is clamped to the range from 0 to fileSize, so a negative value leaves only the
     * marker line. The kept tail is read before the file is overwritten, because the
     * FileOutputStream with append false empties the file.
     */
    private fun trimCurrentLog(keepBytes: Long) {
        val fileSize = currentLogFile.length()
        val bytesToKeep = keepBytes.coerceIn(0L, fileSize)
        if (bytesToKeep >= fileSize) return

        try {
            val tail = ByteArray(bytesToKeep.toInt())
            RandomAccessFile(currentLogFile, "r").use { raf ->
                raf.seek(fileSize - tail.size)
                raf.readFully(tail)
            }
            val tailText = String(tail, StandardCharsets.UTF_8)
            FileOutputStream(currentLogFile, false).use { output ->
                output.write(
                    "# Log trimmed at ${isoDate(System.currentTimeMillis())} - oldest entries dropped\n"
                        .toByteArray(StandardCharsets.UTF_8)
                )
                // Drop the partial first line left by cutting at a byte offset
                output.write(tailText.substringAfter('\n', "").toByteArray(StandardCharsets.UTF_8))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not trim session log.", e)
        }
    }

    /**
     * Opens a new appending stream on each call; callers close it with use, and that close also
     * flushes the buffer.
     */
    private fun openWriter(): BufferedWriter {
        prepareFileSystem()
        return BufferedWriter(OutputStreamWriter(FileOutputStream(currentLogFile, true), StandardCharsets.UTF_8))
    }

    /**
     * Header lines begin with "#", so isPlainTextLog treats files written by this class as plain
     * text and export copies them unchanged.
     */
    private fun appendHeader() {
        try {
            openWriter().use { writer ->
                writer.write("# Session started: ${isoDate(System.currentTimeMillis())}")
                writer.newLine()
                writer.write("# App: ${getAppVersion()}")
                writer.newLine()
                writer.write("# Android: ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})")
                writer.newLine()
                writer.write("# Device: ${Build.MANUFACTURER} ${Build.MODEL}")
                writer.newLine()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Could not write log header.", e)
        }
    }

    /**
     * Non-blank lines are parsed as JSON. Lines that fail are written immediately, so they come
     * before every header and record. Records with type "session" become header blocks, then a
     * blank line follows, then the other records ordered by epochMs.
     */
    private fun writeReadableLog(logFile: File, writer: Appendable) {
        val records = mutableListOf<JSONObject>()
        val sessionHeaders = mutableListOf<JSONObject>()
        logFile.bufferedReader(StandardCharsets.UTF_8).useLines { lines ->
            lines.filter { it.trim().isNotEmpty() }.forEach { line ->
                val record = try {
                    JSONObject(line)
                } catch (e: Exception) {
                    Log.w(TAG, "Writing malformed log line as plain text.", e)
                    writer.append(line)
                    writer.append('\n')
                    return@forEach
                }
                if (record.optString("type") == "session") {
                    sessionHeaders += record
                } else {
                    records += record
                }
            }
        }

        sessionHeaders.forEach { record ->
            writer.append("# Session started: ${isoDate(record.optLong("epochMs"))}")
            writer.append('\n')
            writer.append("# App: ${record.optString("app")}")
            writer.append('\n')
            writer.append("# Android: ${record.optString("android")}")
            writer.append('\n')
            writer.append("# Device: ${record.optString("device")}")
            writer.append('\n')
        }
        writer.append('\n')
        // A missing epochMs counts as 0 and sorts first; sortedBy is stable, so records with the
        // same time keep their file order.
        records.sortedBy { it.optLong("epochMs", 0L) }
            .forEach { record ->
                writer.append(formatReadableRecord(record))
                writer.append('\n')
            }
    }

    /**
     * Called from the logcat reader thread; only the file write and the byte count happen on the
     * writer thread.
     */
    private fun appendProcessLogcatLine(line: String) {
        writerHandler.post {
            try {
                openWriter().use { writer ->
                    writer.write(line)
                    writer.newLine()
                }
                noteBytesWritten(line.length + 1)
            } catch (e: Exception) {
                Log.e(TAG, "Could not append process logcat line.", e)
            }
        }
    }

    /**
     * First streams logcat limited by --pid. If that stream ends while the reader is still meant
     * to run, it streams full logcat and filters by pid here. The finally block clears the flag,
     * so startProcessLogcat can later start a new reader.
     */
    private fun readProcessLogcat() {
        val processId = android.os.Process.myPid()
        try {
            runProcessLogcat(
                buildLogcatCommand(processId, includePidFilter = true),
                processId,
                filterByPid = false
            )
            // If the pid-filtered logcat ended, fall back to full logcat filtered here by pid
            if (processLogcatRunning) {
                runProcessLogcat(
                    buildLogcatCommand(processId, includePidFilter = false),
                    processId,
                    filterByPid = true
                )
            }
        } catch (e: Exception) {
            if (processLogcatRunning) {
                Log.e(TAG, "Could not pipe process logcat to session log.", e)
            }
        } finally {
            processLogcatRunning = false
            logcatProcess?.destroy()
            logcatProcess = null
        }
    }

    private fun runProcessLogcat(command: List<String>, pid: Int, filterByPid: Boolean) {
        // Error output is merged into the same stream; lines that match no logcat format are
        // dropped by formatLogcatLine.
        val process = ProcessBuilder(command)
            .redirectErrorStream(true)
            .start()
        // Stored so that readProcessLogcat's finally block can destroy the process that is
        // currently running.
        logcatProcess = process
        process.inputStream.bufferedReader().use { reader ->
            var line = reader.readLine()
            // readLine blocks, so clearing processLogcatRunning takes effect only when the next
            // line arrives or the stream ends.
            while (processLogcatRunning && line != null) {
                formatLogcatLine(line, pid, filterByPid)?.let(::appendProcessLogcatLine)
                line = reader.readLine()
            }
        }
        try {
            // exitValue throws while the process is still alive, and only in that case is the
            // process destroyed.
            process.exitValue()
        } catch (e: IllegalThreadStateException) {
            process.destroy()
        }
    }

    /**
     * Returns null for lines to skip: unparsed lines, other pids when filterByPid is set, and
     * console lines already logged through the JS batch. Chromium console lines are shown with
     * their JS level and no tag; all other lines are shown as PRIORITY/tag.
     */
    private fun formatLogcatLine(line: String, currentPid: Int, filterByPid: Boolean): String? {
        val record = parseLogcatLine(line) ?: return null
        if (filterByPid && record.pid != currentPid) return null
        if (record.isForwardedConsoleLine()) return null
        record.parseJsConsoleMessage()?.let { jsLogEntry ->
            return "${isoDate(record.epochMs)} ${jsLogEntry.level} ${sanitize(jsLogEntry.message)}"
        }
        return "${isoDate(record.epochMs)} ${priorityName(record.priority)}/${record.tag} ${sanitize(record.message)}"
    }

    /**
     * The three formats are tried in order and the first full match wins; a pid that cannot be
     * read becomes 0, and an empty priority becomes 'I'.
     */
    private fun parseLogcatLine(line: String): LogcatRecord? {
        epochThreadTimeRegex.matchEntire(line)?.let { match ->
            val values = match.groupValues
            return LogcatRecord(
                epochMs = epochSecondsToMs(values[1]),
                pid = values[2].toIntOrNull() ?: 0,
                priority = values[4].firstOrNull() ?: 'I',
                tag = values[5].trim(),
                message = values[6]
            )
        }
        epochBriefRegex.matchEntire(line)?.let { match ->
            val values = match.groupValues
            return LogcatRecord(
                epochMs = epochSecondsToMs(values[1]),
                pid = values[4].trim().toIntOrNull() ?: 0,
                priority = values[2].firstOrNull() ?: 'I',
                tag = values[3].trim(),
                message = values[5]
            )
        }
        threadTimeRegex.matchEntire(line)?.let { match ->
            val values = match.groupValues
            return LogcatRecord(
                epochMs = threadTimeToEpochMs(values[1], values[2], values[3]),
                pid = values[4].toIntOrNull() ?: 0,
                priority = values[5].firstOrNull() ?: 'I',
                tag = values[6].trim(),
                message = values[7]
            )
        }
        return null
    }

    // Console lines whose body starts with a timestamp were already forwarded via the JS batch path
    private fun LogcatRecord.isForwardedConsoleLine(): Boolean {
        // Uses find rather than matchEntire, so the start of a console line is enough to detect
        // it.
        if (!tag.equals(CHROMIUM_TAG, ignoreCase = true)) return false
        val quotedMessage = consoleStartRegex.find(message)?.groupValues?.get(1) ?: return false
        return forwardedConsoleBodyRegex.containsMatchIn(quotedMessage)
    }

    private fun LogcatRecord.parseJsConsoleMessage(): JsConsoleMessage? {
        if (!tag.equals(CHROMIUM_TAG, ignoreCase = true)) return null
        // Only complete console lines that end with a source part match; other chromium lines keep
        // the generic format.
        val match = chromiumConsoleRegex.matchEntire(message) ?: return null
        return JsConsoleMessage(
            level = jsLevelName(match.groupValues[1]),
            message = unescapeConsoleMessage(match.groupValues[2])
        )
    }

    /**
     * Produces "<UTC time> [source] LEVEL/tag message", leaving out the source for "native" and
     * the slash and tag when the tag is empty. For example, a js record with level "warn", no tag
     * and message "hi" gives "...Z [js] WARN hi". The message falls back to the "string" key.
     */
    private fun formatReadableRecord(record: JSONObject): String {
        val timestamp = record.optLong("epochMs", System.currentTimeMillis())
        val source = record.optString("source", "unknown")
        val level = record.optString("level", "log")
        val tag = record.optString("tag", "")
        val message = record.optString("message", record.optString("string", ""))
        val throwable = record.optString("throwable", "")
        val builder = StringBuilder()
        builder.append(isoDate(timestamp))
        if (source != "native") {
            builder.append(" [").append(source).append("]")
        }
        builder.append(" ").append(level.uppercase(Locale.ROOT))
        if (tag.isNotEmpty()) {
            builder.append("/").append(tag)
        }
        builder.append(" ").append(sanitize(message))
        if (throwable.isNotEmpty()) {
            builder.append("\n").append(sanitize(throwable))
        }
        return builder.toString()
    }

    /**
     * Escaping CR and LF keeps each message on a single line of the file.
     */
    private fun sanitize(value: String): String {
        return value
            .replace("\r", "\\r")
            .replace("\n", "\\n")
    }

    /**
     * For example, pid 1234 with the filter gives logcat --pid=1234 -v epoch View:S GPUAUX:S *:V.
     */
    private fun buildLogcatCommand(pid: Int, includePidFilter: Boolean): List<String> {
        val basePid = if (includePidFilter) listOf("logcat", "--pid=$pid", "-v", "epoch")
            else listOf("logcat", "-v", "epoch")
        return basePid + SILENCED_TAGS.map { "$it:S" } + "*:V"
    }

    /**
     * For example, "12.345" gives 12345 ms; text that cannot be parsed gives 0.
     */
    private fun epochSecondsToMs(value: String): Long {
        return ((value.toDoubleOrNull() ?: 0.0) * 1000.0).toLong()
    }

    private fun threadTimeToEpochMs(month: String, day: String, time: String): Long {
        return try {
            // A new formatter is made on each call, because SimpleDateFormat is not thread-safe
            // and this runs on the logcat thread.
            val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
            val year = Calendar.getInstance().get(Calendar.YEAR)
            // A parse failure or a null result falls back to the current time.
            formatter.parse("$year-$month-$day $time")?.time ?: System.currentTimeMillis()
        } catch (e: Exception) {
            System.currentTimeMillis()
        }
    }

    /**
     * 'F' and 'A' both map to ASSERT; any other letter, such as 'S', maps to LOG.
     */
    private fun priorityName(priority: Char): String {
        return when (priority) {
            'V' -> "VERBOSE"
            'D' -> "DEBUG"
            'I' -> "INFO"
            'W' -> "WARN"
            'E' -> "ERROR"
            'F', 'A' -> "ASSERT"
            else -> "LOG"
        }
    }

    /**
     * Only ERROR and WARNING are told apart; every other Chromium level, such as INFO, becomes
     * LOG.
     */
    private fun jsLevelName(level: String): String {
        return when (level.uppercase(Locale.ROOT)) {
            "ERROR" -> "ERROR"
            "WARNING" -> "WARN"
            else -> "LOG"
        }
    }

    /**
     * Undoes Chromium's escaping of quotes and backslashes inside the quoted console body.
     */
    private fun unescapeConsoleMessage(value: String): String {
        return value
            .replace("\\\"", "\"")
            .replace("\\\\", "\\")
    }

    /**
     * Any lookup failure gives "unknown", so the header is still written.
     */
    private fun getAppVersion(): String {
        return try {
            val info = context.packageManager.getPackageInfo(context.packageName, 0)
            "${info.versionName} (${info.versionCode})"
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * A new formatter is made per call, because this runs on the writer thread, the logcat thread
     * and the caller's thread; times are always UTC with a literal Z.
     */
    private fun isoDate(epochMs: Long): String {
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        return formatter.format(Date(epochMs))
    }

    /**
     * Returns the size of the files kept. The first pass deletes expired files other than the
     * current one. If the total is still over the cap, a second pass deletes the oldest files by
     * modification time until it fits. The current file is never deleted, so the result can stay
     * above the cap. If the folder cannot be listed, only the current file's length is returned.
     */
    private fun purgeOldLogs(): Long {
        val files = logFolder.listFiles() ?: return currentLogFile.length()
        val now = System.currentTimeMillis()
        val maxAgeMs = TimeUnit.DAYS.toMillis(RETENTION_DAYS.toLong())
        var totalSize = 0L
        for (file in files) {
            if (file == currentLogFile || now - file.lastModified() <= maxAgeMs) {
                totalSize += file.length()
            } else {
                deleteRecursive(file)
            }
        }
        if (totalSize <= MAX_TOTAL_SIZE_BYTES) return totalSize
        for (file in files.sortedBy { it.lastModified() }) {
            if (file != currentLogFile && totalSize > MAX_TOTAL_SIZE_BYTES) {
                totalSize -= file.length()
                deleteRecursive(file)
            }
        }
        return totalSize
    }

    /**
     * Only regular files ending in .log are included; numeric names sort by session start, and
     * other names by modification time.
     */
    private fun getLogFiles(): List<File> {
        return logFolder.listFiles()
            ?.filter { it.isFile && it.extension == "log" }
            ?.sortedBy { it.nameWithoutExtension.toLongOrNull() ?: it.lastModified() }
            ?: emptyList()
    }

    /**
     * A file counts as plain text when its first non-blank line does not start with "{", when it
     * has no such line, or when it cannot be read.
     */
    private fun isPlainTextLog(logFile: File): Boolean {
        return try {
            logFile.bufferedReader(StandardCharsets.UTF_8).useLines { lines ->
                val firstContentLine = lines.firstOrNull { it.trim().isNotEmpty() }
                firstContentLine == null || !firstContentLine.trimStart().startsWith("{")
            }
        } catch (e: Exception) {
            true
        }
    }

    /**
     * Children are deleted first, because File.delete fails on a directory that still has entries.
     */
    private fun deleteRecursive(file: File?) {
        if (file == null || !file.exists()) return
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteRecursive(it) }
        }
        if (!file.delete()) {
            Log.w(TAG, "Could not delete ${file.absolutePath}")
        }
    }

    /**
     * The handler runs tasks in posting order, so the count reaching zero means every write posted
     * earlier has finished. On timeout it returns anyway, and an interrupt sets the thread's flag
     * again.
     */
    private fun flush() {
        val latch = CountDownLatch(1)
        writerHandler.post { latch.countDown() }
        try {
            latch.await(FLUSH_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        } catch (e: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    /**
     * The fields taken from one parsed logcat line; epochMs is in milliseconds and pid is 0 when
     * it could not be read.
     */
    private data class LogcatRecord(
        val epochMs: Long,
        val pid: Int,
        val priority: Char,
        val tag: String,
        val message: String
    )

    /**
     * A Chromium console message after jsLevelName and unescaping, ready for formatLogcatLine.
     */
    private data class JsConsoleMessage(
        val level: String,
        val message: String
    )
}
