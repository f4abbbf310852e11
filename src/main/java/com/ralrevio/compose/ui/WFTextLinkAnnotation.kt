/*
 * Pairs a character range between two indices with a URL and the colour, font and spacing values
 * for that range, using Compose graphics, text and unit types.
 */
package com.ralrevio.compose.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

/**
 * Being a data class, equality and copy() cover all nine properties.
 */
data class WFTextLinkAnnotation(
    val startIndex: Int,
    val endIndex: Int,
    val url: String,
    val color: Color,
    val fontFamily: FontFamily,
    val fontWeight: FontWeight,
    val fontSize: TextUnit,
    val fontStyle: FontStyle,
    val letterSpacing: TextUnit,
)
