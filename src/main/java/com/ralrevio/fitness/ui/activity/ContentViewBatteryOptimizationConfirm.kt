/*
 * A no-argument callback that hides the battery optimization prompt and then opens the system
 * battery optimization settings screen from the given activity.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Intent
import android.provider.Settings

import androidx.compose.runtime.MutableState

import com.ralrevio.common.log.Log

internal class ContentViewBatteryOptimizationConfirm(
    private val activity: WFPlayrActivity,
    private val isShowingBatteryOptimizationPrompt: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        isShowingBatteryOptimizationPrompt.value = false
        // Failures to start the settings screen, such as no activity handling the intent, are
        // logged and swallowed; the prompt stays closed.
        try {
            activity.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
        } catch (e: Exception) {
            Log.e("WFPlayrActivity", "BatteryOptimization", "onConfirmation Exception", e)
            e.printStackTrace()
        }
    }
}
