/*
 * Holds fixed help, setup guide, workouts, LED tutorial and indoor cycling menu rows, each built
 * once as a stored composable lambda and drawn through WFIconTitleDetailItem with a chevron.
 * Callers invoke a field as content. Titles go through stringResource at composition, so they
 * follow the current configuration. The rows share no state and need no call order.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.fitness.R
import com.ralrevio.support.resources.ApiResources

internal object ComposableSingletonsWFDeviceDetailsConfigureViewKt {
    /**
     * composableLambdaInstance wraps the block once under an integer key that identifies its
     * group. The cast exposes the result as a plain composable function type, so callers can pass
     * it as slot content.
     */
    internal var lambda_1: @Composable () -> Unit = composableLambdaInstance(-675061329, false, @Composable {
        WFIconTitleDetailItem(
            icon = R.drawable.ic_question_outline,
            title = stringResource(R.string.Product_help),
            showChevron = true
        )
    }) as @Composable () -> Unit

    internal var lambda_2: @Composable () -> Unit = composableLambdaInstance(683216945, false, @Composable {
        WFIconTitleDetailItem(
            icon = R.drawable.ic_setup,
            title = stringResource(R.string.Set_up_guide),
            showChevron = true
        )
    }) as @Composable () -> Unit

    internal var lambda_3: @Composable () -> Unit = composableLambdaInstance(-1033270395, false, @Composable {
        WFIconTitleDetailItem(
            icon = R.drawable.ic_info_outline,
            title = stringResource(R.string.Device_free_workouts),
            showChevron = true
        )
    }) as @Composable () -> Unit

    internal var lambda_4: @Composable () -> Unit = composableLambdaInstance(248630570, false, @Composable {
        WFIconTitleDetailItem(
            icon = R.drawable.ic_leds,
            title = stringResource(R.string.Settings_tickr_LED_Tutorial),
            showChevron = true
        )
    }) as @Composable () -> Unit

    /**
     * Unlike the other rows, this icon comes from ApiResources by workout type rather than from a
     * drawable in this module's R.
     */
    internal var lambda_5: @Composable () -> Unit = composableLambdaInstance(1307859708, false, @Composable {
        WFIconTitleDetailItem(
            // Workout type 12 is indoor cycling
            icon = ApiResources.getProfileIconResourceForWorkoutType(12),
            title = stringResource(R.string.workout_type_cycling_indoor_sentence_cased),
            showChevron = true
        )
    }) as @Composable () -> Unit
}
