package com.ralrevio.kotlin_common.utils

/**
 * Interface to intercept log messages forwarded by KLog
 */
public fun interface KLogInterceptor {

    /**
     * Receives every KLog message whatever the enabled level, and replaces KLog's own backend
     * output while set.
     */
    fun log(logLevel: KLog.KLogLevel, tag: String, message: String)

}
