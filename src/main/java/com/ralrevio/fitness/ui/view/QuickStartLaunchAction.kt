/*
 * Launches the quick start activity for the linked sensor when the link data permits it. It picks
 * one of two activity result launchers by the sensor's product type. Both launches pass the sensor
 * id and the same slide-up enter and exit animations, built from the context.
 */
package com.ralrevio.fitness.ui.view

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.core.app.ActivityOptionsCompat
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.activity.WFQuickStartActivity
import com.ralrevio.fitness.ui.activity.WFQuickStartElemntActivity
import com.ralrevio.fitness.utils.universal_link.WFUniversalLinkDataQuickStart

/**
 * Start quick start screen when allowed.
 */
internal class QuickStartLaunchAction(
    private val data: WFUniversalLinkDataQuickStart,
    private val quickStartElemntLauncher: ManagedActivityResultLauncher<Int, WFQuickStartElemntActivity.Companion.Result>,
    private val context: Context,
    private val quickStartLauncher: ManagedActivityResultLauncher<WFQuickStartActivity.Companion.LaunchParams, WFQuickStartActivity.Companion.Result>,
) : () -> Unit {
    override fun invoke() {
        // When canLaunchQuickStart is false, invoking this action has no effect.
        if (data.canLaunchQuickStart) {
            // Sensors whose product type isElemnt use a separate activity that takes the
            // bare sensor id. Other sensors wrap the id in LaunchParams.
            if (data.sensor.productType.isElemnt) {
                // The result comes back through the callback registered with this launcher, typed
                // as WFQuickStartElemntActivity's Result.
                quickStartElemntLauncher.launch(
                    data.sensor.sensorId,
                    ActivityOptionsCompat.makeCustomAnimation(
                        context,
                        R.anim.slide_bottom_to_top_in,
                        R.anim.slide_bottom_to_top_out
                    )
                )
            } else {
                // The id is wrapped because this launcher's input type is LaunchParams rather than
                // a bare Int.
                quickStartLauncher.launch(
                    WFQuickStartActivity.Companion.LaunchParams(data.sensor.sensorId),
                    ActivityOptionsCompat.makeCustomAnimation(
                        context,
                        R.anim.slide_bottom_to_top_in,
                        R.anim.slide_bottom_to_top_out
                    )
                )
            }
        }
    }
}
