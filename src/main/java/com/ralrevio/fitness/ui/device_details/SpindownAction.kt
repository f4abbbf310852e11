/*
 * Chooses which spindown flow to start for the view model's sensor when invoked as a click
 * handler. Sensors that match isKickr20, isKickr22 or isKickr24, or whose product type is
 * WAHOO_KICKR_MOVE, get a custom browser tab. For every other sensor, the view model's spindown
 * state decides among three outcomes: raising a dialog flag, opening the advanced spindown screen,
 * or opening the basic one.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import android.net.Uri

import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.ui.activity.WFSpindownActivity
import com.ralrevio.fitness.ui.activity.WFSpindownAdvancedActivity
import com.ralrevio.fitness.utils.WFIntentLauncher
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdsensors.StdHardwareRevisionHelper

/**
 * The calling composable owns showKickr14UsingSgDialog and is responsible for showing and clearing
 * the dialog; this class only ever sets the flag to true.
 */
internal class SpindownAction(
    private val viewModel: WFSensorViewModel,
    private val context: Context,
    private val activity: ComponentActivity,
    private val showKickr14UsingSgDialog: MutableState<Boolean>,
) : () -> Unit {

    override fun invoke() {
        val sensor = viewModel.sensor
        val productType = sensor.productType
        // Newer trainers get a support article instead of an in-app spindown
        if (StdHardwareRevisionHelper.isKickr20(sensor)
            || StdHardwareRevisionHelper.isKickr22(sensor)
            || StdHardwareRevisionHelper.isKickr24(sensor)
            || productType == ProductType.WAHOO_KICKR_MOVE
        ) {
            WFIntentLauncher.launchCustomChromeTab(
                context,
                Uri.parse("https://support.example/hc/en-us/articles/360015740780")
            )
        } else if (viewModel.spindown.isKickr14usingSG()) {
            showKickr14UsingSgDialog.value = true
        } else if (viewModel.spindown.supportsAdvancedSpindown()) {
            WFSpindownAdvancedActivity.launch(activity, viewModel.sensor)
        } else {
            WFSpindownActivity.launch(activity, viewModel.sensor)
        }
    }
}
