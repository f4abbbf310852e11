/*
 * Supplies a Material card with Wahoo theme defaults and a border stroke for sheet cards. Callers
 * pass content and override any default; Kotlin evaluates those defaults on each call inside
 * composition, so they pick up the current WahooTheme values.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme

/**
 * A material [Card] with Wahoo theme defaults.
 */
@Composable
fun WFCard(
        modifier: Modifier = Modifier,
        backgroundColor: Color = WahooTheme.colors.backgroundPaperElevation4,
        border: BorderStroke? = null,
        elevation: Dp = WahooTheme.dimens.cardElevation,
        shape: Shape = RoundedCornerShape(WahooTheme.dimens.cornerRadius),
        content: @Composable () -> Unit
) {
    // Every argument is forwarded unchanged, so a null border draws no outline.
    Card(
            modifier = modifier,
            shape = shape,
            backgroundColor = backgroundColor,
            border = border,
            elevation = elevation,
            content = content
    )
}

/**
 * The getter must be composable because isSystemInDarkTheme reads composition state, so the
 * property can only be read from composable code.
 */
@get:Composable
val WFSheetCardBorderStroke: BorderStroke
    get() {
        val width = if (isSystemInDarkTheme()) 0.dp else 0.dp
        val color = if (isSystemInDarkTheme()) Color.Transparent
        else Color.Transparent
        // Both the dark and light branches give a zero-width transparent stroke.
        return BorderStroke(width, color)
    }
