/*
 * Installs the ktor timeout plugin and a simple console logger on an HttpClient config. The HTTP
 * log level is chosen from the build type and the shared KmLogging level.
 */
package com.ralrevio.kotlin_common.utils

import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.logging.LogLevel
import io.ktor.client.plugins.logging.Logger
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.logging.SIMPLE
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.logging.KmLogging

fun HttpClientConfig<*>.configureKC() {

    install(HttpTimeout)

    install(Logging) {
        logger = Logger.SIMPLE
        val debugBuild = KApp.get().appInfo.isDebugBuild
        // Branches are checked in order. ALL and BODY are possible only on debug builds, so a
        // release build reaches at most INFO, and only when info logging is on.
        level = when {
            debugBuild && KmLogging.isLoggingDebug() -> LogLevel.ALL
            debugBuild && KmLogging.isLoggingVerbose() -> LogLevel.BODY
            KmLogging.isLoggingInfo() -> LogLevel.INFO
            else -> LogLevel.NONE
        }
    }

}
