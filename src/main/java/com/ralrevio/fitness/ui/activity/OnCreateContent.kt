/*
 * Wraps the activity's ContentView as a no-argument composable, binding the search configuration
 * captured at construction.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.Composable
import com.ralrevio.fitness.viewmodel.WFDeviceSearchCfg

internal class OnCreateContent(
    private val activity: WFAddDeviceActivity,
    private val cfg: WFDeviceSearchCfg
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        activity.ContentView(cfg)
    }
}
