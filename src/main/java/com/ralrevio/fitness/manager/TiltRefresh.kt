/*
 * Reads a connected trainer's tilt and tilt mode into the caller's holders. A missing or
 * disconnected sensor leaves both holders as they were.
 */
package com.ralrevio.fitness.manager

import com.ralrevio.connector.capabilities.KickrAdvanced.TiltMode
import com.ralrevio.wsm.manager.WFWorkoutSessionManager
import kotlin.jvm.internal.Ref

class TiltRefresh(
        private val tilt : WFWorkoutProfileDataSource.Tilt,
        private val localInstantValue : Ref.ObjectRef<String?>,
        private val localTiltMode : Ref.ObjectRef<TiltMode>) {

    fun run() {
        tilt.sensor?.let {
            if (it.isConnected) {
                localInstantValue.element = String.format("%.1f", WFWorkoutSessionManager.get().getAdvancedTrainerTilt(it.sensorId))
                // An unrecognised mode code maps to UNKNOWN instead of leaving null.
                localTiltMode.element = TiltMode.fromCode(WFWorkoutSessionManager.get().getAdvancedTrainerTiltMode(it.sensorId)) ?: TiltMode.UNKNOWN
            }
        }
    }
}
