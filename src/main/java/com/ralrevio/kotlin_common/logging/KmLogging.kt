package com.ralrevio.kotlin_common.logging

/**
 * The levels KmLogging can be set to; each level lets through itself and the levels after it.
 */
enum class LogLevel { Verbose, Debug, Info, Warn, Error, Off }

/**
 * Process-wide level switch of the KmLog backend.
 */
object KmLogging {
    @Volatile
    private var logLevel: LogLevel = LogLevel.Verbose

    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    fun isLoggingVerbose(): Boolean = logLevel <= LogLevel.Verbose
    fun isLoggingDebug(): Boolean = logLevel <= LogLevel.Debug
    fun isLoggingInfo(): Boolean = logLevel <= LogLevel.Info
    fun isLoggingWarning(): Boolean = logLevel <= LogLevel.Warn
    fun isLoggingError(): Boolean = logLevel <= LogLevel.Error
}

/**
 * Writes to the Android log under the tag each call gives.
 */
class KmLog {
    fun verboseApi(tag: String, msg: String) {
        android.util.Log.v(tag, msg)
    }

    fun debugApi(tag: String, msg: String) {
        android.util.Log.d(tag, msg)
    }

    fun infoApi(tag: String, msg: String) {
        android.util.Log.i(tag, msg)
    }

    fun warnApi(tag: String, msg: String, t: Throwable?) {
        android.util.Log.w(tag, msg, t)
    }

    fun errorApi(tag: String, msg: String, t: Throwable?) {
        android.util.Log.e(tag, msg, t)
    }
}

fun logging(): KmLog = KmLog()
