/*
 * Maps each snackbar kind to the drawable, colors, font sizes and font weights used to draw it.
 * Each styling method switches on the receiver and reads WahooTheme tokens. They are @Composable,
 * so callers must invoke them from composition. None of them holds state, so they can be called in
 * any order. Most values are the same for every kind: the kinds differ in icon and icon color, and
 * WARNING also differs in title weight.
 */
package com.ralrevio.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme

enum class WFSnackBarType {
    /**
     * CUSTOM has no branch of its own in any method below; it always reaches the else branch,
     * which is the only case left once the other five are listed.
     */
    ERROR, INFO, SUCCESS, WARNING, LOADING, CUSTOM;

    /**
     * Returns a drawable resource id; CUSTOM falls to else and gets the same checkmark as SUCCESS,
     * so the two show the same icon.
     */
    @Composable
    internal fun icon(): Int {
        return when (this) {
            ERROR -> R.drawable.ic_close_outline
            INFO -> R.drawable.ic_info_outline
            SUCCESS -> R.drawable.ic_checkmark_outline
            WARNING -> R.drawable.ic_warning_outline
            LOADING -> R.drawable.ic_loading_indicator
            else -> R.drawable.ic_checkmark_outline
        }
    }

    /**
     * Every branch yields the elevation-24 paper color, so giving one kind its own background
     * means editing only that branch.
     */
    @Composable
    internal fun backgroundColor(): Color {
        return when (this) {
            ERROR -> WahooTheme.colors.backgroundPaperElevation24
            INFO -> WahooTheme.colors.backgroundPaperElevation24
            SUCCESS -> WahooTheme.colors.backgroundPaperElevation24
            WARNING -> WahooTheme.colors.backgroundPaperElevation24
            LOADING -> WahooTheme.colors.backgroundPaperElevation24
            else -> WahooTheme.colors.backgroundPaperElevation24
        }
    }

    /**
     * Tints the icon with the theme's semantic color for the kind; LOADING takes the primary
     * color, while CUSTOM gets a fixed Color.White that does not follow the theme.
     */
    @Composable
    internal fun iconColor(): Color {
        return when (this) {
            ERROR -> WahooTheme.colors.errorMain
            INFO -> WahooTheme.colors.infoMain
            SUCCESS -> WahooTheme.colors.successMain
            WARNING -> WahooTheme.colors.warningMain
            LOADING -> WahooTheme.colors.primaryMain
            else -> Color.White
        }
    }

    /**
     * Titles use textPrimary for every kind, so the kinds are told apart by the icon and its tint
     * rather than by text color.
     */
    @Composable
    internal fun titleColor(): Color {
        return when (this) {
            ERROR -> WahooTheme.colors.textPrimary
            INFO -> WahooTheme.colors.textPrimary
            SUCCESS -> WahooTheme.colors.textPrimary
            WARNING -> WahooTheme.colors.textPrimary
            LOADING -> WahooTheme.colors.textPrimary
            else -> WahooTheme.colors.textPrimary
        }
    }

    /**
     * Message text is textSecondary for every kind, which keeps it a step below the title's
     * textPrimary.
     */
    @Composable
    internal fun messageColor(): Color {
        return when (this) {
            ERROR -> WahooTheme.colors.textSecondary
            INFO -> WahooTheme.colors.textSecondary
            SUCCESS -> WahooTheme.colors.textSecondary
            WARNING -> WahooTheme.colors.textSecondary
            LOADING -> WahooTheme.colors.textSecondary
            else -> WahooTheme.colors.textSecondary
        }
    }


    /**
     * The title is sized with fontSizeBase for every kind.
     */
    @Composable
    internal fun titleFontSize(): TextUnit {
        return when (this) {
            ERROR -> WahooTheme.font.size.fontSizeBase
            INFO -> WahooTheme.font.size.fontSizeBase
            SUCCESS -> WahooTheme.font.size.fontSizeBase
            WARNING -> WahooTheme.font.size.fontSizeBase
            LOADING -> WahooTheme.font.size.fontSizeBase
            else -> WahooTheme.font.size.fontSizeBase
        }
    }

    /**
     * The message is sized with fontSizeSm for every kind.
     */
    @Composable
    internal fun messageFontSize(): TextUnit {
        return when (this) {
            ERROR -> WahooTheme.font.size.fontSizeSm
            INFO -> WahooTheme.font.size.fontSizeSm
            SUCCESS -> WahooTheme.font.size.fontSizeSm
            WARNING -> WahooTheme.font.size.fontSizeSm
            LOADING -> WahooTheme.font.size.fontSizeSm
            else -> WahooTheme.font.size.fontSizeSm
        }
    }

    /**
     * WARNING is the only kind whose title uses regular weight; every other kind, CUSTOM included,
     * gets medium.
     */
    @Composable
    internal fun titleWeight(): FontWeight {
        return when (this) {
            ERROR -> WahooTheme.font.weight.fontWeightsMedium
            INFO -> WahooTheme.font.weight.fontWeightsMedium
            SUCCESS -> WahooTheme.font.weight.fontWeightsMedium
            WARNING -> WahooTheme.font.weight.fontWeightsRegular
            LOADING -> WahooTheme.font.weight.fontWeightsMedium
            else -> WahooTheme.font.weight.fontWeightsMedium
        }
    }

    /**
     * Message text is regular weight for every kind, so in a WARNING bar the title and message
     * share one weight.
     */
    @Composable
    internal fun messageWeight(): FontWeight {
        return when (this) {
            ERROR -> WahooTheme.font.weight.fontWeightsRegular
            INFO -> WahooTheme.font.weight.fontWeightsRegular
            SUCCESS -> WahooTheme.font.weight.fontWeightsRegular
            WARNING -> WahooTheme.font.weight.fontWeightsRegular
            LOADING -> WahooTheme.font.weight.fontWeightsRegular
            else -> WahooTheme.font.weight.fontWeightsRegular
        }
    }
}
