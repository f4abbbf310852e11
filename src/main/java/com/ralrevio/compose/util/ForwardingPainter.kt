package com.ralrevio.compose.util

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter

/**
 * Defaults to forwarding its draw method to the given painter.
 * A custom onDraw callback can be passed to change how it is drawn.
 */
fun forwardingPainter(
    painter: Painter,
    alpha: Float = 1f,
    colorFilter: ColorFilter? = null,
    onDraw: DrawScope.(ForwardingDrawInfo) -> Unit = DefaultOnDraw
): Painter {
    return ForwardingPainter(painter, alpha, colorFilter, onDraw)
}

private class ForwardingPainter(
    private val painter: Painter,
    private val alpha: Float,
    private val colorFilter: ColorFilter?,
    private val onDraw: DrawScope.(ForwardingDrawInfo) -> Unit
) : Painter() {

    /**
     * Reports the wrapped painter's size, so layout sizes this painter exactly as it would the
     * wrapped one.
     */
    override val intrinsicSize: Size
        get() = painter.intrinsicSize

    /**
     * The wrapped painter's own applyAlpha and applyColorFilter are protected, so alpha and color
     * filter set at draw time are left to Painter, which draws this painter into a layer with them.
     */
    override fun applyAlpha(alpha: Float): Boolean = false

    override fun applyColorFilter(colorFilter: ColorFilter?): Boolean = false

    /**
     * The callback gets the constructor's alpha and color filter, not the values applied at draw
     * time.
     */
    override fun DrawScope.onDraw() = onDraw(
        ForwardingDrawInfo(
            painter, alpha, colorFilter
        )
    )
}

private val DefaultOnDraw: DrawScope.(ForwardingDrawInfo) -> Unit = { drawInfo ->
    drawInfo.run {
        painter.run {
            // Draws the wrapped painter at the full size of the current draw scope.
            draw(size, alpha, colorFilter)
        }
    }
}
