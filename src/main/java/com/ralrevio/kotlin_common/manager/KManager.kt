package com.ralrevio.kotlin_common.manager

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.KAppInfo
import com.ralrevio.kotlin_common.cloud.request.net.KNetworkReachabilityStatus

/**
 * Base class for all kotlin manager's.
 */
abstract class KManager {
    /**
     * Is the manager started?
     */
    private var started = false

    /**
     * This method is called by [start] when the manager is not yet started.
     *
     * NOTE: Derived classes must allocate associated resources and register listeners in this method.
     */
    abstract fun onStart()

    /**
     * This method is called by [stop] when the manager is started.
     *
     * NOTE: Derived classes must free associated resources and unregister listeners in this method.
     */
    abstract fun onStop()

    /**
     * This is looked up through KApp on each access and is not cached.
     */
    protected val appInfo: KAppInfo
        get() = KApp.get().appInfo

    /**
     * Derived classes should override this method to execute periodical tasks.
     */
    open fun onPoll(pollCountSec: Long) {}

    /**
     * Called once all Managers have been started.
     */
    open fun onAllStarted() {}

    /**
     * Called with the network reachability status.
     */
    open fun onNetworkReachabilityStatusChanged(status: KNetworkReachabilityStatus) {}

    /**
     * Start the manager if required.
     */
    fun start() {
        if (!started) {
            // started is set only after onStart returns. If onStart throws, the manager stays
            // unstarted and the next start() runs onStart again. Calls while started do nothing.
            onStart()
            started = true
        }
    }

    /**
     * Stop the manager if required.
     */
    fun stop() {
        if (started) {
            // started is cleared only after onStop returns. If onStop throws, the next stop() runs
            // onStop again.
            onStop()
            started = false
        }
    }

    /**
     * @return the TAG to be used within logging statements.
     */
    abstract fun TAG(): String
}
