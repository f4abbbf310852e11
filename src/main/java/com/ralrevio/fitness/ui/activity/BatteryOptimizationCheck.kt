/*
 * Asks the user to exempt the app from battery optimization when
 * StdPermissionChecker.hasDozePermissions returns false. It tries the system request dialog first
 * and otherwise falls back to an in-app prompt. The fallback does not open any screen itself; it
 * only flips the shared isShowingBatteryOptimizationPrompt state, so whatever reads that state
 * must render the prompt.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.compose.runtime.MutableState
import com.ralrevio.common.android.AppEnv
import com.ralrevio.support.managers.StdPermissionChecker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BatteryOptimizationCheck(
    private val context: Context,
    private val activity: WFPlayrActivity,
    private val scope: CoroutineScope,
    private val isShowingBatteryOptimizationPrompt: MutableState<Boolean>,
) {
    operator fun invoke() {
        if (!StdPermissionChecker.hasDozePermissions(context)) {
            // Check whether the request ignore battery optimizations app is available
            val packageURI = Uri.parse("package:" + activity.activity.packageName)
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).apply {
                data = packageURI
            }
            if (AppEnv.isActivityAvailable(activity, intent)) {
                activity.startActivity(intent)
            } else {
                // Check if the battery optimization settings screen is available
                val settingsIntent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                // When neither screen resolves, nothing is shown and the call returns quietly.
                if (AppEnv.isActivityAvailable(activity, settingsIntent)) {
                    // Show the in-app prompt after a 1 second delay
                    scope.launch {
                        // launch returns at once, so invoke() does not wait the 1000 ms, and the
                        // flag is never set if the scope is cancelled during the delay.
                        delay(1000L)
                        isShowingBatteryOptimizationPrompt.value = true
                    }
                }
            }
        }
    }
}
