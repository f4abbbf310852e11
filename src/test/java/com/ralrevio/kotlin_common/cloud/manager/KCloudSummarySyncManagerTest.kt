/*
 * Checks that a summary deleted on the device is deleted on the cloud exactly once across two
 * syncs. A JDK HttpServer on a free loopback port records each request's method and path. It
 * answers a DELETE with the summary marked deleted, and any other request with an empty
 * workout_summaries list. The process-wide platform is swapped by reflection for one whose HTTP
 * clients send every request to that server. In finally the platform is put back, after the app is
 * stopped, and the server is stopped too.
 */
package com.ralrevio.kotlin_common.cloud.manager

import android.app.Application
import com.ralrevio.kotlin_common.KAApp
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppInfo
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.request.KCloudServerType
import com.ralrevio.kotlin_common.database.entity.KCloudSummary
import com.ralrevio.kotlin_common.database.room.KDatabaseManagerRoom
import com.ralrevio.kotlin_common.datatypes.KTimeInstant
import com.ralrevio.kotlin_common.manager.KCloudAuthManager
import com.ralrevio.kotlin_common.platform.KPlatform
import com.ralrevio.kotlin_common.platform.platform
import com.sun.net.httpserver.HttpServer
import io.ktor.client.request.HttpRequestPipeline
import io.ktor.http.URLProtocol
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KCloudSummarySyncManagerTest {

    /**
     * A summary deleted on the device while the cloud reports no changed summaries is deleted on
     * the cloud by one sync, and not again by the next. The cloud is a local HTTP server that the
     * app's HTTP clients are pointed at.
     */
    @Test
    fun localDeletionReachesTheCloudWithNoRemoteChanges() = runBlocking {
        // A copy-on-write list, because the server's handler adds to it on another thread while
        // the test reads it.
        val requests = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests.add("${exchange.requestMethod} ${exchange.requestURI.path}")
            val reply = if (exchange.requestMethod == "DELETE") {
                """{"id":5,"user_id":7,"deleted":true,"updated_at":"${KTimeInstant.msToCloudStr(KTimeInstant.nowMs())}"}"""
            } else {
                """{"workout_summaries":[]}"""
            }
            val body = reply.toByteArray()
            // The header carries the byte count of exactly the bytes written next.
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        // The process-wide platform builds every HTTP client; swapped for one whose clients send
        // to the local server, and put back after the run.
        val platformLazy = Class.forName("com.ralrevio.kotlin_common.platform.KPlatformKt")
            .getDeclaredField("platform\$delegate").apply { isAccessible = true }.get(null)
        val platformValue = platformLazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        val realPlatform = platform
        // Delegation keeps every other platform member as it was, so only the client configuration
        // changes.
        platformValue.set(platformLazy, object : KPlatform by realPlatform {
            override fun configureHttpClient(requestTimeoutMs: Long?, installContentNegotiation: Boolean) =
                realPlatform.configureHttpClient(requestTimeoutMs, installContentNegotiation).apply {
                    // Rewrites the scheme, host and port at the Before phase, so later pipeline
                    // stages already see the local address; the path stays as built.
                    requestPipeline.intercept(HttpRequestPipeline.Before) {
                        context.url.protocol = URLProtocol.HTTP
                        context.url.host = "127.0.0.1"
                        context.url.port = server.address.port
                    }
                }
        })
        val kApp = KAApp.init(RuntimeEnvironment.getApplication(), KAppInfo("1", "1", true),
            listOf(KDatabaseManagerRoom(), KCloudAuthManager()), listOf())
        kApp.start()
        try {
            KCloudAuthManager.get().setCloudAuth(KCloudAuth(7L, "token", KCloudServerType.PRODUCTION))
            // Pulled at the last sync (1000 ms), then deleted by the user.
            KApp.get().getPrefs("KCloudSummarySyncManager").putLong("lastSyncTimeMs-7", 1000L)
            val summary = KCloudSummary.Local.create(buildJsonObject { put("id", 5L); put("user_id", 7L) })
            summary.commitLocal(1000L, "test")
            summary.deleted = true
            summary.commitLocal(null, "test")

            val manager = KCloudSummarySyncManager()
            manager.onSync("test")
            manager.onSync("test again")

            // Counts only the DELETE for summary 5 of user 7, which the second sync must not send
            // again.
            assertEquals(1, requests.count { it == "DELETE /api/v1/users/7/workout_summaries/5" })
        } finally {
            kApp.stop()
            platformValue.set(platformLazy, realPlatform)
            server.stop(0)
        }
    }
}
