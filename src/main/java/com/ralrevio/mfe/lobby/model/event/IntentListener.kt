/*
 * Wraps a local-broadcast receiver whose lifetime follows start and stop. Start saves the context,
 * asks the subclass to fill an IntentFilter and registers the receiver; stop unregisters it and
 * clears the context. Incoming broadcasts that carry an action reach the subclass's onReceive only
 * while running.
 */
package com.ralrevio.mfe.lobby.model.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager

abstract class IntentListener {

    /**
     * Non-null exactly while started; it doubles as the running flag and as the context used to
     * look up the broadcast manager.
     */
    protected var startContext: Context? = null
        private set

    protected abstract fun populateFilter(intentFilter: IntentFilter)
    protected abstract fun onReceive(action: String, intent: Intent)

    protected val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Intents without an action are dropped here.
            intent.action?.let {
                dispatchOnReceive(it, intent)
            }
        }
    }

    fun registerReceiver(intentFilter: IntentFilter?) {
        startContext?.let {
            LocalBroadcastManager.getInstance(it).apply {
                intentFilter?.let {
                    registerReceiver(mReceiver, it)
                }
            }
        }
    }

    fun unregisterReceiver() {
        startContext?.let {
            LocalBroadcastManager.getInstance(it).apply {
                unregisterReceiver(mReceiver)
            }
        }
    }

    /**
     * A second start while already running is ignored, so the filter is populated and registered
     * only once per run.
     */
    fun start(context: Context) {
        if (startContext == null) {
            startContext = context

            val intentFilter = IntentFilter()
            populateFilter(intentFilter)
            registerReceiver(intentFilter)
        }
    }

    fun stop() {
        if (startContext != null) {
            unregisterReceiver()
            startContext = null
        }
    }

    fun isRunning() : Boolean {
        return (startContext != null)
    }

    /**
     * Drops broadcasts that arrive after stop has cleared the context.
     */
    private fun dispatchOnReceive(action: String, intent: Intent) {
        if (isRunning()) {
            onReceive(action, intent)
        }
    }

    companion object {
        @JvmStatic
        protected fun sendLocalBroadcast(context: Context, intent: Intent) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }
}
