/*
 * Holds one process-wide app object that owns the registered managers and adapters, a poller, an
 * event bus and a lifecycle listener. start sets these up in a fixed order, and stop tears them
 * down. Each poll is published to the bus and then forwarded to every manager on the main
 * dispatcher. Imported files are routed by their FIT type to the matching manager. Platform
 * subclasses supply files, preferences and UUIDs.
 */
package com.ralrevio.kotlin_common

import com.ralrevio.kotlin_common.adapter.KAdapter
import com.ralrevio.kotlin_common.adapter.KAnalyticsAdapter
import com.ralrevio.kotlin_common.adapter.KRouteAdapter
import com.ralrevio.kotlin_common.cloud.manager.KCloudWorkoutFileUploadManager
import com.ralrevio.kotlin_common.cloud.request.net.KNetworkReachabilityStatus
import com.ralrevio.kotlin_common.crux.gen.KFitFile
import com.ralrevio.kotlin_common.database.KDatabaseCache
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.datatypes.KFileImportResult
import com.ralrevio.kotlin_common.datatypes.KFileImportResultStatus
import com.ralrevio.kotlin_common.manager.KManager
import com.ralrevio.kotlin_common.manager.KRouteManager
import com.ralrevio.kotlin_common.platform.KAppContext
import com.ralrevio.kotlin_common.platform.KAppLifecycleListener
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.platform.KPrefs
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.platform.getAppLifecycleListener
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KPoller
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.reflect.KClass
import kotlin.reflect.cast

abstract class KApp(
    val appContext: KAppContext,
    val appInfo: KAppInfo,
    private val managers: List<KManager> = listOf(),
    private val adapters: List<KAdapter> = listOf()
) {
    companion object {
        /**
         * Set by init and read by get; nothing here clears it, so the most recent init wins.
         */
        private var instance: KApp? = null

        internal fun init(app: KApp): KApp {
            instance = app
            return app
        }

        fun get(): KApp = instance ?: throw IllegalStateException("Forgot to call KAApp.init() or KIApp.init()")

        /**
         * Logs the message, prints the stack trace and reports the error through KAnalyticsAdapter
         * with no extra data.
         */
        fun notifyError(tag: String, function: String, error: Throwable) {
            KLog.e(tag, function, error.message)
            error.printStackTrace()
            KAnalyticsAdapter.get().trackError(error, null)
        }
    }

    //
    //  Members and internals
    //

    private val lock = object : KMustLock() {
        // Named preference objects are cached so that each name maps to one KPrefs; the map is
        // read and written only inside lock.lock in getPrefs.
        val prefsMap = HashMap<String, KPrefs>()
    }

    private val appLifecycleListener = getAppLifecycleListener()
    private val eventBus = KAppEventBus()

    /**
     * The interval argument is 1000, and the count the poller passes is forwarded to onPoll as
     * pollCountSec.
     */
    private val poller = KPoller(1000) {
        onPoll(it)
    }

    val kVersion: String
        get() = "1.4.7"

    val applicationDataProtectionState: KApplicationProtectedDataState
        get() = appLifecycleListener.appProtectedDataState

    val applicationState: KApplicationState
        get() = appLifecycleListener.appState

    //
    // Interface
    //

    fun start() {
        appLifecycleListener.startListening()

        poller.start()

        // The database manager and the cache are started first so they are ready for the others;
        // the loop below then calls start on them a second time along with every other manager.
        managers.find { it is KDatabaseManager }?.start()
        managers.find { it is KDatabaseCache }?.start()

        managers.forEach { it.start() }
        // onAllStarted runs only after every manager has been started, so managers can rely on
        // each other at that point.
        managers.forEach { it.onAllStarted() }
    }

    fun stop() {
        appLifecycleListener.stopListening()

        poller.stop()

        // Subscriptions are released before the managers are stopped.
        eventBus.release()

        managers.forEach { it.stop() }
    }

    private suspend fun onPoll(pollCountSec: Long) {
        // Subscribers are notified on whatever context the poller runs in; only the manager
        // callbacks are switched to Dispatchers.Main.
        notifySubscribers(KAppEventType.POLL, 0, pollCountSec)

        // Call these from the Main Thread
        withContext(Dispatchers.Main) {
            managers.forEach { it.onPoll(pollCountSec) }
        }
    }

    /**
     * Returns the cached KPrefs for the name, creating it with createPrefs under the lock on the
     * first request. For example, two calls with the same name return the same object, and
     * createPrefs runs once.
     */
    fun getPrefs(name: String): KPrefs {
        var prefs: KPrefs? = null
        lock.lock {
            prefs = lock.prefsMap[name]
            if (prefs == null) {
                prefs = createPrefs(name)
                lock.prefsMap[name] = prefs!!
            }
        }
        return prefs!!
    }

    /**
     * Returns the first registered manager that is an instance of clazz, so subclasses match too,
     * or null if none is registered.
     */
    fun <T : KManager> getManager(clazz: KClass<T>): T? =
        managers.find { clazz.isInstance(it) }?.let { clazz.cast(it) }

    fun <T : KAdapter> getAdapter(clazz: KClass<T>): T? =
        adapters.find { clazz.isInstance(it) }?.let { clazz.cast(it) }

    fun notifySubscribers(appEventType: KAppEventType, appEventSubType: Any = 0, eventObject: Any? = null) =
        eventBus.publish(appEventType, appEventSubType, eventObject)

    fun subscribe(appEventType: KAppEventType, block: (appEventSubType: Any, eventObject: Any?) -> Unit) =
        eventBus.subscribe(appEventType, block)

    fun subscribe(subscriber: KAppEventBusSubscriber): KApp {
        eventBus.subscribe(subscriber)
        return this
    }

    fun unsubscribe(subscriber: KAppEventBusSubscriber): KApp {
        eventBus.unsubscribe(subscriber)
        return this
    }

    suspend fun importFile(filePath: String) = importFile(fileManager.initFile(filePath))

    /**
     * The route adapter classifies the file. A missing manager yields MISSING_ADAPTER and any
     * other type yields NOT_SUPPORTED, with the detected type kept in the result.
     */
    suspend fun importFile(file: KFile): KFileImportResult {
        val fileType = KRouteAdapter.get().getFileType(file)
        KLog.v("KApp", "importFile", fileType)

        return when (fileType) {

            KFitFile.COURSE -> getManager(KRouteManager::class)?.importRoute(file)
                ?: run {
                    KLog.e("KApp", "importFile", "KRoutesManager not registered")
                    KFileImportResult(KFileImportResultStatus.MISSING_ADAPTER, fileType)
                }

            KFitFile.ACTIVITY -> getManager(KCloudWorkoutFileUploadManager::class)?.importActivity(file)
                ?: run {
                    KLog.e("KApp", "importFile", "KCloudWorkoutFileUploadManager not registered")
                    KFileImportResult(KFileImportResultStatus.MISSING_ADAPTER, fileType)
                }

            else -> {
                KLog.e("KApp", "importFile", "Unknown file type")
                KFileImportResult(KFileImportResultStatus.NOT_SUPPORTED, fileType)
            }
        }
    }

    fun onNetworkReachabilityStatusChanged(status: KNetworkReachabilityStatus) {
        managers.forEach { it.onNetworkReachabilityStatusChanged(status) }
    }

    fun setLogLevel(logLevel: KLog.KLogLevel) {
        KLog.logLevel = logLevel
    }

    //
    // Abstract
    //

    abstract val fileManager: KFileManager

    /**
     * getPrefs calls this under its lock, once per name.
     */
    protected abstract fun createPrefs(name: String): KPrefs

    abstract fun createUuid(): String
}
