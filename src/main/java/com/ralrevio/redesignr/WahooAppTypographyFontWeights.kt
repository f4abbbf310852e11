/*
 * Maps five named weight steps onto Compose FontWeight constants. fontWeightsRegular takes
 * FontWeight.Normal, the weight-400 constant.
 */
package com.ralrevio.redesignr

import androidx.compose.ui.text.font.FontWeight

object WahooAppTypographyFontWeights {
    val fontWeightsLight = FontWeight.Light
    val fontWeightsRegular = FontWeight.Normal
    val fontWeightsMedium = FontWeight.Medium
    val fontWeightsBold = FontWeight.Bold
    val fontWeightsExtraBold = FontWeight.ExtraBold
}
