/*
 * Keeps the active theme holder behind an app-level manager and hands out its colors, dimensions,
 * fonts, drawables, strings, device settings and elevation overlay. Every getter reads the holder
 * at the time of the call, so after setTheme any later read sees the new holder, while values a
 * caller already read keep their old contents. A dark flag chooses between the holder's dark and
 * light palettes.
 */
package com.ralrevio.compose.manager

import android.content.Context
import androidx.compose.material.Colors
import androidx.compose.material.ElevationOverlay
import com.ralrevio.compose.theme.WFComposeDeviceSettings
import com.ralrevio.compose.theme.WFComposeThemeDimens
import com.ralrevio.compose.theme.WFComposeThemeDrawables
import com.ralrevio.compose.theme.WFComposeThemeFont
import com.ralrevio.compose.theme.WFComposeThemeHolder
import com.ralrevio.compose.theme.WFComposeThemeStrings
import com.ralrevio.redesignr.WFComposeColorsBase
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager

class WFComposeThemeManager(context: Context, private var themeHolder: WFComposeThemeHolder) : StdManager(context) {

    companion object {
        private const val TAG = "WFComposeThemeManager"

        /**
         * Looks the single registered instance up through StdApp, with the lookup synchronized on
         * the companion object.
         */
        @Synchronized
        fun get(): WFComposeThemeManager = StdApp.getManager(WFComposeThemeManager::class.java)
    }

    override fun TAG() = TAG

    override fun onStart() {}
    override fun onStop() {}

    /**
     * isDarkTheme defaults to false, so a caller that omits it gets the light palette;
     * getExtendedColors follows the same rule.
     */
    fun getColors(isDarkTheme: Boolean = false): Colors = if (isDarkTheme) themeHolder.darkColors else themeHolder.lightColors
    val dimens: WFComposeThemeDimens get() = themeHolder.dimens
    val elevationOverlay: ElevationOverlay get() = themeHolder.elevationOverlay
    fun getExtendedColors(isDarkTheme: Boolean = false): WFComposeColorsBase =
        if (isDarkTheme) themeHolder.darkExtendedColors else themeHolder.lightExtendedColors

    val font: WFComposeThemeFont get() = themeHolder.font
    val deviceSettings: WFComposeDeviceSettings get() = themeHolder.deviceSettings
    val drawables: WFComposeThemeDrawables get() = themeHolder.drawables
    val strings: WFComposeThemeStrings get() = themeHolder.strings

    /**
     * Only swaps the reference; nothing here tells composables that already read the old values to
     * recompose.
     */
    fun setTheme(theme: WFComposeThemeHolder) {
        themeHolder = theme
    }
}
