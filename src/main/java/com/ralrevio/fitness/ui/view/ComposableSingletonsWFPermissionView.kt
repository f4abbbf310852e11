/*
 * Holds one composable lambda that shows centred text saying fine location permission is required,
 * padded from above by the theme's vertical padding.
 */
package com.ralrevio.fitness.ui.view

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText

internal object `ComposableSingletons$WFPermissionViewKt` {
    /**
     * Running in AnimatedVisibilityScope ties this text to the surrounding visibility animation,
     * and its string comes from the compose module's R rather than the fitness one.
     */
    internal val lambda_1: @Composable AnimatedVisibilityScope.() -> Unit = {
        WFText(
            modifier = Modifier.padding(
                top = WahooTheme.dimens.verticalPadding
            ),
            text = stringResource(
                R.string.FINE_Location_Permissions_required_BT_desc_long
            ),
            textAlign = TextAlign.Center
        )
    }
}
