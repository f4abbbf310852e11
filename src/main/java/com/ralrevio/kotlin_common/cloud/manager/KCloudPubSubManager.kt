/*
 * Keeps one shared pub-sub client alive only while the network is reachable, a cloud login exists
 * and at least one named client is registered, and re-posts its incoming messages on the app event
 * bus. Auth events, reachability changes, the 30-second poll, register, deregister and the
 * client's own disconnect callback all call refreshTargetState, which decides under the ML lock
 * whether to create, keep or release the client. A new client is built at once but subscribes and
 * connects on an IO coroutine. Release disconnects on a coroutine and clears the field a second
 * later. publish and isConnected copy the current client under the lock and then use it outside
 * it.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.adapter.KAppAdapter
import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubChannelType
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubClient
import com.ralrevio.kotlin_common.cloud.pubsub.KPubSubMessage
import com.ralrevio.kotlin_common.cloud.request.KCloudEndpoint
import com.ralrevio.kotlin_common.cloud.request.net.KNetworkReachabilityStatus
import com.ralrevio.kotlin_common.manager.KCloudAuthEventType
import com.ralrevio.kotlin_common.manager.KManager
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * subscriptionChannels is the list each newly built client subscribes to before it connects; by
 * default it is the companion's fixed list.
 */
class KCloudPubSubManager(
        private val subscriptionChannels: List<KPubSubChannelType> = defaultSubscriptionChannels()
) : KManager() {

    companion object {
        private const val TAG = "KCloudPubSubManager"

        @JvmStatic
        fun get(): KCloudPubSubManager {
            // get throws when the app has no registered instance of this manager, while opt
            // returns null in that case.
            return KApp.get().getManager(KCloudPubSubManager::class) ?: throw IllegalStateException("KCloudPubSubManager not registered")
        }

        @JvmStatic
        fun opt(): KCloudPubSubManager? {
            return KApp.get().getManager(KCloudPubSubManager::class)
        }

        private fun defaultSubscriptionChannels(): List<KPubSubChannelType> {
            return listOf(
                    KPubSubChannelType.USER,
                    KPubSubChannelType.DISPLAY_PREFERENCES,
                    KPubSubChannelType.SUBSCRIPTION,
                    KPubSubChannelType.WORKOUT_PROFILES,
                    KPubSubChannelType.HR_ZONES,
                    KPubSubChannelType.POWER_ZONES,
                    KPubSubChannelType.SPEED_ZONES,
                    KPubSubChannelType.ROUTES,
                    KPubSubChannelType.CONNECTED_APP_USER,
                    KPubSubChannelType.PRODUCT_CONFIGURATIONS,
                    KPubSubChannelType.WORKOUT_FILE_UPLOAD,
                    KPubSubChannelType.WORKOUT_ALERTS,
                    KPubSubChannelType.WORKOUT_SUMMARY,
                    KPubSubChannelType.PLAN_IMPORT_REQUEST,
                    KPubSubChannelType.SEGMENT_IMPORT_REQUEST,
                    KPubSubChannelType.ROUTE_IMPORT_REQUEST,
                    KPubSubChannelType.SHARE_SETTINGS,
                    KPubSubChannelType.WORKOUTS
            )
        }
    }

    // LIFECYCLE ===================================================================================

    override fun TAG(): String = TAG

    /**
     * Holds the handle from the event-bus subscription made in onStart.
     */
    private var cloudAuthSubscriber: KAppEventBusSubscriber? = null

    override fun onStart() {
        KLog.v(TAG(), "onStart")

        cloudAuthSubscriber = KApp.get().subscribe(KAppEventType.CLOUD_AUTH) { eventType, data ->
            when (eventType) {
                // Counts as logged on when the event carries non-null data; other event types fall
                // through and are ignored.
                KCloudAuthEventType.CLOUD_AUTH_CHANGED -> onCloudAuthChanged(data != null)
            }
        }
    }

    override fun onStop() {
        KLog.v(TAG(), "onStop")
    }

    override fun onNetworkReachabilityStatusChanged(status: KNetworkReachabilityStatus) {
        refreshTargetState("onNetworkReachabilityStatusChanged")
    }

    // =============================================================================================

    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * ML groups the current client and the registered client names under one lock, so these two
     * values are read and changed together.
     */
    private val ML = object : KMustLock() {
        var pubSubClient: KPubSubClient? = null
        val clients = mutableListOf<String>()
    }

    suspend fun publish(channel: String, json: KJsonObject): Boolean {
        var pubSubClient: KPubSubClient? = null

        // Only the reference is copied under the lock, so the suspending publish runs without
        // holding it; with no client, publish returns false.
        ML.lock {
            pubSubClient = ML.pubSubClient
        }

        return pubSubClient?.publish(channel, json) ?: false
    }

    override fun onPoll(pollCountSec: Long) {
        super.onPoll(pollCountSec)

        // Runs when the count is a multiple of 30, for example at 0, 30 and 60.
        if (pollCountSec % 30 == 0L) { // every 30 sec
            ML.lock {
                KLog.v(TAG, "onPoll clients=${ML.clients.size}")
            }
            refreshTargetState("onPoll")
        }
    }

    fun deregister(client: String) {
        // Runs on the IO scope, so the caller returns before the removal and the delayed refresh
        // happen.
        coroutineScope.launch {
            ML.lock {
                KLog.v(TAG, "deregister", client)
                // Removes every entry equal to the name, so a name that was registered twice is
                // cleared by a single deregister.
                ML.clients.removeAll { it == client }
            }
            delay(5000) // Wait before refreshing, which may release the pubSubClient
            refreshTargetState("deregister")
        }
    }

    fun register(client: String) {
        ML.lock {
            KLog.v(TAG, "register", client)
            // Adds duplicates as they come, so the client list counts registrations rather than
            // distinct names.
            ML.clients.add(client)
        }
        refreshTargetState("register")
    }

    suspend fun registerAndWaitForConnected(client: String, timeoutSec: Int) {
        KLog.v(TAG, "registerAndWaitForConnected [$client] timeoutSec=$timeoutSec")

        register(client)

        // Checks once per second, up to timeoutSec times. With timeoutSec=10 it checks at 0 to 9
        // seconds, then logs the timeout and returns without throwing. With zero or a negative
        // value it logs the timeout straight away.
        for (i in 0 until timeoutSec) {
            when {
                isConnected() -> {
                    KLog.v(TAG, "registerAndWaitForConnected [$client] connected after ${i}sec")
                    return
                }
                else -> {
                    // Logs progress at i = 1, 4, 7 and so on.
                    if (i % 3 == 1) {
                        KLog.v(TAG, "registerAndWaitForConnected [$client] still waiting ${i}sec")
                    }
                    delay(1000)
                }
            }
        }

        KLog.w(TAG, "registerAndWaitForConnected [$client] TIMEOUT")
    }

    private fun isConnected(): Boolean {
        var connected = false

        ML.lock {
            connected = ML.pubSubClient?.isConnected ?: false
        }

        return connected
    }

    private fun onCloudAuthChanged(isLoggedOn: Boolean) {
        KLog.v(TAG, "onCloudAuthChanged isLoggedOn=$isLoggedOn")
        refreshTargetState("onCloudAuthChanged")
    }

    private fun onPubSubMessageReceived(message: KPubSubMessage) {
        // The message channel is passed along so subscribers can tell which channel it came from.
        KApp.get().notifySubscribers(KAppEventType.CLOUD_PUB_SUB_MESSAGE_RECEIVED, message.channel, message)
    }

    /**
     * The checks are tried in order: network, auth, registered clients, a stale client, an
     * existing client, and only then creation. The first three branches release any client.
     */
    private fun refreshTargetState(reason: String) {
        ML.lock {
            // No Network
            if (!KAppAdapter.get().getNetworkReachabilityStatus().isReachable()) {
                KLog.v(TAG, "refreshTargetState [$reason] no network")
                release(reason)
                return@lock
            }
            val cloudAuth = KCloudAuth.current
            when {
                // No Auth
                cloudAuth == null -> {
                    KLog.v(TAG, "refreshTargetState [$reason] no cloudAuth")
                    release(reason)
                }
                // No clients
                ML.clients.isEmpty() -> {
                    KLog.v(TAG, "refreshTargetState [$reason] no clients")
                    release(reason)
                }
                // Has client but is no longer connected
                ML.pubSubClient != null && !ML.pubSubClient!!.isConnected -> {
                    KLog.v(TAG, "refreshTargetState [$reason] pub sub client is disconnected, releasing")
                    release(reason)
                }
                // Has client and is already connected
                ML.pubSubClient != null -> {
                    KLog.v(TAG, "refreshTargetState [$reason] already requested")
                }
                // Needs client but isn't connected yet
                else -> {
                    KLog.v(TAG, "refreshTargetState [$reason] requesting pubSubClient")
                    val pubSubUrl = KCloudEndpoint.getPubSubUrl(cloudAuth.cloudServerType)
                    // The client is stored before it connects, so a refresh that runs while it
                    // connects takes the already-requested branch instead of building a second
                    // client.
                    ML.pubSubClient =
                            KPubSubClient(
                                    pubSubUrl,
                                    cloudAuth,
                                    ::onPubSubMessageReceived,
                                    {
                                        // The disconnect callback clears the field and re-checks
                                        // the state, which builds a new client when the network,
                                        // auth and clients still allow it.
                                        KLog.v(TAG, "<< onDisconnected in refreshTargetState")
                                        ML.lock {
                                            ML.pubSubClient = null
                                        }
                                        refreshTargetState("onDisconnected")
                                    })

                    // Subscribing comes before connecting.
                    coroutineScope.launch {
                        KLog.v(TAG, "refreshTargetState [$reason] subscribe and connect")
                        ML.pubSubClient?.subscribe(subscriptionChannels)
                        ML.pubSubClient?.connect()
                    }
                }
            }
        }
    }

    private fun release(reason: String) {
        var pubSubClient: KPubSubClient? = null

        ML.lock {
            pubSubClient = ML.pubSubClient
        }

        when {
            // Release the pubSubClient
            pubSubClient != null -> {
                coroutineScope.launch {
                    KLog.v(TAG, "release [$reason]")
                    pubSubClient?.disconnect(true, false)
                    delay(1000)
                    ML.lock {
                        // The identity check leaves alone any newer client that was stored during
                        // the one-second wait.
                        if (ML.pubSubClient === pubSubClient) {
                            ML.pubSubClient = null
                        }
                    }
                }
            }
            // pubSubClient is already released
            else -> {
                KLog.v(TAG, "release [$reason] already released")
            }
        }
    }

}
