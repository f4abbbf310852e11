/*
 * Base class for components that listen for local broadcasts while started. start stores the
 * context once, lets the subclass fill the filter and registers the shared receiver. stop
 * unregisters that receiver and clears the context. A broadcast reaches the subclass's onReceive
 * only if it has an action and the listener is running.
 */
package com.ralrevio.playr.model.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kotlin.jvm.JvmStatic

/**
 * IntentListener is responsible for Intent management
 */
abstract class IntentListener {
    protected abstract fun onReceive(
        action: String,
        intent: Intent
    )

    protected abstract fun populateFilter(filter: IntentFilter)

    /**
     * Non-null exactly while running; start assigns it only when unset, so a second start call is
     * ignored.
     */
    protected var startContext: Context? = null
        private set

    protected val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action != null) {
                dispatchOnReceive(action, intent)
            }
        }
    }

    /**
     * Does nothing before start, since the manager is looked up through the stored context, and
     * does nothing when the filter is null.
     */
    fun registerReceiver(filter: IntentFilter?) {
        startContext?.let {
            val manager: LocalBroadcastManager = LocalBroadcastManager.getInstance(it)
            if (filter != null) {
                manager.registerReceiver(
                    mReceiver,
                    filter
                )
            }
        }
    }

    fun unregisterReceiver() {
        startContext?.let {
            val manager: LocalBroadcastManager = LocalBroadcastManager.getInstance(it)
            manager.unregisterReceiver(mReceiver)
        }
    }

    /**
     * The context is assigned before registering because registerReceiver reads startContext.
     */
    fun start(context: Context) {
        if (startContext == null) {
            startContext = context
            val filter: IntentFilter = IntentFilter()
            populateFilter(filter)
            registerReceiver(filter)
        }
    }

    fun stop() {
        if (startContext != null) {
            unregisterReceiver()
            // Cleared only after unregistering, because unregisterReceiver needs the context to
            // reach the manager.
            startContext = null
        }
    }

    val isRunning: Boolean
        get() = startContext != null

    private fun dispatchOnReceive(
        action: String,
        intent: Intent
    ) {
        // Drops broadcasts that arrive while no context is stored.
        if (isRunning) {
            onReceive(action, intent)
        }
    }

    companion object {
        /**
         * Send a local broadcast
         */
        @JvmStatic
        protected fun sendLocalBroadcast(
            context: Context,
            intent: Intent
        ) {
            val manager: LocalBroadcastManager = LocalBroadcastManager.getInstance(context)
            manager.sendBroadcast(intent)
        }
    }
}
