/*
 * Lays out two centered, full-width lines of text stacked in a Column inside a row: a prompt
 * asking about a Wi-Fi network the user doesn't see, and a second line whose string is formatted
 * with the display name of the view model's sensor product type. Both lines take the same theme
 * styling: button font family, extra-small size, medium weight, button letter spacing and a
 * derived line height. Only the text and color differ between them. Because the function is
 * private, only code in this file can call it.
 */
package com.ralrevio.fitness.ui.quick_start

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFQuickStartActivityViewModel
import com.ralrevio.support.resources.ProductTypeResources

@Composable
private fun RowScope.BottomActionsTextButtonContent(
    context: Context,
    model: WFQuickStartActivityViewModel,
) {
    // Top arrangement and Start alignment are the Column defaults written out; the text still
    // appears centered because each WFText fills the width and uses TextAlign.Center.
    Column(
        Modifier.Companion,
        Arrangement.Top,
        Alignment.Start
    ) {
        val modifier = Modifier.Companion.fillMaxWidth()
        val text = stringResource(R.string.Dont_see_your_WiFi_question)
        val color = WahooTheme.colors.primaryMain
        val alignment = TextAlign.Companion.Center
        val font = WahooTheme.font
        val fontFamily = font.buttonFontFamily
        val fontSize = WahooTheme.font.size.fontSizeXs
        val fontWeight = WahooTheme.font.weight.fontWeightsMedium
        // Line height is the extra-small font size scaled by the prose line-height factor
        val lineHeight = WahooTheme.font.size.fontSizeXs * WahooTheme.font.lineHeight.lineHeightsProseSm
        val letterSpacing = WahooTheme.font.buttonLetterSpacing
        WFText(
            modifier = modifier,
            text = text,
            color = color,
            textAlign = alignment,
            fontFamily = fontFamily,
            fontWeight = fontWeight,
            fontSize = fontSize,
            letterSpacing = letterSpacing,
            lineHeight = lineHeight
        )
        val modifier2 = Modifier.Companion.fillMaxWidth()
        // The product type is resolved to a localized name through ProductTypeResources using the
        // passed Context, and that name fills the format argument of the string resource.
        val productType = model.sensor.productType
        val text2 = stringResource(
            R.string.Learn_more_about_network_requirements_for_android,
            ProductTypeResources.getName(context, productType)
        )
        // infoMain sets this line apart from the primaryMain prompt above.
        val color2 = WahooTheme.colors.infoMain
        val alignment2 = TextAlign.Companion.Center
        val font2 = WahooTheme.font
        val fontFamily2 = font2.buttonFontFamily
        val fontSize2 = WahooTheme.font.size.fontSizeXs
        val fontWeight2 = WahooTheme.font.weight.fontWeightsMedium
        // Same derivation as the first line: with, for instance, a 12.sp size and a 1.5 factor,
        // both lines get an 18.sp line height.
        val lineHeight2 = WahooTheme.font.size.fontSizeXs * WahooTheme.font.lineHeight.lineHeightsProseSm
        val letterSpacing2 = WahooTheme.font.buttonLetterSpacing
        WFText(
            modifier = modifier2,
            text = text2,
            color = color2,
            textAlign = alignment2,
            fontFamily = fontFamily2,
            fontWeight = fontWeight2,
            fontSize = fontSize2,
            letterSpacing = letterSpacing2,
            lineHeight = lineHeight2
        )
    }
}
