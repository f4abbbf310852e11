/*
 * Holds a fixed scale of Compose text sizes in sp, from 10.sp up to 45.sp, as vals on a singleton,
 * so any composable can read them without setup.
 */
package com.ralrevio.redesignr

import androidx.compose.ui.unit.sp

object WahooAppTypographyFontSizes {
    val fontSize3xs = 10.sp
    val fontSize2xs = 11.sp
    val fontSizeXs = 12.sp
    val fontSizeSm = 14.sp
    val fontSizeBase = 16.sp
    val fontSizeMd = 18.sp
    val fontSizeLg = 20.sp
    val fontSizeXl = 22.sp
    val fontSize2xl = 25.sp
    val fontSize3xl = 28.sp
    val fontSize4xl = 32.sp
    val fontSize5xl = 36.sp
    val fontSize6xl = 40.sp
    val fontSize7xl = 45.sp
    val fontSize8xl = 45.sp
}
