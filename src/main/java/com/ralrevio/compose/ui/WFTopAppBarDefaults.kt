/*
 * Supplies the top app bar's theme-based defaults: sizes, weights, colors, elevations and insets,
 * read from WahooTheme or Material3 through composable getters, so they can only be read during
 * composition. The color functions hand their arguments straight to the matching Material3
 * TopAppBarDefaults factory. The typography functions build a Material3 Typography in which only
 * titleLarge and headlineSmall are set, each with the theme's font family, feature settings, app
 * bar letter spacing and textPrimary color. calculateColorFromScrollBehavior eases the bar's
 * collapsedFraction with FastOutLinearInEasing and blends the two container colors by it: 0 gives
 * containerColor, 1 gives scrolledContainerColor, and 0.5 lands below the linear midpoint, so the
 * color stays nearer the starting color for longer.
 */
package com.ralrevio.compose.ui

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.TopAppBarColors
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.ralrevio.compose.theme.WahooTheme

/**
 * <p>
 * Contains default values used for [WFTopAppBar] composable.
 * </p>
 * You can update default colors, styles, etc. here so it will be applied in each composable that using [WFTopAppBar].
 */
object WFTopAppBarDefaults {

    /**
     * Default font size for the collapsed title (titleLarge) in both typography builders.
     */
    val titleSize: TextUnit
        @Composable
        get() = WahooTheme.font.size.fontSizeMd

    /**
     * Default font size for the expanded title (headlineSmall) in both typography builders.
     */
    val titleExpandedSize: TextUnit
        @Composable
        get() = WahooTheme.font.size.fontSize2xl

    val subtitleSize: TextUnit
        @Composable
        get() = WahooTheme.font.size.fontSizeXs

    /**
     * Both title weights resolve to the same theme token but are separate defaults, so changing
     * one leaves the other alone.
     */
    val titleFontWeight: FontWeight
        @Composable
        get() = WahooTheme.font.weight.fontWeightsMedium
    val titleExpandedFontWeight: FontWeight
        @Composable
        get() = WahooTheme.font.weight.fontWeightsMedium
    val subtitleFontWeight: FontWeight
        @Composable
        get() = WahooTheme.font.weight.fontWeightsRegular

    /**
     * Resolves to the same token as scrolledBackgroundColor. It is the default for both container
     * colors of the small and center-aligned bars, so those bars keep one color while scrolling
     * unless the caller passes a different scrolledContainerColor.
     */
    val backgroundColor: Color
        @Composable
        get() = WahooTheme.colors.backgroundPaperElevation4
    /**
     * Starting color for the medium and large bars and for the scroll blend at collapsedFraction
     * 0.
     */
    val nonScrolledBackgroundColor: Color
        @Composable
        get() = WahooTheme.colors.backgroundDefault
    val scrolledBackgroundColor: Color
        @Composable
        get() = WahooTheme.colors.backgroundPaperElevation4
    val contentColor: Color
        @Composable
        get() = WahooTheme.colors.textPrimary
    /**
     * Default navigation icon color in every color factory here; the title and action icons use
     * contentColor instead.
     */
    val navigationIconTint: Color
        @Composable
        get() = WahooTheme.colors.actionActive

    /**
     * Resting elevation read from the theme dimensions; scrollElevation below is the value taken
     * while content scrolls under the bar.
     */
    val elevation: Dp
        @Composable
        get() = WahooTheme.dimens.appBarElevation

    val scrollElevation: Dp
        @Composable
        get() = WahooTheme.dimens.appBarElevationOnScroll

    /**
     * Passes Material3's own default insets through, so the bar keeps the platform handling of the
     * status bar area.
     */
    val windowInsets: WindowInsets
        @Composable
        get() = TopAppBarDefaults.windowInsets

    /**
     * Both container defaults are backgroundColor, so the returned colors show no container change
     * on scroll.
     */
    @Composable
    fun topAppBarColors(
        containerColor: Color = backgroundColor,
        scrolledContainerColor: Color = backgroundColor,
        navigationIconContentColor: Color = navigationIconTint,
        titleContentColor: Color = contentColor,
        actionIconContentColor: Color = contentColor
    ): TopAppBarColors = TopAppBarDefaults.topAppBarColors(
        containerColor = containerColor,
        scrolledContainerColor = scrolledContainerColor,
        navigationIconContentColor = navigationIconContentColor,
        titleContentColor = titleContentColor,
        actionIconContentColor = actionIconContentColor,
    )

    /**
     * Same defaults as topAppBarColors, but built with Material3's center-aligned factory.
     */
    @Composable
    fun centerAlignedTopAppBarColors(
        containerColor: Color = backgroundColor,
        scrolledContainerColor: Color = backgroundColor,
        navigationIconContentColor: Color = navigationIconTint,
        titleContentColor: Color = contentColor,
        actionIconContentColor: Color = contentColor
    ): TopAppBarColors = TopAppBarDefaults.centerAlignedTopAppBarColors(
        containerColor = containerColor,
        scrolledContainerColor = scrolledContainerColor,
        navigationIconContentColor = navigationIconContentColor,
        titleContentColor = titleContentColor,
        actionIconContentColor = actionIconContentColor,
    )

    /**
     * Unlike the small bars, the two container defaults differ: nonScrolledBackgroundColor at rest
     * and scrolledBackgroundColor once content scrolls under the bar. These are also the defaults
     * of calculateColorFromScrollBehavior, so a bar colored here and a color computed there agree
     * at both ends of the scroll.
     */
    @Composable
    fun mediumTopAppBarColors(
        containerColor: Color = nonScrolledBackgroundColor,
        scrolledContainerColor: Color = scrolledBackgroundColor,
        navigationIconContentColor: Color = navigationIconTint,
        titleContentColor: Color = contentColor,
        actionIconContentColor: Color = contentColor,
    ): TopAppBarColors = TopAppBarDefaults.mediumTopAppBarColors(
        containerColor = containerColor,
        scrolledContainerColor = scrolledContainerColor,
        navigationIconContentColor = navigationIconContentColor,
        titleContentColor = titleContentColor,
        actionIconContentColor = actionIconContentColor,
    )

    /**
     * Same defaults as mediumTopAppBarColors, built with Material3's large-bar factory.
     */
    @Composable
    fun largeTopAppBarColors(
        containerColor: Color = nonScrolledBackgroundColor,
        scrolledContainerColor: Color = scrolledBackgroundColor,
        navigationIconContentColor: Color = navigationIconTint,
        titleContentColor: Color = contentColor,
        actionIconContentColor: Color = contentColor,
    ): TopAppBarColors = TopAppBarDefaults.largeTopAppBarColors(
        containerColor = containerColor,
        scrolledContainerColor = scrolledContainerColor,
        navigationIconContentColor = navigationIconContentColor,
        titleContentColor = titleContentColor,
        actionIconContentColor = actionIconContentColor,
    )

    // Collapsed title uses titleLarge, expanded title uses headlineSmall.
    @Composable
    fun mediumTopAppBarTypography(
        titleFontSize: TextUnit = titleSize,
        titleFontWeightValue: FontWeight = titleFontWeight,
        expandedTitleFontSize: TextUnit = titleExpandedSize,
        expandedTitleFontWeight: FontWeight = titleExpandedFontWeight
    ): Typography = Typography(
        titleLarge = TextStyle(
            color = WahooTheme.colors.textPrimary,
            fontSize = titleFontSize,
            fontWeight = titleFontWeightValue,
            fontFamily = WahooTheme.font.defaultFontFamily,
            fontFeatureSettings = WahooTheme.font.fontFeatureSettings,
            letterSpacing = WahooTheme.font.appBarLetterSpacing,
        ),
        headlineSmall = TextStyle(
            color = WahooTheme.colors.textPrimary,
            fontSize = expandedTitleFontSize,
            fontWeight = expandedTitleFontWeight,
            fontFamily = WahooTheme.font.defaultFontFamily,
            fontFeatureSettings = WahooTheme.font.fontFeatureSettings,
            letterSpacing = WahooTheme.font.appBarLetterSpacing,
        )
    )

    /**
     * Builds the same styles as mediumTopAppBarTypography from the same defaults, so a style
     * change meant for both bars must be made in both functions. All other Typography slots keep
     * Material3's defaults. The text color is fixed to textPrimary here, not taken from
     * titleContentColor.
     */
    @Composable
    fun largeTopAppBarTypography(
        titleFontSize: TextUnit = titleSize,
        titleFontWeightValue: FontWeight = titleFontWeight,
        expandedTitleFontSize: TextUnit = titleExpandedSize,
        expandedTitleFontWeight: FontWeight = titleExpandedFontWeight
    ): Typography = Typography(
        titleLarge = TextStyle(
            color = WahooTheme.colors.textPrimary,
            fontSize = titleFontSize,
            fontWeight = titleFontWeightValue,
            fontFamily = WahooTheme.font.defaultFontFamily,
            fontFeatureSettings = WahooTheme.font.fontFeatureSettings,
            letterSpacing = WahooTheme.font.appBarLetterSpacing,
        ),
        headlineSmall = TextStyle(
            color = WahooTheme.colors.textPrimary,
            fontSize = expandedTitleFontSize,
            fontWeight = expandedTitleFontWeight,
            fontFamily = WahooTheme.font.defaultFontFamily,
            fontFeatureSettings = WahooTheme.font.fontFeatureSettings,
            letterSpacing = WahooTheme.font.appBarLetterSpacing,
        )
    )

    /**
     * Calculate the correspondent color when the TopAppBar is scrolled.
     * */
    @Composable
    fun calculateColorFromScrollBehavior(
        scrollBehavior: TopAppBarScrollBehavior,
        containerColor: Color = nonScrolledBackgroundColor,
        scrolledContainerColor: Color = scrolledBackgroundColor,
    ): Color =
        lerp(
            containerColor,
            scrolledContainerColor,
            FastOutLinearInEasing.transform(
                scrollBehavior.state.collapsedFraction
            )
        )

}
