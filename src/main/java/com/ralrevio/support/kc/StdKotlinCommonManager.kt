/*
 * Connects the shared Kotlin common layer to the Android app. At construction it picks a manager
 * list, a smaller one for bolt apps, plus platform adapters, and hands them to KAApp.init. onStart
 * starts KApp, feeds it cloud auth and device ids, starts the cloud id, pub/sub and network
 * listeners and the Android-side adapters, and subscribes to KApp cloud events. onStop undoes all
 * of that and stops KApp, and it relies on onStart having filled the subscriber list. Cloud entity
 * and sync-state events from KApp become local broadcasts, which app code receives by subclassing
 * the nested Listener.
 */
package com.ralrevio.support.kc

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.ralrevio.common.android.AppEnv
import com.ralrevio.common.intents.NetworkIntentListener
import com.ralrevio.common.log.Log
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType
import com.ralrevio.kotlin_common.KAApp
import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppEventBusSubscriber
import com.ralrevio.kotlin_common.KAppEventType
import com.ralrevio.kotlin_common.KAppInfo
import com.ralrevio.kotlin_common.adapter.KAdapter
import com.ralrevio.kotlin_common.cloud.manager.KCloudBikingProfileSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudConnectedAppSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudDeviceAgreementSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudFitnessAppSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudFitnessProfileSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudLiveTrackManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudPlanSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudProductConfigurationSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudPubSubManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudPublicRouteSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudRouteSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudSavedLocationSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudSegmentSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudSpindownResultSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncEventType
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncState
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncStateChangedEvent
import com.ralrevio.kotlin_common.cloud.manager.KCloudSyncType
import com.ralrevio.kotlin_common.cloud.manager.KCloudUserSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutFileUploadManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutProfileSyncManager
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutSyncManager
import com.ralrevio.kotlin_common.cloud.model.KCloudAuth
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltTableType
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooAppType
import com.ralrevio.kotlin_common.database.KDatabaseCache
import com.ralrevio.kotlin_common.database.entity.KCloudEntityChangeEvent
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.room.KDatabaseManagerRoom
import com.ralrevio.kotlin_common.manager.KCloudAuthManager
import com.ralrevio.kotlin_common.manager.KDeviceIdManager
import com.ralrevio.kotlin_common.manager.KManager
import com.ralrevio.kotlin_common.manager.KRouteManager
import com.ralrevio.kotlin_common.manager.KSensorManager
import com.ralrevio.kotlin_common.platform.file.KAFile
import com.ralrevio.kotlin_common.plugin.KPluginManager
import com.ralrevio.support.cloud.CloudId
import com.ralrevio.support.database.StdDeviceIdManager
import com.ralrevio.support.database.StdFileManager
import com.ralrevio.support.intents.LocalIntentListener
import com.ralrevio.support.kc.adapter.KAndroidCommonAdapter
import com.ralrevio.support.kc.adapter.KCloudProductConfigurationAdapter
import com.ralrevio.support.kc.adapter.KCloudSpindownResultAdapter
import com.ralrevio.support.kc.adapter.KCloudWorkoutFileUploadAdapter
import com.ralrevio.support.kc.kadapter.StdKAnalyticsAdapter
import com.ralrevio.support.kc.kadapter.StdKAppAdapter
import com.ralrevio.support.kc.kadapter.StdKCfgAdapter
import com.ralrevio.support.kc.kadapter.StdKFeaturesAdapter
import com.ralrevio.support.kc.kadapter.StdKLocationAdapter
import com.ralrevio.support.kc.kadapter.StdKPermissionsAdapter
import com.ralrevio.support.kc.kadapter.StdKPlanAdapter
import com.ralrevio.support.kc.kadapter.StdKResourceAdapter
import com.ralrevio.support.kc.kadapter.StdKRouteAdapter
import com.ralrevio.support.kc.kadapter.StdKSensorAdapter
import com.ralrevio.support.kc.kadapter.StdKWorkoutAdapter
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager

/**
 * isBoltApp only selects which KManager set is registered in init; everything else is built the
 * same way for both kinds of app.
 */
class StdKotlinCommonManager(application: Application, isBoltApp: Boolean) : StdManager(application) {

    /**
     * Feeds Android connectivity changes into KApp reachability, but only between onStart and
     * onStop.
     */
    private val mNetworkIntentListener: NetworkIntentListener = NetworkReachabilityListener()

    /**
     * Collects every KApp subscription made in onStart, including the ones the Android-common
     * adapters add, so onStop can unsubscribe them all and empty the list.
     */
    private val mSubscribers: MutableList<KAppEventBusSubscriber> = mutableListOf()

    /**
     * Gets this manager so that it can read cloudAuth again whenever the cloud id changes.
     */
    private val mStdCloudIdManagerListener = CloudIdListener(this)

    private val mStdCloudPubSubManagerListener = CloudPubSubListener()

    /**
     * Android-side adapters that subscribe to KApp and are started and stopped together with this
     * manager; the same three are used for bolt and non-bolt apps.
     */
    private var mAndroidCommonAdapters: List<KAndroidCommonAdapter> = mutableListOf(
        KCloudProductConfigurationAdapter(),
        KCloudSpindownResultAdapter(),
        KCloudWorkoutFileUploadAdapter(),
    )

    /**
     * Builds the non-bolt setup, which registers the full manager list.
     */
    constructor(application: Application) : this(application, false)

    init {
        // The bolt list has 14 managers and the non-bolt list has 25, adding among others pub/sub,
        // user, sensor, plugin, route and live-track managers. Only the bolt list leaves out
        // KCloudPubSubManager, and that absence is the case CloudPubSubListener checks for. Both
        // lists register KDeviceIdManager with an UNKNOWN app type, which onStart replaces.
        val kManagers: List<KManager> = if (isBoltApp) mutableListOf(
            KCloudAuthManager(),
            KCloudConnectedAppSyncManager(),
            KCloudFitnessAppSyncManager(),
            KCloudPlanSyncManager(),
            KCloudWorkoutSyncManager(),
            KCloudRouteSyncManager(),
            KCloudSegmentSyncManager(),
            KCloudWorkoutProfileSyncManager(),
            KDatabaseManagerRoom(),
            KDeviceIdManager(KCruxWahooAppType.UNKNOWN),
            KDatabaseCache(),
            KCloudSpindownResultSyncManager(),
            KCloudSavedLocationSyncManager(),
            KCloudFitnessProfileSyncManager()
        ) else mutableListOf(
            KCloudAuthManager(),
            KCloudBikingProfileSyncManager(),
            KCloudConnectedAppSyncManager(),
            KCloudDeviceAgreementSyncManager(),
            KCloudFitnessAppSyncManager(),
            KCloudPlanSyncManager(),
            KCloudProductConfigurationSyncManager(),
            KCloudPublicRouteSyncManager(),
            KCloudPubSubManager(),
            KCloudRouteSyncManager(),
            KCloudSegmentSyncManager(),
            KCloudUserSyncManager(),
            KCloudWorkoutSyncManager(),
            KCloudWorkoutProfileSyncManager(),
            KCloudWorkoutFileUploadManager(false),
            KDatabaseManagerRoom(),
            KDeviceIdManager(KCruxWahooAppType.UNKNOWN),
            KRouteManager(),
            KSensorManager(),
            KPluginManager(),
            KDatabaseCache(),
            KCloudLiveTrackManager(),
            KCloudSpindownResultSyncManager(),
            KCloudSavedLocationSyncManager(),
            KCloudFitnessProfileSyncManager()
        )

        // Platform adapters through which KApp reaches Android services; the app adapter gets the
        // context, and the resource and permission adapters get the application.
        val adapters: MutableList<KAdapter> = mutableListOf(
            StdKAppAdapter(context),
            StdKLocationAdapter(),
            StdKRouteAdapter(),
            StdKPlanAdapter(),
            StdKWorkoutAdapter(),
            StdKSensorAdapter(),
            StdKResourceAdapter(application),
            StdKCfgAdapter(),
            StdKAnalyticsAdapter(),
            StdKFeaturesAdapter(),
            StdKPermissionsAdapter(application),
        )

        // The host app's version name, its version code as a string, and its debug flag.
        val appInfo = KAppInfo(
            AppEnv.getVersionName(application),
            AppEnv.getVersionCode(application).toString(),
            AppEnv.isDebug(application),
        )

        // Initialisation happens here, before onStart; onStart then reaches the registered objects
        // through KApp.get(), KCloudAuthManager.get() and KDeviceIdManager.get().
        KAApp.init(application, appInfo, kManagers, adapters)
    }

    override fun onStart() {
        Log.v(TAG, "onStart")

        val kApp: KApp = KApp.get()
        // KApp is started first, before any manager is configured or any subscription is made.
        kApp.start()

        val stdFileManager: StdFileManager = StdFileManager.get()

        // Seeds cloud auth once at start, null if no CloudId is current; later changes arrive
        // through CloudIdListener.
        KCloudAuthManager.get().setCloudAuth(cloudAuth)

        val stdDeviceIdManager: StdDeviceIdManager = StdDeviceIdManager.get()
        val kDeviceIdManager: KDeviceIdManager = KDeviceIdManager.get()

        // The app type code from StdDeviceIdManager is mapped to the crux enum, and an
        // unrecognised code falls back to UNKNOWN.
        kDeviceIdManager.setWahooAppType(KCruxWahooAppType.fromCode(stdDeviceIdManager.wahooAppType, KCruxWahooAppType.UNKNOWN))
        kDeviceIdManager.setAppTokenId(stdDeviceIdManager.appTokenIdInt)

        // KCloudLiveTrackManager is registered only in the non-bolt list; when opt() returns null,
        // the live-track folder setup is skipped.
        KCloudLiveTrackManager.opt()?.let { kCloudLiveTrackManager ->
            kCloudLiveTrackManager.localFitDeltaFolder = null
            stdFileManager.getElemntFitDeltasBaseFolder()?.let { elemntFitDeltasBaseFolder ->
                kCloudLiveTrackManager.elemntFitDeltaBaseFolder = KAFile(elemntFitDeltasBaseFolder.path)
            }
        }

        // These listeners start after auth and device ids are set, so their first callbacks find
        // the managers configured.
        mStdCloudIdManagerListener.start(context)
        mStdCloudPubSubManagerListener.start(context)
        mNetworkIntentListener.start(context)

        // Each adapter adds its own KApp subscriptions to mSubscribers, so onStop removes them
        // together with the ones added below.
        for (adapter: KAndroidCommonAdapter in mAndroidCommonAdapters) {
            adapter.subscribeKApp(kApp, mSubscribers)
            adapter.onStart(context)
        }

        // The entity-changed and cache-changed events share one handler, and the boolean tells it
        // which source fired.
        mSubscribers += kApp.subscribe(KAppEventType.CLOUD_ENTITY_CHANGED) { _, attention ->
            onCloudEntityChanged(false, attention)
        }

        mSubscribers += kApp.subscribe(KAppEventType.CLOUD_ENTITY_CACHE_CHANGED) { _, attention ->
            onCloudEntityChanged(true, attention)
        }

        // Only SYNC_STATE_CHANGED sub-events are forwarded; every other cloud-sync sub-type is
        // ignored.
        mSubscribers += kApp.subscribe(KAppEventType.CLOUD_SYNC) { subType, attention ->
            when (subType) {
                KCloudSyncEventType.SYNC_STATE_CHANGED -> onCloudSyncStateChanged(attention)
                else -> {}
            }
        }
    }

    /**
     * KApp is stopped last, after listeners, adapters and subscriptions are torn down, which is
     * the opposite of onStart, where it is started first.
     */
    override fun onStop() {
        Log.v(TAG, "onStop")

        mStdCloudIdManagerListener.stop()
        mStdCloudPubSubManagerListener.stop()
        mNetworkIntentListener.stop()

        for (adapter: KAndroidCommonAdapter in mAndroidCommonAdapters) {
            adapter.onStop()
        }

        for (subscriber in mSubscribers) {
            subscriber.unsubscribe()
        }
        // Clearing lets a later onStart build a new list without unsubscribing old handles a
        // second time.
        mSubscribers.clear()

        KApp.get().stop()
    }

    override fun TAG(): String {
        return TAG
    }

    /**
     * Read again on every access from the current CloudId, so it follows the latest login; null
     * when no CloudId is current.
     */
    val cloudAuth: KCloudAuth?
        get() {
            return CloudId.getCurrent()?.kCloudAuth
        }

    /**
     * Any payload that is not a KCloudEntityChangeEvent is only logged as an error, so it never
     * produces a broadcast.
     */
    private fun onCloudEntityChanged(fromCache: Boolean, event: Any?) {
        if (event is KCloudEntityChangeEvent) {
            val entityChangeEvent: KCloudEntityChangeEvent = event

            Log.v(TAG, "<< onCloudEntityChanged fromCache=$fromCache $entityChangeEvent")

            // These types are only announced from the cache, all others only from the cloud
            val notify = when (entityChangeEvent.entityType) {
                // Example: a SAVED_LOCATION change that arrives from the cache gives notify true,
                // and the same change from the cloud gives false; for any other type, such as a
                // route, it is the reverse.
                KEntityType.WORKOUT_PROFILE,
                KEntityType.FITNESS_PROFILE,
                KEntityType.SAVED_LOCATION -> fromCache

                else -> !fromCache
            }

            if (notify) {
                // Every field of the event is passed on, including a null table type, which
                // notifyEntityChanged then leaves out of the intent.
                Listener.notifyEntityChanged(
                    context,
                    entityChangeEvent.entityType,
                    entityChangeEvent.cruxBoltTableType,
                    entityChangeEvent.id,
                    entityChangeEvent.clId,
                    entityChangeEvent.token,
                    entityChangeEvent.intentTag,
                )
            }
        } else {
            Log.e(TAG, "<< onCloudEntityChanged bad event=$event")
        }
    }

    /**
     * Sync-state payloads become a local broadcast; any other payload is logged as an error and
     * dropped.
     */
    private fun onCloudSyncStateChanged(event: Any?) {
        if (event is KCloudSyncStateChangedEvent) {
            val syncStateChangedEvent: KCloudSyncStateChangedEvent = event

            Log.v(TAG, "<< onCloudSyncEvent $syncStateChangedEvent")

            Listener.notifySyncStateChanged(
                context,
                syncStateChangedEvent.type,
                syncStateChangedEvent.state,
                syncStateChangedEvent.reason
            )
        } else {
            Log.e(TAG, "<< onCloudSyncEvent bad event=$event")
        }
    }

    /**
     * Subclass it and override onEntityChanged and/or onSyncStateChanged. Enums are sent as
     * ordinals and read back by index, so sender and receiver both depend on the order of entries
     * in KEntityType, KCloudSyncType and KCloudSyncState.
     */
    abstract class Listener : LocalIntentListener() {
        companion object {
            /**
             * The prefix keeps these action strings apart from other local broadcast actions.
             */
            private const val PREFIX = "StdKotlinCommonManager."
            private const val ENTITY_CHANGED = PREFIX + "ENTITY_CHANGED"
            private const val SYNC_STATE_CHANGED = PREFIX + "SYNC_STATE_CHANGED"

            /**
             * The tableType extra is written only for a non-null table type; when it is missing,
             * receivers read KCruxBoltTableType.COUNT's code instead. A null token or intentTag is
             * stored as a null extra.
             */
            fun notifyEntityChanged(context: Context, entityType: KEntityType, tableType: KCruxBoltTableType?, dbId: Long, clId: Long, token: String?, intentTag: String?) {
                val intent = Intent(ENTITY_CHANGED)
                tableType?.code?.let { tt ->
                    intent.putExtra("tableType", tt)
                }
                intent.putExtra("dbId", dbId)
                intent.putExtra("clId", clId)
                intent.putExtra("entityType", entityType.ordinal)
                intent.putExtra("intentTag", intentTag)
                intent.putExtra("token", token)
                sendLocalBroadcast(context, intent)
            }

            /**
             * type and state are sent as ordinals and reason is sent unchanged.
             */
            fun notifySyncStateChanged(context: Context, type: KCloudSyncType, state: KCloudSyncState, reason: String) {
                val intent = Intent(SYNC_STATE_CHANGED)
                intent.putExtra("type", type.ordinal)
                intent.putExtra("state", state.ordinal)
                intent.putExtra("reason", reason)
                sendLocalBroadcast(context, intent)
            }
        }

        /**
         * Does nothing by default. tableType is KCruxBoltTableType.COUNT's code when the sender
         * had no table type.
         */
        open fun onEntityChanged(entityType: KEntityType, tableType: Int, dbId: Long, clId: Long, token: String?, intentTag: String?) {
            // override
        }

        /**
         * Example: dbId 5, clId 9 and a null intentTag give "[name][5:9][null]", where name is
         * what CruxBoltTableType.toString returns for tableType.
         */
        protected fun getStr(dbId: Long, clId: Long, tableType: Int, intentTag: String?): String {
            return "[" + CruxBoltTableType.toString(tableType) + "][" + dbId + ":" + clId + "][" + intentTag + "]"
        }

        open fun onSyncStateChanged(type: KCloudSyncType, state: KCloudSyncState, reason: String) {
            // override
        }

        /**
         * Reads back the extras that the notify functions wrote, and the action decides which set
         * to read.
         */
        override fun onReceive(action: String, intent: Intent) {
            if (action == ENTITY_CHANGED) {
                val entityTypeOrdinal: Int = intent.getIntExtra("entityType", -1)
                // A missing tableType defaults to KCruxBoltTableType.COUNT's code.
                val tableType: Int = intent.getIntExtra("tableType", KCruxBoltTableType.COUNT.code)
                val dbId: Long = intent.getLongExtra("dbId", -1)
                val clId: Long = intent.getLongExtra("clId", -1)
                val token: String? = intent.getStringExtra("token")
                val tag: String? = intent.getStringExtra("intentTag")

                // Broadcasts without an entity type, or with a negative dbId or clId, are dropped;
                // for example, an event with clId -1 never reaches onEntityChanged, even though
                // notifyEntityChanged sent it.
                if (entityTypeOrdinal >= 0 && dbId >= 0 && clId >= 0) {
                    // The ordinal is used directly as an index into KEntityType.entries.
                    val entityType = KEntityType.entries[entityTypeOrdinal]
                    onEntityChanged(entityType, tableType, dbId, clId, token, tag)
                }
            } else if (action == SYNC_STATE_CHANGED) {
                val typeOrdinal: Int = intent.getIntExtra("type", -1)
                val stateOrdinal: Int = intent.getIntExtra("state", -1)
                // A missing reason becomes an empty string, because onSyncStateChanged takes a
                // non-null reason.
                val reason: String = intent.getStringExtra("reason") ?: ""

                // Both ordinals must be present, or the broadcast is ignored.
                if (typeOrdinal >= 0 && stateOrdinal >= 0) {
                    val type = KCloudSyncType.values()[typeOrdinal]
                    val state = KCloudSyncState.entries[stateOrdinal]
                    onSyncStateChanged(type, state, reason)
                }
            }
        }

        /**
         * Both actions are always registered, so a subclass that overrides only one callback still
         * receives the other broadcast, which then goes to its empty default.
         */
        override fun populateFilter(filter: IntentFilter) {
            filter.addAction(ENTITY_CHANGED)
            filter.addAction(SYNC_STATE_CHANGED)
        }
    }

    companion object {
        /**
         * Log tag, also returned by TAG().
         */
        const val TAG = "StdKotlinCommonManager"

        /**
         * Get the StdKotlinCommonManager, or null if there is none.
         */
        @JvmStatic
        fun opt(): StdKotlinCommonManager? {
            // Looks up the instance that StdApp registered, or returns null if the app registered
            // none.
            return StdApp.optManager(StdKotlinCommonManager::class.java)
        }
    }
}
