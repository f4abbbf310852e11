/*
 * Holds two warning banners, one for low battery and one for active remote diagnostics, as
 * composable lambdas built once and reused. Both take AnimatedVisibilityScope as receiver, so they
 * can only be invoked inside such a scope, for example as AnimatedVisibility content that decides
 * when each banner enters or leaves. Each draws a full-width WFStatusView in WARNING style with
 * the theme's vertical padding above and below, and reads its strings at composition.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFStatusView
import com.ralrevio.compose.ui.WFStatusViewStyle
import com.ralrevio.fitness.R

internal object `ComposableSingletons$WFDeviceDetailsHealthCheckViewKt` {
    /**
     * The body never uses the receiver; it only fixes the lambda's type to match
     * animated-visibility content.
     */
    internal var lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = composableLambdaInstance(1466479795, false,
        @Composable fun AnimatedVisibilityScope.() {
            WFStatusView(
                modifier = Modifier.fillMaxWidth().padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPadding
                ),
                style = WFStatusViewStyle.WARNING,
                icon = R.drawable.ic_warning_outline,
                title = stringResource(R.string.pp_sensor_details_healthcheck_lowbattery_title),
                detail = stringResource(R.string.pp_sensor_details_healthcheck_lowbattery)
            )
        }) as @Composable AnimatedVisibilityScope.() -> Unit

    internal var lambda_2: @Composable AnimatedVisibilityScope.() -> Unit = composableLambdaInstance(-1319123205, false,
        @Composable fun AnimatedVisibilityScope.() {
            // This has the same layout as the battery banner; only the icon and the two strings
            // differ, so any padding or style change has to be made in both.
            WFStatusView(
                modifier = Modifier.fillMaxWidth().padding(
                    top = WahooTheme.dimens.verticalPadding,
                    bottom = WahooTheme.dimens.verticalPadding
                ),
                style = WFStatusViewStyle.WARNING,
                icon = R.drawable.ic_signal,
                title = stringResource(R.string.Remote_diagnostics_is_currently_enabled),
                detail = stringResource(R.string.For_troubleshooting_purposes_we_are_currently_capturing_some_data)
            )
        }) as @Composable AnimatedVisibilityScope.() -> Unit
}
