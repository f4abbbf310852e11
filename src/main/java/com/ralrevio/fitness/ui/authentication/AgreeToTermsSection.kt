/*
 * Builds the consent block of the authentication form: a switch the user turns on to accept the
 * policies, then three flat, square-cornered buttons, each under a divider, labelled with the
 * Terms of Service, Privacy Policy and California privacy titles. The caller owns agreedToTerms:
 * the switch shows its value and writes changes back through a remembered AgreedToTermsSetter, so
 * the screen holding that state sees the choice. Each button's click object is built from the same
 * URI handler.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFTitleSwitchItem
import com.ralrevio.fitness.R

import java.util.Locale

@Composable
internal fun AgreeToTermsSection(
    agreedToTerms: MutableState<Boolean>,
) {
    // A CompositionLocal can only be read during composition, so the handler is captured here once
    // and handed to the three click objects below.
    val uriHandler = LocalUriHandler.current
    // The switch title is one formatted string with three arguments. The first two policy names
    // are lowercased with the default locale, so a value of "Terms of Service" would appear as
    // "terms of service". The California title is passed unchanged.
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {

        // Agreed to Terms
        WFTitleSwitchItem(
            modifier = Modifier
                .fillMaxWidth()
                .testTag("agreeToTerms"),
            title = stringResource(
                id = R.string.I_have_read_and_agree_to_our_policies_android,
                stringResource(id = R.string.Terms_of_Service).lowercase(Locale.getDefault()),
                stringResource(id = R.string.Privacy_Policy).lowercase(Locale.getDefault()),
                stringResource(id = R.string.CA_Privacy_Policy)
            ),
            contentPadding = PaddingValues(
                WahooTheme.dimens.horizontalPadding,
                WahooTheme.dimens.verticalPadding,
                WahooTheme.dimens.horizontalPadding,
                WahooTheme.dimens.verticalPadding
            ),
            checked = agreedToTerms.value,
            onCheckedChange = remember { AgreedToTermsSetter(agreedToTerms) }
        )

        // Terms of Service
        WFDivider()
        // Zero corner radius and empty content padding let each button span the row flush against
        // the dividers above it.
        WFButton(
            style = WFButtonStyle.FLAT,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(),
            onClick = OpenTermsOfService(uriHandler)
        ) { Text(text = stringResource(id = R.string.Terms_of_Service)) }

        // Privacy Policy
        WFDivider()
        WFButton(
            style = WFButtonStyle.FLAT,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(),
            onClick = OpenPrivacyPolicy(uriHandler)
        ) { Text(text = stringResource(id = R.string.Privacy_Policy)) }

        // CA Privacy Policy
        WFDivider()
        WFButton(
            style = WFButtonStyle.FLAT,
            shape = RoundedCornerShape(0.dp),
            contentPadding = PaddingValues(),
            onClick = OpenCaliforniaPrivacyNotice(uriHandler)
        ) { Text(text = stringResource(id = R.string.CA_Privacy_Policy)) }
    }
}
