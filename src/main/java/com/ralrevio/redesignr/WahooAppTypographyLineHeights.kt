/*
 * Holds constant line-height multipliers for UI text and prose text, each at three sizes.
 */
package com.ralrevio.redesignr

object WahooAppTypographyLineHeights {
    val lineHeightsUiBase: Float = 1.2f
    val lineHeightsUiMed: Float = 1.23f
    val lineHeightsUiLg: Float = 1.33f
    val lineHeightsProseSm: Float = 1.4f
    val lineHeightsProseMd: Float = 1.3f
    val lineHeightsProseLg: Float = 1.2f
}
