/*
 * Renders the cancel label as a composable function object taking a row scope, passing its stored
 * text, color, weight and size to WFText.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit

class CancelButtonLabel(
  private val cancel: String,
  private val cancelTextColor: Color,
  private val cancelFontWeight: FontWeight,
  private val cancelFontSize: TextUnit
) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(textButtonScope: RowScope) {
    // The row scope argument goes unused; only the constructor values reach the text call.
    WFText(
      text = cancel,
      color = cancelTextColor,
      fontWeight = cancelFontWeight,
      fontSize = cancelFontSize,
    )
  }
}
