/*
 * Supplies Android device details from android.os.Build and builds Ktor HttpClient instances on
 * the CIO engine. Both client builders apply configureKC, and the plain HTTP client can also take
 * the shared JSON serializer and a request timeout.
 */
package com.ralrevio.kotlin_common.platform

import com.ralrevio.kotlin_common.cloud.json.KDefaultJsonSerializer
import com.ralrevio.kotlin_common.utils.configureKC

import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.serialization.kotlinx.json.json

class KAPlatform() : KPlatform {

    private val deviceModel: String =  android.os.Build.MODEL

    private val deviceManufacturer: String = android.os.Build.MANUFACTURER

    private val deviceVersion = android.os.Build.VERSION.SDK_INT.toString()

    /**
     * Empty when the http.agent system property is unset.
     */
    private val userAgent = System.getProperty("http.agent") ?: ""

    override fun getDefaultHttpRequestTimeoutMs(): Long {
        return 15_000
    }

    override fun getDeviceName(): String {
        val manufacturer: String = android.os.Build.MANUFACTURER ?: ""
        val model = android.os.Build.MODEL
        // Avoids repeating the brand name: manufacturer X with model "X 5" gives "X 5", while X
        // with model "Y2" gives "X Y2". The startsWith check is case-sensitive.
        return if (model != null) {
            if (model.startsWith(manufacturer)) {
                model
            } else {
                "$manufacturer $model"
            }
        } else {
            "Android ${android.os.Build.VERSION.SDK_INT}"
        }
    }

    override fun getDeviceModel(): String = deviceModel

    override fun getDeviceManufacturer(): String = deviceManufacturer

    override fun getDeviceVersion(): String = deviceVersion

    override fun getUserAgent(): String = userAgent

    override fun getCurrentThreadId(): String {
        return Thread.currentThread().id.toString()
    }

    override fun configureHttpClient(requestTimeoutMs: Long?, installContentNegotiation: Boolean) : HttpClient {
        return HttpClient(CIO) {
            // ContentNegotiation is optional, so a caller can get a client that does no JSON body
            // conversion.
            if (installContentNegotiation) {
                install(ContentNegotiation) {
                    json(KDefaultJsonSerializer.jsonSerializer)
                }
            }
            // A null timeout skips the HttpTimeout plugin, leaving only the engine's own defaults.
            requestTimeoutMs?.let { timeoutMs ->
                install(HttpTimeout) {
                    requestTimeoutMillis = timeoutMs
                }
            }
            configureKC()
        }
    }

    override fun configureHttpWebSocket(): HttpClient {
        return HttpClient(CIO) {
            // Only WebSockets is installed, with no JSON negotiation and no timeout plugin.
            this.install(WebSockets)
            this.configureKC()
        }
    }

}
