/*
 * Sets the trainer tile's status text and whether any supported trainer sensor exists. Without a
 * sensor, the text holder is left unchanged. A disconnected sensor shows OFF. A connected one
 * shows either its control mode or plain ON, depending on displayMode.
 */
package com.ralrevio.fitness.manager

import com.ralrevio.fitness.R
import com.ralrevio.support.kickr.StdKickrManager
import com.ralrevio.support.managers.StdApp
import kotlin.jvm.internal.Ref

class TrainerRefresh(
        private val trainer : WFWorkoutProfileDataSource.Trainer,
        private val localHasSupportedSensors : Ref.BooleanRef,
        private val localInstantValue : Ref.ObjectRef<String?>) {

    fun run() {
        trainer.sensor?.let {
            localInstantValue.element = if (it.isConnected) {
                if (trainer.displayMode) {
                    // Trainer control mode codes
                    when (StdKickrManager.get().getMode()) {
                        0 -> StdApp.getContext().getString(R.string.Passive)
                        1 -> StdApp.getContext().getString(R.string.Standard)
                        2 -> StdApp.getContext().getString(R.string.ERG)
                        3 -> StdApp.getContext().getString(R.string.route)
                        4 -> StdApp.getContext().getString(R.string.Resistance)
                        5 -> StdApp.getContext().getString(R.string.Plan)
                        6 -> StdApp.getContext().getString(R.string.SIM)
                        else -> StdApp.getContext().getString(R.string.OFF)
                    }
                } else {
                    StdApp.getContext().getString(R.string.ON)
                }
            } else {
                StdApp.getContext().getString(R.string.OFF)
            }
        }

        // This check runs even when there is no sensor, so the support flag is always refreshed.
        localHasSupportedSensors.element = WFWorkoutProfileDataSourceManager.get().findSupportedTrainerSensors(trainer.isInPlayr).isEmpty().not()
    }
}
