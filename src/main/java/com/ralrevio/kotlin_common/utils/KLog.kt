/*
 * KLog is a singleton facade. Each level method builds one message prefixed with the thread id and
 * offers it to an optional interceptor and to a console echo. The message goes to the KmLog
 * backend only when no interceptor took it and KmLogging enables that level. The ok variants log
 * at a low level on success and at Error on failure. logLevel reads and writes the shared
 * KmLogging level.
 */
package com.ralrevio.kotlin_common.utils

import com.ralrevio.kotlin_common.logging.KmLog
import com.ralrevio.kotlin_common.logging.KmLogging
import com.ralrevio.kotlin_common.logging.LogLevel
import com.ralrevio.kotlin_common.logging.logging
import com.ralrevio.kotlin_common.platform.platform

public object KLog {

    fun v(tag: String, vararg msgs: Any?) {
        val msg = buildLogMsg(*msgs)
        if (!checkForwardLogMessage(KLogLevel.Verbose, tag, msg)) {
            if (KmLogging.isLoggingVerbose()) log.verboseApi(tag, msg)
        }
    }

    fun d(tag: String, vararg msgs: Any?) {
        val msg = buildLogMsg(*msgs)
        if (!checkForwardLogMessage(KLogLevel.Debug, tag, msg)) {
            if (KmLogging.isLoggingDebug()) log.debugApi(tag, msg)
        }
    }

    /**
     * When ok is false, the same message goes out at Error instead of Debug, so it still appears
     * when debug logging is off.
     */
    fun de(tag: String, ok: Boolean, vararg msgs: Any?) {
        val msg = buildLogMsg(*msgs)

        if (ok) {
            if (!checkForwardLogMessage(KLogLevel.Debug, tag, msg)) {
                if (KmLogging.isLoggingDebug()) log.debugApi(tag, msg)
            }
        } else {
            if (!checkForwardLogMessage(KLogLevel.Error, tag, msg)) {
                if (KmLogging.isLoggingError()) log.errorApi(tag, msg, null)
            }
        }
    }

    fun i(tag: String, vararg msgs: Any?) {
        val msg = buildLogMsg(*msgs)
        if (!checkForwardLogMessage(KLogLevel.Info, tag, msg)) {
            if (KmLogging.isLoggingInfo()) log.infoApi(tag, msg)
        }

    }

    fun w(tag: String, vararg msgs: Any?) {

        val msg = buildLogMsg(*msgs)
        if (!checkForwardLogMessage(KLogLevel.Warn, tag, msg)) {
            if (KmLogging.isLoggingWarning()) log.warnApi(tag, msg, null)
        }

    }

    fun w(tag: String, err: Throwable, vararg msgs: Any?) {
        // The tag is also placed in the message text. The interceptor and console receive
        // err.message as their tag, which is the text "null" when the throwable has no message.
        val msg = buildLogMsg(tag, *msgs)
        if (!checkForwardLogMessage(KLogLevel.Warn, err.message.toString(), msg)) {
            if (KmLogging.isLoggingWarning()) log.warnApi(tag, msg, err)
        }

    }

    fun e(tag: String, vararg msgs: Any?) {
        val msg = buildLogMsg(*msgs)
        if (!checkForwardLogMessage(KLogLevel.Error, tag, msg)) {
            if (KmLogging.isLoggingError()) log.errorApi(tag, msg, null)
        }
    }

    fun e(tag: String, err: Throwable, vararg msgs: Any?) {
        // The tag is handled the same way as in the Throwable overload of w.
        val msg = buildLogMsg(tag, *msgs)
        if (!checkForwardLogMessage(KLogLevel.Error, err.message.toString(), msg)) {
            if (KmLogging.isLoggingError()) log.errorApi(tag, msg, err)
        }
    }

    /**
     * ok true logs at Verbose and false at Error, for example ve(TAG, false, "x") reaches
     * errorApi.
     */
    fun ve(tag: String, ok: Boolean, vararg msgs: Any?) {
        val msg = buildLogMsg(*msgs)

        if (ok) {
            if (!checkForwardLogMessage(KLogLevel.Verbose, tag, msg)) {
                if (KmLogging.isLoggingVerbose()) log.verboseApi(tag, msg)
            }
        } else {
            if (!checkForwardLogMessage(KLogLevel.Error, tag, msg)) {
                if (KmLogging.isLoggingError()) log.errorApi(tag, msg, null)
            }
        }
    }

    /**
     * Logging level values matching the ones from android.util.Log
     */
    public enum class KLogLevel {
        Verbose,
        Debug,
        Info,
        Warn,
        Error,
        Off;

        public val cloudLogLevel: Int
            get() = when (this) {
                Debug -> 3
                Info -> 4
                Warn -> 5
                Error -> 6
                Verbose -> 2
                else -> 2
            }

        /**
         * These are ANSI escape sequences. Verbose and Off share the reset sequence, which is also
         * printed after every console line.
         */
        internal fun consoleColorCode(): String = when (this) {
            Debug -> "\u001b[32m"
            Info -> "\u001b[34m"
            Warn -> "\u001b[33m"
            Error -> "\u001b[31m"
            else -> "\u001b[0m"
        }

        public companion object {

            public fun fromCloudLogLevel(logType: Int): KLogLevel {
                // Any unknown value falls back to Verbose, for example 7 or 0 gives Verbose.
                return when (logType) {
                    2 -> Verbose
                    3 -> Debug
                    4 -> Info
                    5 -> Warn
                    6 -> Error
                    else -> Verbose
                }
            }

        }

    }

    public var logLevel: KLogLevel
        get() {
            // Checks run from Verbose upward and the first enabled level wins. When none is enabled
            // the getter reports Off.
            return when {
                KmLogging.isLoggingVerbose() -> KLogLevel.Verbose
                KmLogging.isLoggingDebug() -> KLogLevel.Debug
                KmLogging.isLoggingInfo() -> KLogLevel.Info
                KmLogging.isLoggingWarning() -> KLogLevel.Warn
                KmLogging.isLoggingError() -> KLogLevel.Error
                else -> KLogLevel.Off

            }
        }
        set(value) {
            // The mapping is one to one onto the KmLogging levels, so Off silences every isLogging
            // check used above.
            val level = when (value) {
                KLogLevel.Verbose -> LogLevel.Verbose
                KLogLevel.Debug -> LogLevel.Debug
                KLogLevel.Info -> LogLevel.Info
                KLogLevel.Warn -> LogLevel.Warn
                KLogLevel.Error ->LogLevel.Error
                KLogLevel.Off -> LogLevel.Off

            }
            KmLogging.setLogLevel(
                level
            )
        }

    /**
     * This flag is internal and defaults to false. When set, echoing happens in addition to
     * interceptor or backend output, not instead of it.
     */
    internal var printToConsole: Boolean = false

    private var logInterceptorValue: KLogInterceptor? = null

    /**
     * Setting a non-null interceptor makes checkForwardLogMessage return true, so every message
     * then bypasses the KmLog backend and the KmLogging level checks.
     */
    public var logInterceptor: KLogInterceptor?
        get() = logInterceptorValue
        set(value) {
            logInterceptorValue = value
        }

    private val log: KmLog = logging()



    /**
     * Returns true only when an interceptor took the message. The console echo does not count, so
     * a printed message can still reach the backend. The echo ignores the message's own level and
     * checks only that the current level is not Off, so a Verbose message is printed even when the
     * level is Error.
     */
    private fun checkForwardLogMessage(
        logLevel: KLogLevel,
        tag: String,
        message: String
    ): Boolean {
        var logged = false

        logInterceptor?.let {
            it.log(logLevel, tag, message)
            logged = true
        }
        if (printToConsole && this.logLevel != KLogLevel.Off) {
            val fgColor = logLevel.consoleColorCode()
            print(fgColor)
            val logLevelText = logLevel.toString().uppercase()
            println("$logLevelText: $tag $message")
            val textColorReset = KLogLevel.Off.consoleColorCode()
            print(textColorReset)
        }
        return logged
    }

    /**
     * Each argument is appended with a trailing space and null becomes "null". For example, "a",
     * null and 5 on thread 7 give "[7] a null 5" once trim drops the last space.
     */
    private fun buildLogMsg(vararg msgs: Any?): String {
        val sb = StringBuilder()
        sb.append("[")
        sb.append(platform.getCurrentThreadId())
        sb.append("] ")
        msgs.forEach {
            val str = it?.toString() ?: "null"
            sb.append(str)
            sb.append(" ")
        }
        return sb.toString().trim()
    }

}
