/*
 * Turns the Headwind sensor's current fan mode into a display label written to the caller's
 * holder. Without a sensor or a StdHeadwindProcessor, the holder is left unchanged. A null mode is
 * treated as POWER_OFF. Any mode not matched explicitly also shows OFF.
 */
package com.ralrevio.fitness.manager

import com.ralrevio.connector.capabilities.Headwind
import com.ralrevio.fitness.R
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor
import kotlin.jvm.internal.Ref
import java.util.Locale

class HeadwindRefresh(
        private val headwind : WFWorkoutProfileDataSource.Headwind,
        private val localInstantValue : Ref.ObjectRef<String?>) {

    fun run() {
        headwind.sensor?.let {
            it.getProcessor(StdHeadwindProcessor::class.java)?.let { processor ->
                localInstantValue.element = when (processor.mode ?: Headwind.HeadwindMode.POWER_OFF) {
                    Headwind.HeadwindMode.POWER_OFF -> {
                        StdApp.getContext().getString(R.string.OFF)
                    }
                    Headwind.HeadwindMode.HEARTRATE -> {
                        StdApp.getContext().getString(R.string.HR)
                    }
                    Headwind.HeadwindMode.SPEED -> {
                        StdApp.getContext().getString(R.string.SPEED)
                    }
                    Headwind.HeadwindMode.DIRECT -> {
                        // The Manual label is upper-cased with the default locale so it matches
                        // the all-caps labels of the other modes.
                        StdApp.getContext().getString(R.string.Manual).uppercase(Locale.getDefault())
                    }
                    else -> {
                        StdApp.getContext().getString(R.string.OFF)
                    }
                }
            }
        }
    }
}
