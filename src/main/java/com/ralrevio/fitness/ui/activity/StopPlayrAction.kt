/*
 * Stops the current Playr listener, then tells StdSessionManager to deregister the imminent entry
 * keyed by the "WFPlayrActivity" string.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.MutableState
import com.ralrevio.playr.model.event.PlayrListener
import com.ralrevio.support.stdworkout.StdSessionManager

class StopPlayrAction(
    private val playrListener: MutableState<PlayrListener>,
) {
    operator fun invoke() {
        playrListener.value.stop()
        StdSessionManager.get().deregisterImminent("WFPlayrActivity")
    }
}
