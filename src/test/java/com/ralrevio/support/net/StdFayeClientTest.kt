package com.ralrevio.support.net

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.Closeable
import java.io.DataInputStream
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class StdFayeClientTest {

    /** A connect whose client call throws (a malformed URL) leaves the client DISCONNECTED, so it may connect again. */
    @Test
    fun connectThatThrowsStaysDisconnected() {
        val faye = StdFayeClient("not a url")
        faye.connect()
        assertEquals(StdFayeClient.StdFayeClientState.DISCONNECTED, faye.state)
    }

    /** A connect made at once after a disconnect (from DISCONNECTING) outlives the old session's late disconnect callback. */
    @Test
    fun connectRightAfterDisconnectEndsConnected() {
        LocalFayeServer().use { server ->
            val faye = StdFayeClient(server.url)
            faye.connect()
            assertConnectsSoon(faye)
            faye.disconnect()
            faye.connect()
            // The server answers the new handshake only after the old socket has ended, so the
            // old session's disconnect callback has come by the time the client can connect.
            assertConnectsSoon(faye)
            faye.disconnect()
        }
    }

    private fun assertConnectsSoon(faye: StdFayeClient) {
        repeat(500) { if (!faye.isConnected) Thread.sleep(20) }
        assertEquals(StdFayeClient.StdFayeClientState.CONNECTED, faye.state)
    }

    /**
     * A Faye server on a local port with only what the client needs: it answers handshakes, holds
     * the rest, and answers a close. A handshake is answered only once every earlier socket has
     * ended.
     */
    private class LocalFayeServer : Closeable {
        private val server = ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"))
        val url = "ws://127.0.0.1:${server.localPort}/faye"

        init {
            thread(isDaemon = true) {
                val ended = mutableListOf<CountDownLatch>()
                while (true) {
                    val socket = try { server.accept() } catch (e: IOException) { break }
                    val earlier = ended.toList()
                    val end = CountDownLatch(1).also { ended.add(it) }
                    thread(isDaemon = true) {
                        try {
                            socket.use { serve(it, earlier) }
                        } catch (e: Exception) {
                            // The client went away; an uncaught exception could end the test run.
                        } finally {
                            end.countDown()
                        }
                    }
                }
            }
        }

        private fun serve(socket: Socket, earlier: List<CountDownLatch>) {
            val input = DataInputStream(socket.getInputStream().buffered())
            val out = socket.getOutputStream()
            var key = ""
            while (true) {
                val line = readLine(input)
                if (line.isEmpty()) break
                if (line.startsWith("Sec-WebSocket-Key:", ignoreCase = true)) key = line.substringAfter(':').trim()
            }
            val sha1 = MessageDigest.getInstance("SHA-1").digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").toByteArray())
            out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n" +
                "Sec-WebSocket-Accept: ${java.util.Base64.getEncoder().encodeToString(sha1)}\r\n\r\n").toByteArray())
            out.flush()
            // Client frames are masked; the socket ends when the client closes it.
            while (true) {
                val first = input.read()
                if (first < 0) return
                var length = input.readUnsignedByte() and 0x7f
                if (length == 126) length = input.readUnsignedShort()
                val mask = ByteArray(4).also { input.readFully(it) }
                val payload = ByteArray(length).also { input.readFully(it) }
                for (i in payload.indices) payload[i] = (payload[i].toInt() xor mask[i % 4].toInt()).toByte()
                when (first and 0x0f) {
                    0x8 -> frame(out, 0x8, payload)
                    0x1 -> {
                        val message = JSONArray(String(payload)).getJSONObject(0)
                        if (message.optString("channel") == "/meta/handshake") {
                            earlier.forEach { it.await(5, TimeUnit.SECONDS) }
                            val reply = JSONObject().put("channel", "/meta/handshake").put("successful", true)
                                .put("clientId", "client${earlier.size}")
                            frame(out, 0x1, JSONArray().put(reply).toString().toByteArray())
                        }
                    }
                }
            }
        }

        private fun readLine(input: DataInputStream): String {
            val line = StringBuilder()
            while (true) {
                val c = input.read()
                if (c < 0 || c == '\n'.code) return line.toString().trimEnd('\r')
                line.append(c.toChar())
            }
        }

        /** Writes one unmasked frame; the replies are shorter than 126 bytes. */
        private fun frame(out: OutputStream, opcode: Int, payload: ByteArray) {
            out.write(byteArrayOf((0x80 or opcode).toByte(), payload.size.toByte()) + payload)
            out.flush()
        }

        override fun close() = server.close()
    }
}
