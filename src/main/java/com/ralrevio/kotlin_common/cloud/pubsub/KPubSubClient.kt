/*
 * Runs a Bayeux-style publish/subscribe client over one Ktor WebSocket. connect stays suspended
 * while onConnected reads text frames, and each frame is decoded as a JSON array of messages. The
 * handshake yields a clientId; queued subscriptions are then sent, and a /meta/connect is re-sent
 * each time the server answers one successfully. Subscriptions move from pending to active when
 * the server confirms them, and messages on an active channel reach onMessageReceived on the Main
 * dispatcher. clientId, the handshake flags and both lists live in lockedState and are copied out
 * under its lock before use.
 */
package com.ralrevio.kotlin_common.cloud.pubsub

import com.ralrevio.kotlin_common.cloud.json.KDefaultJsonSerializer
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.platform.platform
import com.ralrevio.kotlin_common.utils.KLog
import io.ktor.client.plugins.timeout
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.url
import io.ktor.http.HttpMethod
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString

class KPubSubClient(
    private val url: String,
    private val cloudAuth: KCloudAuth,
    // on Main thread
    internal val onMessageReceived: (message: KPubSubMessage) -> Unit,
    private val onDisconnected: () -> Unit
) {
    companion object {
        private const val TAG = "KPubSubClient"

        private const val BayeuxChannelHandshake = "/meta/handshake"
        private const val BayeuxChannelConnect = "/meta/connect"
        private const val BayeuxChannelDisconnect = "/meta/disconnect"
        private const val BayeuxChannelSubscribe = "/meta/subscribe"
        private const val BayeuxChannelUnsubscribe = "/meta/unsubscribe"

        private const val KeyChannel = "channel"
        private const val KeyVersion = "version"
        private const val KeyMinimumVersion = "minimumVersion"
        private const val KeySupportedConnectionTypes = "supportedConnectionTypes"
        private const val KeyFayeToken = "faye_token"
        private const val KeyExt = "ext"
        private const val KeyClientId = "clientId"
        private const val KeyConnectionType = "connectionType"
        private const val KeyData = "data"
        private const val KeySubscription = "subscription"

        private const val valueLongPolling = "long-polling"
        private const val valueCallbackPolling = "callback-polling"
        private const val valueIFrame = "iframe"
        private const val valueWebsocket = "websocket"
    }

    /**
     * Shared by every coroutine touching the session; callers copy values out inside lock and act
     * on the copies afterwards.
     */
    internal val lockedState = LockedState()
    private val httpClient = platform.configureHttpWebSocket()
    private val fayeToken = "FAYE_TOKEN_PLACEHOLDER"
    /**
     * Incremented by reconnect and reset once a socket opens. assessReconnect gives up above 5:
     * counts 0 through 5 pass, so six reconnects follow a first failure before the seventh check
     * disconnects.
     */
    private var numberOfReconnectionAttempts = 0
    /**
     * Set by onConnected and cleared by disconnect; unlike lockedState's fields it is not read or
     * written under the lock.
     */
    private var webSocketConnection: DefaultClientWebSocketSession? = null

    /**
     * Suspends for the whole session, because onConnected returns only when the incoming channel
     * closes. Any Throwable goes to assessReconnect as not connected, which can call connect again
     * through reconnect.
     */
    suspend fun connect() {
        KLog.v(TAG, "connect")

        try {
            httpClient.webSocket(
                request = {
                    method = HttpMethod.Get
                    timeout {
                        requestTimeoutMillis = 30_000 // 30 secs
                    }
                    headers.set("WF-USER-TOKEN", cloudAuth.accessToken)
                    url(this@KPubSubClient.url)
                }
            ) {
                onConnected(this)
            }
        } catch (t: Throwable) {
            KLog.e(TAG, "connect Throwable $t")
            t.printStackTrace()
            assessReconnect(wasConnected = false)
        }
    }

    /**
     * Resets clientId and both handshake flags so the next session handshakes again. With
     * clearSubscriptions false, both lists survive for reconnect; with true the client is given up
     * (its owner makes a new one), so its HttpClient is closed.
     */
    suspend fun disconnect(clearSubscriptions: Boolean, notifyDisconnection: Boolean) {
        KLog.v(TAG, "disconnect")
        webSocketConnection?.close()
        webSocketConnection = null
        lockedState.lock {
            lockedState.clientId = null
            lockedState.handshakeRequested = false
            lockedState.handshakeProcessed = false
            if (clearSubscriptions) {
                lockedState.pendingSubscriptions.clear()
                lockedState.activeSubscriptions.clear()
            }
        }
        if (clearSubscriptions) httpClient.close()
        if (notifyDisconnection) onDisconnected()
    }

    /**
     * Each channel goes through the private subscribe with an identifier derived from the user's
     * id, so it is queued if no session or clientId exists yet.
     */
    suspend fun subscribe(channels: List<KPubSubChannelType>) {
        KLog.v(TAG, "subscribe channels=${channels.size}")
        channels.forEach { subscribe(it) }
    }

    private suspend fun subscribe(channel: KPubSubChannelType) {
        subscribe(channel, channel.subscriberIdentifier(cloudAuth.userClId), isProcessPendingSubscriptions = false)
    }

    val isConnected get() = webSocketConnection?.isActive ?: false

    /**
     * Returns send's result: false means no session, an inactive session (which also disconnects
     * fully) or a failed write. The clientId is used as stored, even before a handshake.
     */
    suspend fun publish(channel: String, data: KJsonObject): Boolean {
        KLog.v(TAG, "publish $channel")
        var clientId: String? = null
        lockedState.lock {
            clientId = lockedState.clientId
        }
        return send(
            KJsonObject().also {
                it.setStr(KeyChannel, channel)
                it.setStr(KeyClientId, clientId)
                it.setJson(KeyData, data)
            }
        )
    }

    /**
     * Example: connect fails while one subscription is active. The entry moves back to pending so
     * the new session must confirm it again, and reconnect runs. After a handshake (wasConnected
     * true), existing subscriptions start the connect chain and none sends /meta/disconnect. A
     * failed connect with no subscriptions does nothing.
     */
    private suspend fun assessReconnect(wasConnected: Boolean) {
        if (numberOfReconnectionAttempts > 5) {
            KLog.w(TAG, "assessReconnect too many reconnection attempts")
            disconnect(clearSubscriptions = true, notifyDisconnection = true)
            return
        }

        var hasActivePendingSubscriptions = false
        lockedState.lock {
            hasActivePendingSubscriptions = lockedState.activeSubscriptions.size > 0 || lockedState.pendingSubscriptions.size > 0
        }
        if (hasActivePendingSubscriptions) {
            if (!wasConnected) {
                lockedState.lock {
                    lockedState.pendingSubscriptions.addAll(lockedState.activeSubscriptions)
                    lockedState.activeSubscriptions.clear()
                }
                reconnect()
            } else {
                sendConnect()
            }
        } else if (wasConnected) {
            sendDisconnect()
        }
    }

    /**
     * Allows one handshake per session: the flag is set before sending and cleared only by
     * disconnect.
     */
    private suspend fun checkSendHandshake() {
        var handshakeRequested = false
        lockedState.lock {
            handshakeRequested = lockedState.handshakeRequested
        }

        if (handshakeRequested) {
            KLog.v(TAG, "sendHandshake already requested")
            return
        }

        lockedState.lock {
            lockedState.handshakeRequested = true
        }

        send(
            KJsonObject().also {
                it.setStr(KeyChannel, BayeuxChannelHandshake)
                it.setStr(KeyVersion, "1.0")
                it.setStr(KeyMinimumVersion, "1.0")
                it.setStrList(key = KeySupportedConnectionTypes, value = listOf(valueLongPolling, valueCallbackPolling, valueIFrame, valueWebsocket))
            }
        )
    }

    /**
     * Stores the session before handshaking so that send can use it. A frame that fails to decode
     * is logged and skipped while the loop continues; non-text frames are ignored.
     */
    private suspend fun onConnected(session: DefaultClientWebSocketSession) {
        numberOfReconnectionAttempts = 0
        webSocketConnection = session
        checkSendHandshake()

        for (frame in session.incoming) {
            when (frame) {
                is Frame.Text -> {
                    try {
                        val messages:List<KPubSubMessage> = KDefaultJsonSerializer.jsonSerializer.decodeFromString(frame.readText())
                        for (message in messages) {
                            processMessage(message)
                        }
                    } catch (e: Exception) {
                        KLog.e(TAG, "onConnected Exception", e)
                        e.printStackTrace()
                    }
                }
                else -> {}
            }
        }
    }

    private suspend fun processMessage(message: KPubSubMessage) {
        // Data on a subscribed channel stops here, so only other messages are treated as meta
        // responses; an empty channel string is dropped.
        if (processChannelResponse(message)) return

        when(message.channelString) {
            "" -> return
            BayeuxChannelConnect -> processConnectionResponse(message)
            BayeuxChannelDisconnect -> processDisconnectionResponse(message)
            BayeuxChannelHandshake -> processHandshakeResponse(message)
            BayeuxChannelSubscribe -> processSubscriptionResponse(message)
            else -> KLog.w(TAG, "processMessage unsupported message.channelString ${message.channelString}")
        }
    }

    /**
     * Iterates a copy, so the callback runs outside the lock. The callback fires once per matching
     * subscription, so two active entries with the same channel string deliver the message twice.
     * Returns true if any entry matched.
     */
    private suspend fun processChannelResponse(message: KPubSubMessage) : Boolean {
        KLog.v(TAG, "processChannelResponse", message)
        var result = false
        val activeSubscriptions = mutableListOf<KPubSubSubscription>()
        lockedState.lock {
            activeSubscriptions.addAll(lockedState.activeSubscriptions)
        }
        for (subscription in activeSubscriptions) {
            if (subscription.channel.asString(cloudAuth.userClId) == message.channelString) {
                result = true

                // Execute in Dispatchers.Main
                withContext(Dispatchers.Main) {
                    onMessageReceived(message)
                }
            }
        }
        return result
    }

    private suspend fun processConnectionResponse(message: KPubSubMessage) {
        // Each successful reply sends the next /meta/connect, which keeps the chain going; a
        // failed reply ends it with only a log.
        if (message.successful == true) {
            sendConnect()
        } else {
            KLog.w(TAG, "processConnectionResponse FAILED", message.toString())
        }
    }

    private suspend fun processDisconnectionResponse(message: KPubSubMessage) {
        if (message.successful == true) {
            disconnect(clearSubscriptions = true, notifyDisconnection = true)
        } else {
            KLog.w(TAG, "processDisconnectionResponse FAILED", message.toString())
        }
    }

    /**
     * Later responses are ignored once one has succeeded. clientId is stored before replaying
     * pending subscriptions because subscribe sends only when a clientId exists. assessReconnect
     * then starts the connect chain or disconnects.
     */
    private suspend fun processHandshakeResponse(message: KPubSubMessage) {
        var handshakeProcessed = false
        lockedState.lock {
            handshakeProcessed = lockedState.handshakeProcessed
        }

        if (handshakeProcessed) {
            KLog.v(TAG, "processHandshakeResponse already processed")
        } else if(message.successful == true) {
            KLog.v(TAG, "processHandshakeResponse success", message.clientId)
            lockedState.lock {
                lockedState.handshakeProcessed = true
                lockedState.clientId = message.clientId
            }
            processPendingSubscriptions()
            assessReconnect(wasConnected = true)
        } else {
            KLog.w(TAG, "processHandshakeResponse FAILED", message.toString())
        }
    }

    /**
     * Passing true makes subscribe send entries that are already pending instead of skipping them
     * as duplicates.
     */
    private suspend fun processPendingSubscriptions() {
        val pendingSubscriptions = mutableListOf<KPubSubSubscription>()
        lockedState.lock {
            pendingSubscriptions.addAll(lockedState.pendingSubscriptions)
        }
        for (subscription in pendingSubscriptions) {
            subscribe(subscription.channel, subscription.subscriberIdentifier, isProcessPendingSubscriptions = true)
        }
    }

    /**
     * Every pending entry whose channel string equals message.subscription moves to active, and
     * the rest stay pending. Example: pending holds two entries with channel string A (different
     * identifiers) and one with B; a confirmation for A moves both A entries and leaves B. A
     * failed response changes nothing.
     */
    private fun processSubscriptionResponse(message: KPubSubMessage) {
        if (message.successful == true) {
            lockedState.lock {
                // Stage the change first before commit it into the running state
                val committedPendingSubscriptions = mutableListOf<KPubSubSubscription>()
                for (subscription in lockedState.pendingSubscriptions) {
                    if (subscription.channel.asString(cloudAuth.userClId) == message.subscription) {
                        lockedState.activeSubscriptions.add(subscription)
                    } else {
                        committedPendingSubscriptions.add(subscription)
                    }
                }

                lockedState.pendingSubscriptions.clear()
                lockedState.pendingSubscriptions.addAll(committedPendingSubscriptions)
                KLog.v(TAG, "processSubscriptionResponse", "pending=${lockedState.pendingSubscriptions.size}", "active=${lockedState.activeSubscriptions.size}")
            }
        } else {
            KLog.w(TAG, "processSubscriptionResponse FAILED", message.toString())
        }
    }

    private suspend fun reconnect() {
        // The disconnect keeps both lists and skips onDisconnected. It also resets the handshake
        // flags, so the new session handshakes and replays the subscriptions.
        numberOfReconnectionAttempts++
        disconnect(clearSubscriptions = false, notifyDisconnection = false)
        connect()
    }

    /**
     * The local copy lets the null check and the send use the same session. An inactive session
     * triggers a full disconnect. The ext object carrying the faye token is added to the caller's
     * json itself.
     */
    private suspend fun send(json: KJsonObject): Boolean {
        val webSocketConnection = webSocketConnection
        if (webSocketConnection == null) {
            KLog.w(TAG, "send no web socket connection")
            return false
        }

        if (!webSocketConnection.isActive) {
            disconnect(clearSubscriptions = true, notifyDisconnection = true)
            return false
        }

        val ext = KJsonObject()
        ext.setStr(KeyFayeToken, fayeToken)
        json.setJson(KeyExt, ext)

        try {
            webSocketConnection.send(Frame.Text(json.toJsonObject().toString()))
            return true
        } catch (e: Throwable) {
            KLog.e(TAG, "send FAILED", e)
            e.printStackTrace()
            return false
        }
    }

    /**
     * Always asks for long-polling, and sends the literal "nothing" as the id when clientId is
     * null.
     */
    private suspend fun sendConnect() {
        var clientId: String? = null
        lockedState.lock {
            clientId = lockedState.clientId
        }
        send(
            KJsonObject().also {
                it.setStr(KeyChannel, BayeuxChannelConnect)
                it.setStr(KeyClientId, clientId ?: "nothing")
                it.setStr(KeyConnectionType, valueLongPolling)
            }
        )
    }

    /**
     * The server's successful reply leads to a full disconnect in processDisconnectionResponse.
     */
    private suspend fun sendDisconnect() {
        KLog.v(TAG, "sendDisconnect")
        var clientId: String? = null
        lockedState.lock {
            clientId = lockedState.clientId
        }
        send(
            KJsonObject().also {
                it.setStr(KeyChannel, BayeuxChannelDisconnect)
                it.setStr(KeyClientId, clientId ?: "nothing")
            }
        )
    }

    /**
     * Snapshots clientId and both lists under one lock. With no session or no clientId, the
     * subscription is only queued once in pending for the handshake to replay. Otherwise it is
     * skipped if already active, or if already pending unless replayed. New entries go into
     * pending before /meta/subscribe is sent and stay there until confirmed.
     */
    private suspend fun subscribe(channel: KPubSubChannelType, subscriberIdentifier: String? = null, isProcessPendingSubscriptions: Boolean) {
        if (KCloudAuth.current == null) {
            KLog.w(TAG, "subscribe no cloudAuth")
            return
        }

        var clientId: String? = null
        val pendingSubscriptions = mutableListOf<KPubSubSubscription>()
        val activeSubscriptions = mutableListOf<KPubSubSubscription>()
        lockedState.lock {
            clientId = lockedState.clientId
            pendingSubscriptions.addAll(lockedState.pendingSubscriptions)
            activeSubscriptions.addAll(lockedState.activeSubscriptions)
        }

        val subscription = KPubSubSubscription(
            channel = channel,
            subscriberIdentifier = subscriberIdentifier ?: channel.subscriberIdentifier(cloudAuth.userClId)
        )

        if (webSocketConnection == null || clientId == null) {
            if (pendingSubscriptions.any { it == subscription }) {
                KLog.v(TAG, "subscribe already queued", channel.asString(cloudAuth.userClId))
            } else {
                // queue subscription if not connected or no clientId (meaning handshake not performed)
                pendingSubscriptions.add(subscription)
                lockedState.lock {
                    lockedState.pendingSubscriptions.add(subscription)
                }
            }
        } else {
            if (activeSubscriptions.any { it == subscription}) {
                KLog.v(TAG, "subscribe already subscribed to channel", channel.asString(cloudAuth.userClId))
                return
            }

            if (!isProcessPendingSubscriptions && pendingSubscriptions.any {it == subscription}) {
                KLog.v(TAG, "subscribe already pending subscription to channel", channel.asString(cloudAuth.userClId))
                return
            }

            if (!isProcessPendingSubscriptions) {
                lockedState.lock {
                    lockedState.pendingSubscriptions.add(subscription)
                }
            }

            send(
                KJsonObject().also {
                    it.setStr(KeyChannel, BayeuxChannelSubscribe)
                    it.setStr(KeyClientId, clientId)
                    it.setStr(KeySubscription, channel.asString(cloudAuth.userClId))
                }
            )
        }
    }
}
