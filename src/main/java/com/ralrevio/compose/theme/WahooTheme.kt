/*
 * Gives composable code one entry point to the theme: each getter returns the current value of its
 * matching composition local from WahooThemeKt, as supplied by the nearest enclosing provider.
 */
package com.ralrevio.compose.theme

import androidx.compose.runtime.Composable
import com.ralrevio.redesignr.WFComposeColorsBase

object WahooTheme {
    /**
     * The annotation targets the getter, so these values can only be read during composition.
     */
    @get:Composable
    val colors: WFComposeColorsBase
        get() = LocalWahooThemeColors.current

    @get:Composable
    val dimens: WFComposeThemeDimens
        get() = LocalWahooThemeDimens.current

    @get:Composable
    val font: WFComposeThemeFont
        get() = LocalWahooThemeFont.current

    @get:Composable
    val deviceSettings: WFComposeDeviceSettings
        get() = LocalWahooDeviceSettings.current

    @get:Composable
    val drawables: WFComposeThemeDrawables
        get() = LocalWahooThemeDrawables.current

    @get:Composable
    val strings: WFComposeThemeStrings
        get() = LocalWahooThemeStrings.current
}
