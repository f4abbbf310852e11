package com.ralrevio.compose.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import com.ralrevio.compose.theme.WahooTheme

/**
 * Enumerates the different styles for a status view in order to display a semantic meaning.
 */
enum class WFStatusViewStyle {
    DEFAULT,
    WARNING,
    ERROR,
    INFO,
    SUCCESS;

    /**
     * Returns the background color for each status level
     */
    val background: Color
        /**
         * Composable because it reads WahooTheme.colors, so it can only be read during
         * composition.
         */
        @Composable
        get() {
            // Without an else branch, adding a style fails to compile here and in both other
            // getters until it gets colors.
            return when (this) {
                WFStatusViewStyle.DEFAULT -> WahooTheme.colors.backgroundPaperElevation1
                WFStatusViewStyle.WARNING -> WahooTheme.colors.warningMain
                WFStatusViewStyle.ERROR -> WahooTheme.colors.errorMain
                WFStatusViewStyle.INFO -> WahooTheme.colors.infoMain
                WFStatusViewStyle.SUCCESS -> WahooTheme.colors.successMain
            }
        }

    /**
     * Returns the color for each status level
     */
    val color: Color
        @Composable
        get() {
            return when (this) {
                // Text on the matching background; colored levels use their contrast shade.
                WFStatusViewStyle.DEFAULT -> WahooTheme.colors.textPrimary
                WFStatusViewStyle.WARNING -> WahooTheme.colors.warningContrast
                WFStatusViewStyle.ERROR -> WahooTheme.colors.errorContrast
                WFStatusViewStyle.INFO -> WahooTheme.colors.infoContrast
                WFStatusViewStyle.SUCCESS -> WahooTheme.colors.successContrast
            }
        }

    /**
     * Returns the divider color for each status level
     */
    val dividerColor: Color
        @Composable
        get() {
            return when (this) {
                // DEFAULT uses the neutral divider; colored levels use the dark shade of their
                // palette.
                WFStatusViewStyle.DEFAULT -> WahooTheme.colors.dividerDivider
                WFStatusViewStyle.WARNING -> WahooTheme.colors.warningDark
                WFStatusViewStyle.ERROR -> WahooTheme.colors.errorDark
                WFStatusViewStyle.INFO -> WahooTheme.colors.infoDark
                WFStatusViewStyle.SUCCESS -> WahooTheme.colors.successDark
            }
        }
}
