/*
 * Draws one row with a chevron and the localized privacy policy title in the theme's info color,
 * the same layout as the CA privacy row.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.fitness.R

@Composable
fun WFSignUpViewPrivacyPolicy() {
    WFIconTitleDetailItem(
        title = stringResource(R.string.Privacy_Policy),
        titleColor = WahooTheme.colors.infoMain,
        showChevron = true,
    )
}
