/*
 * Shows one full-width switch, tagged "keepMeUpdated" for UI tests, whose checked state mirrors
 * the caller's keepMeUpdated state and whose changes flow back into that same state through a
 * KeepMeUpdatedToggle.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFTitleSwitchItem
import com.ralrevio.fitness.R

@Composable
internal fun KeepMeUpdatedSection(
    keepMeUpdated: MutableState<Boolean>
) {
    // The toggle is built inside remember with no keys, so one instance is kept across
    // recompositions. It keeps the state object captured at first composition, and a different
    // MutableState passed later would not be written.
    WFTitleSwitchItem(
        modifier = Modifier
            .fillMaxWidth()
            .testTag("keepMeUpdated"),
        title = stringResource(id = R.string.Keep_me_updated_about_products_promotions_training_resources_opt_out),
        contentPadding = PaddingValues(
            WahooTheme.dimens.horizontalPadding,
            WahooTheme.dimens.verticalPadding,
            WahooTheme.dimens.horizontalPadding,
            WahooTheme.dimens.verticalPadding
        ),
        checked = keepMeUpdated.value,
        onCheckedChange = remember { KeepMeUpdatedToggle(keepMeUpdated) }
    )
}
