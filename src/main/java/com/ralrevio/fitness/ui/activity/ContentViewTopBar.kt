/*
 * Wraps the activity's TopBar as a no-argument composable for the Scaffold's topBar slot.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.runtime.Composable

internal class ContentViewTopBar(
    private val activity: WFAddDeviceActivity
) : @Composable () -> Unit {

    @Composable
    override fun invoke() = activity.TopBar()
}
