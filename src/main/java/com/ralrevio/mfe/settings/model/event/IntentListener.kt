/*
 * Base for components that listen to in-process broadcasts through LocalBroadcastManager. start
 * stores the context, has the subclass fill an IntentFilter and registers one shared receiver.
 * stop unregisters that receiver and clears the context. Intents that carry an action reach the
 * subclass's onReceive only while a context is held.
 */
package com.ralrevio.mfe.settings.model.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class IntentListener {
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
     * If the filter is null, the elvis return leaves without registering, but the context that
     * start stored stays set.
     */
    fun registerReceiver(filter: IntentFilter?) {
        startContext?.let {
            LocalBroadcastManager.getInstance(it)
                .registerReceiver(mReceiver, filter ?: return)
        }
    }

    fun unregisterReceiver() {
        startContext?.let {
            LocalBroadcastManager.getInstance(it)
                .unregisterReceiver(mReceiver)
        }
    }

    fun start(context: Context) {
        // Further start calls are ignored until stop, so the receiver is registered at most once.
        if (startContext == null) {
            startContext = context
            val filter = IntentFilter()
            populateFilter(filter)
            registerReceiver(filter)
        }
    }

    fun stop() {
        if (startContext != null) {
            unregisterReceiver()
            startContext = null
        }
    }

    fun isRunning() = startContext != null

    /**
     * Intents with an action reach onReceive only while startContext is non-null.
     */
    private fun dispatchOnReceive(action: String, intent: Intent) {
        if (isRunning()) {
            onReceive(action, intent)
        }
    }

    protected abstract fun onReceive(action: String, intent: Intent)

    protected abstract fun populateFilter(filter: IntentFilter)

    companion object {
        @JvmStatic
        protected fun sendLocalBroadcast(context: Context, intent: Intent) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
