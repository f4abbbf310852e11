/*
 * Draws one row with a chevron and the localized CA privacy policy title, colored with the theme's
 * info color; it takes no click handler of its own.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.fitness.R

@Composable
fun WFSignUpViewCaPrivacyPolicy() {
    WFIconTitleDetailItem(
        title = stringResource(R.string.CA_Privacy_Policy),
        titleColor = WahooTheme.colors.infoMain,
        showChevron = true,
    )
}
