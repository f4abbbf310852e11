/*
 * Declares what the host platform supplies: device and user-agent details, the current thread id,
 * a default request timeout that may be null, and configured Ktor HTTP and WebSocket clients.
 */
package com.ralrevio.kotlin_common.platform

import io.ktor.client.HttpClient

interface KPlatform {
    fun getDeviceManufacturer(): String
    fun getDeviceModel(): String
    fun getDeviceVersion(): String
    fun getDeviceName(): String
    fun getUserAgent(): String
    fun getDefaultHttpRequestTimeoutMs() : Long?

    fun getCurrentThreadId(): String
    fun configureHttpClient(
        requestTimeoutMs: Long?,
        installContentNegotiation: Boolean,
    ): HttpClient
    fun configureHttpWebSocket(): HttpClient
}

/** The platform of this process, made on first use. */
val platform: KPlatform by lazy { getPlatform() }
