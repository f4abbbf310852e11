/*
 * Draws one row with a chevron and the localized terms of service title in the theme's info color,
 * matching the two privacy policy rows.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.fitness.R

@Composable
fun WFSignUpViewTermsOfService() {
    WFIconTitleDetailItem(
        title = stringResource(R.string.Terms_of_Service),
        titleColor = WahooTheme.colors.infoMain,
        showChevron = true,
    )
}
