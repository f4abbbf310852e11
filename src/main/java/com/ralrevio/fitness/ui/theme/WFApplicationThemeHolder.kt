/*
 * Supplies this app's concrete theme values by subclassing WFComposeThemeHolder and overriding its
 * dimens, font and elevationOverlay members with fixed values. The dimens and font members are
 * anonymous subclasses created once per holder instance. The font's feature-settings string comes
 * from the companion's getFontFeatureSettings, which other code can also call to get a variant
 * with tnum added. None of the members hold mutable state, so values read from a holder never
 * change after it is built.
 */
package com.ralrevio.fitness.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.ralrevio.compose.theme.WFComposeElevationOverlay
import com.ralrevio.compose.theme.WFComposeThemeDimens
import com.ralrevio.compose.theme.WFComposeThemeFont
import com.ralrevio.compose.theme.WFComposeThemeHolder
import com.ralrevio.fitness.R

class WFApplicationThemeHolder : WFComposeThemeHolder() {
    /**
     * The vertical and horizontal padding scales use the same steps, 4, 6, 8, 16, 24 and 32 dp, so
     * matching size names give equal padding on both axes.
     */
    override val dimens: WFComposeThemeDimens = object : WFComposeThemeDimens() {

        override val verticalPaddingXSm: Dp = 4.dp
        override val verticalPaddingSm: Dp = 6.dp
        override val verticalPaddingMd: Dp = 8.dp
        override val verticalPadding: Dp = 16.dp
        override val verticalPaddingLg: Dp = 24.dp
        override val verticalPaddingXLg: Dp = 32.dp

        override val horizontalPaddingXSm: Dp = 4.dp
        override val horizontalPaddingSm: Dp = 6.dp
        override val horizontalPaddingMd: Dp = 8.dp
        override val horizontalPadding: Dp = 16.dp
        override val horizontalPaddingLg: Dp = 24.dp
        override val horizontalPaddingXLg: Dp = 32.dp

        override val iconSizeSm: Dp = 18.dp
        override val iconSize: Dp = 24.dp
        override val iconSizeMed: Dp = 32.dp
        override val iconSizeLg: Dp = 48.dp
        override val iconSizeXLg: Dp = 56.dp
        override val iconSizeXXLg: Dp = 72.dp

        // A fractional value is allowed here because Dp is a float-backed unit.
        override val dividerSize: Dp = 0.75.dp
        override val cornerRadius: Dp = 8.dp

        override val dividerInset: Dp = 0.dp
        override val listItemSpacing: Dp = 12.dp
        override val appBarElevation: Dp = 0.dp
        override val appBarElevationOnScroll: Dp = 4.dp
        override val tabBarElevation: Dp = 0.dp
        override val cardElevation: Dp = 2.dp
        override val snackbarElevation: Dp = 6.dp
        override val bottomSheetIndicatorTopPadding: Dp = 8.dp
        override val bottomSheetIndicatorBottomPadding: Dp = 0.dp
        override val bottomSheetIndicatorWidth: Dp = 48.dp
        override val bottomSheetIndicatorHeight: Dp = 4.dp
        override val bottomSheetCornerRadius: Dp = 16.dp

        override val tabBarIconSize: Dp = 21.dp
        override val tabBarSelectedBackgroundHeight: Dp = 32.dp
        override val minListItemHeight: Dp = 44.dp

    }
    override val font: WFComposeThemeFont = object : WFComposeThemeFont() {
        // Compose picks the listed Font whose weight and style are closest to the ones a text
        // style asks for, so a weight with no entry here resolves to a nearby one.
        override val defaultFontFamily = FontFamily(
            Font(R.font.inter_light, FontWeight.Light, FontStyle.Normal),
            Font(R.font.inter_thin, FontWeight.Thin, FontStyle.Normal),
            Font(R.font.inter_regular, FontWeight.Normal, FontStyle.Normal),
            Font(R.font.inter_italic, FontWeight.Normal, FontStyle.Italic),
            Font(R.font.inter_medium, FontWeight.Medium, FontStyle.Normal),
            Font(R.font.inter_mediumitalic, FontWeight.Medium, FontStyle.Italic),
            Font(R.font.inter_semibolditalic, FontWeight.SemiBold, FontStyle.Italic),
            Font(R.font.inter_semibold, FontWeight.SemiBold, FontStyle.Normal),
            Font(R.font.inter_bold, FontWeight.Bold, FontStyle.Normal)
        )

        override val buttonLetterSpacing: TextUnit = 0.sp
        override val appBarLetterSpacing: TextUnit = 0.sp

        // Called with the default argument, so the app-wide setting never includes tnum.
        override val fontFeatureSettings: String =
            WFApplicationThemeHolder.getFontFeatureSettings()
    }
    override val elevationOverlay: WFComposeElevationOverlay = WFComposeElevationOverlay(false)

    companion object {
        // Builds a comma-separated list of quoted tags in the CSS font-feature-settings syntax
        // that Compose accepts. With the default false the result is 'cv11', 'ss01', 'cv02',
        // 'cv01', 'cv03', 'cv04'; with true, ', 'tnum'' is appended after the sixth tag.
        fun getFontFeatureSettings(
            includeMonoSpacedDigits: Boolean = false
        ): String {
            // The list is mutable only so tnum can be appended, and its order is kept in the
            // output.
            val features = mutableListOf("cv11", "ss01", "cv02", "cv01", "cv03", "cv04")
            if (includeMonoSpacedDigits) {
                features.add("tnum") // Enables monospaced digits in Inter font
            }
            return features.buildFontFeatureSettings()
        }

        // Puts a separator before every tag except the first, so there is no trailing comma. An
        // empty list gives an empty string.
        private fun List<String>.buildFontFeatureSettings(): String {
            return buildString {
                forEachIndexed { index, feature ->
                    if (index > 0) append(", ")
                    append("'$feature'")
                }
            }
        }
    }
}
