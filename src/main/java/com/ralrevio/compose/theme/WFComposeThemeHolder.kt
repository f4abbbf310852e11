/*
 * Bundles what a compose theme needs into one overridable object: Material light and dark Colors,
 * the matching extended palettes, and default dimens, elevation overlay, font, drawables, strings
 * and device-settings holders. Every property is open, so a subclass overrides only what differs
 * and inherits the rest.
 */
package com.ralrevio.compose.theme

import androidx.compose.material.Colors
import androidx.compose.material.ElevationOverlay
import androidx.compose.material.darkColors
import androidx.compose.material.lightColors
import androidx.compose.runtime.Immutable
import com.ralrevio.redesignr.WFComposeColorsBase
import com.ralrevio.redesignr.WFComposeColorsDark
import com.ralrevio.redesignr.WFComposeColorsLight

@Immutable
open class WFComposeThemeHolder {
    /**
     * Maps the light palette onto Material slots. Main and light tones fill primary, secondary and
     * their variants, surface uses the elevation-4 paper background, and onBackground and
     * onSurface both use textPrimary.
     */
    open val lightColors: Colors = lightColors(
        primary = WFComposeColorsLight.primaryMain,
        primaryVariant = WFComposeColorsLight.primaryLight,

        secondary = WFComposeColorsLight.secondaryMain,
        secondaryVariant = WFComposeColorsLight.secondaryLight,

        background = WFComposeColorsLight.backgroundDefault,
        surface = WFComposeColorsLight.backgroundPaperElevation4,

        onPrimary = WFComposeColorsLight.primaryContrast,
        onSecondary = WFComposeColorsLight.secondaryContrast,

        onBackground = WFComposeColorsLight.textPrimary,
        onSurface = WFComposeColorsLight.textPrimary
    )
    /**
     * Uses the same slot mapping as lightColors but draws from the dark palette, so overriding one
     * mode leaves the other untouched.
     */
    open val darkColors: Colors = darkColors(
        primary = WFComposeColorsDark.primaryMain,
        primaryVariant = WFComposeColorsDark.primaryLight,

        secondary = WFComposeColorsDark.secondaryMain,
        secondaryVariant = WFComposeColorsDark.secondaryLight,

        background = WFComposeColorsDark.backgroundDefault,
        surface = WFComposeColorsDark.backgroundPaperElevation4,

        onPrimary = WFComposeColorsDark.primaryContrast,
        onSecondary = WFComposeColorsDark.secondaryContrast,

        onBackground = WFComposeColorsDark.textPrimary,
        onSurface = WFComposeColorsDark.textPrimary
    )

    /**
     * Exposes the whole light and dark palette objects, the same ones the Material colors above
     * draw from.
     */
    open val lightExtendedColors: WFComposeColorsBase = WFComposeColorsLight
    open val darkExtendedColors: WFComposeColorsBase = WFComposeColorsDark
    open val dimens: WFComposeThemeDimens = WFComposeThemeDimens()
    open val elevationOverlay: ElevationOverlay = WFComposeElevationOverlay()

    open val font: WFComposeThemeFont = WFComposeThemeFont()
    open val drawables: WFComposeThemeDrawables = WFComposeThemeDrawables()
    open val strings: WFComposeThemeStrings = WFComposeThemeStrings()
    open val deviceSettings: WFComposeDeviceSettings = WFComposeDeviceSettings()

}
