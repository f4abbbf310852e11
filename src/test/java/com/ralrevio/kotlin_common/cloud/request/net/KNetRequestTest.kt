/*
 * Checks, against a small HTTP/1.1 server on a loopback socket, three things about KNetRequest. An
 * executed request closes the HttpClient it built, the response body still reads afterwards, and
 * the same request object can execute again. The server thread reads header lines up to the blank
 * line, then writes a fixed two-byte "ok" reply and closes the connection.
 */
package com.ralrevio.kotlin_common.cloud.request.net

import android.app.Application
import com.ralrevio.kotlin_common.KAApp
import com.ralrevio.kotlin_common.KAppInfo
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class KNetRequestTest {

    /**
     * A subclass so the test can read httpClient and check that it was closed.
     */
    private class Request(url: String) : KNetRequest(KNetRequestMethod.GET, url, KNetRequestType.REQ_JSON_STR) {
        val client: HttpClient get() = httpClient
    }

    /** An executed request closes the client it built, its body still reads, and the same request runs again. */
    @Test
    fun executeClosesItsClientAndRunsAgain() = runBlocking {
        KAApp.init(RuntimeEnvironment.getApplication(), KAppInfo("1", "1", true), listOf(), listOf())
        ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")).use { server ->
            thread(isDaemon = true) {
                // Once use closes the server socket at the end, accept throws and runCatching ends
                // the loop quietly; as a daemon, the thread never keeps the JVM alive.
                runCatching {
                    while (true) server.accept().use { socket ->
                        val reader = socket.getInputStream().bufferedReader()
                        while (!reader.readLine().isNullOrEmpty()) {}
                        socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".toByteArray())
                    }
                }
            }
            val request = Request("http://127.0.0.1:${server.localPort}/")

            assertEquals("ok", request.execute().content)
            val first = request.client
            // A closed Ktor client completes its job, so null from the 5 s timeout would mean the
            // client was left open.
            assertNotNull(withTimeoutOrNull(5_000) { first.coroutineContext.job.join() })
            // Callers read the body again from the result after the client is closed.
            assertEquals("ok", request.execute().response?.body<String>())
        }
    }
}
