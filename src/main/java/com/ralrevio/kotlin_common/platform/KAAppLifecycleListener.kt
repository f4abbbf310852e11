/*
 * Tracks whether the whole process is in the foreground or the background. It attaches a
 * DefaultLifecycleObserver to ProcessLifecycleOwner, which writes the inherited appState on each
 * start and stop event. appState only changes after startListening has run, and stopListening
 * detaches the same observer instance.
 */
package com.ralrevio.kotlin_common.platform

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

import com.ralrevio.kotlin_common.KApplicationState
import com.ralrevio.kotlin_common.utils.KLog

class KAAppLifecycleListener: KAppLifecycleListener() {

    /**
     * Held in one field so that removeObserver receives the exact instance that addObserver
     * registered.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {

        override fun onStart(owner : LifecycleOwner) {
            KLog.v("KAppLifecycleListener", "<< DefaultLifecycleObserver onStart app entered foreground")
            appState = KApplicationState.FOREGROUNDED
        }

        override fun onStop(owner: LifecycleOwner) {
            KLog.v("KAppLifecycleListener", "<< DefaultLifecycleObserver onStop app entered background")
            appState = KApplicationState.BACKGROUNDED
        }
    }

    override fun startListening() {
        // Failures are logged and swallowed, so appState simply keeps its previous value.
        try {
            ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        } catch (e: Exception) {
            KLog.e("KAppLifecycleListener", "startListening $e")
            e.printStackTrace()
        }
    }

    override fun stopListening() {
        try {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        } catch (e: Exception) {
            KLog.e("KAppLifecycleListener", "stopListening $e")
            e.printStackTrace()
        }
    }
}
