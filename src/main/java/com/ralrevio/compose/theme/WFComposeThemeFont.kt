/*
 * Groups the typography settings for compose components: the font families, the shared size,
 * weight, letter-spacing and line-height tables, and two extra letter-spacing values. Every value
 * is open, so a subclass can swap any one of them.
 */
package com.ralrevio.compose.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import com.ralrevio.redesignr.WahooAppTypographyFontSizes
import com.ralrevio.redesignr.WahooAppTypographyFontWeights
import com.ralrevio.redesignr.WahooAppTypographyLetterSpacings
import com.ralrevio.redesignr.WahooAppTypographyLineHeights

@Immutable
open class WFComposeThemeFont {

    open val fontFeatureSettings: String? = null

    open val defaultFontFamily: FontFamily = FontFamily.Default
    open val buttonFontFamily: FontFamily = FontFamily.Default
    open val headingFontFamily: FontFamily = FontFamily.Default
    open val size: WahooAppTypographyFontSizes = WahooAppTypographyFontSizes
    open val weight: WahooAppTypographyFontWeights = WahooAppTypographyFontWeights
    open val letterSpacing: WahooAppTypographyLetterSpacings = WahooAppTypographyLetterSpacings

    open val lineHeight: WahooAppTypographyLineHeights = WahooAppTypographyLineHeights

    /**
     * Button and app bar text have their own letter spacing, 0 sp by default, kept apart from the
     * shared letterSpacing table.
     */
    open val buttonLetterSpacing = 0.sp
    open val appBarLetterSpacing = 0.sp
}
