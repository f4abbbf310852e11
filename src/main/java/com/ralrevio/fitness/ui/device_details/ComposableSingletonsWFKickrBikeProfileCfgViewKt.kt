/*
 * Stores fixed pieces of composable content as shared lambda values: a snackbar host, a Cancel
 * label and close icon for row slots, tinted info icons, two images and three title and detail
 * list items. Each value is created once, when the object is first used, and then reused by every
 * caller. None of them captures outside variables. Varying data reaches them only through their
 * parameters or through theme and resource reads made while composing.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R

internal object ComposableSingletonsWFKickrBikeProfileCfgViewKt {
    /**
     * Same snackbar host wrapper as the other device detail views. Because the state comes from
     * the caller, one instance serves any screen.
     */
    internal val `lambda-1` : @Composable (SnackbarHostState) -> Unit = { it: SnackbarHostState ->
        WFSnackBarHost(
            hostState = it,
        )
    }

    /**
     * The RowScope receiver fits content slots that take a row lambda, such as a Material
     * button's. It shows only the Cancel text with default styling.
     */
    internal val `lambda-2` : @Composable RowScope.() -> Unit = {
        WFText(
            text = stringResource(R.string.Cancel),
        )
    }

    /**
     * lambda-3, lambda-4 and lambda-5 share the same size, drawable and info tint. They differ
     * only in the content description, which is what screen readers announce.
     */
    internal val `lambda-3` : @Composable () -> Unit = {
        Image(
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            contentDescription = stringResource(R.string.bike_settings_Shifting_card_title),
            painter = painterResource(R.drawable.ic_info_outline),
            colorFilter = ColorFilter.tint(WahooTheme.colors.infoMain),
        )
    }

    internal val `lambda-4` : @Composable () -> Unit = {
        Image(
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            contentDescription = stringResource(R.string.bike_config_shifting_braking_alert_title),
            painter = painterResource(R.drawable.ic_info_outline),
            colorFilter = ColorFilter.tint(WahooTheme.colors.infoMain),
        )
    }

    /**
     * Sized to a fixed 18 dp instead of the theme icon size, and tinted with the primary text
     * color. The Cancel string serves as its accessibility label.
     */
    internal val `lambda-9`: @Composable RowScope.() -> Unit = {
        Icon(
            modifier = Modifier.size(18.dp),
            painter = painterResource(id = R.drawable.ic_close),
            contentDescription = stringResource(id = R.string.Cancel),
            tint = WahooTheme.colors.textPrimary
        )
    }

    /**
     * A null contentDescription marks the image as decorative, so accessibility services skip it.
     * lambda-11 treats the logo the same way.
     */
    internal val `lambda-10`: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.onboarding_kickr_training_icon),
            contentDescription = null
        )
    }

    internal val `lambda-11`: @Composable () -> Unit = {
        Image(
            painter = painterResource(id = R.drawable.logo_kickr),
            contentDescription = null
        )
    }

    internal val `lambda-5`: @Composable () -> Unit = {
        Image(
            modifier = Modifier.size(WahooTheme.dimens.iconSize),
            painter = painterResource(id = R.drawable.ic_info_outline),
            contentDescription = stringResource(id = R.string.bike_settings_Chainring_card_title),
            colorFilter = ColorFilter.tint(WahooTheme.colors.infoMain)
        )
    }

    /** Passes no icon, unlike the two wizard items below. */
    internal val `lambda-6`: @Composable () -> Unit = {
        WFIconTitleDetailItem(
            title = stringResource(id = R.string.Your_fit),
            detail = stringResource(id = R.string.View_or_edit_your_fit)
        )
    }

    /**
     * Shows the wizard icon and a title, but no detail line.
     */
    internal val `lambda-7`: @Composable () -> Unit = {
        WFIconTitleDetailItem(
            icon = R.drawable.ic_wizard,
            title = stringResource(id = R.string.bike_settings_Fit_Redo)
        )
    }

    /**
     * Of the three list items, this is the only one with both an icon and a detail line.
     */
    internal val `lambda-8`: @Composable () -> Unit = {
        WFIconTitleDetailItem(
            icon = R.drawable.ic_wizard,
            title = stringResource(id = R.string.bike_onboarding_setup_fit_wizard_start),
            detail = stringResource(id = R.string.bike_settings_Fit_desc_no_fit)
        )
    }
}
