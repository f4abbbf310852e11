package com.ralrevio.compose.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.platform.LocalDensity
import com.ralrevio.compose.theme.WahooTheme
import kotlin.math.min

/**
 * This composable view is intended to show a percentage of completion.
 *
 * @param modifier [Modifier] for the circular progress indicator
 * @param progress must be an int between 0 and 100 where 0 is empty and 100 is a full circle
 * @param borderColor [Color] to apply to the border
 * @param progressColor [Color] to apply to the progress indicator
 */
@Composable
fun WFProgressIndicator(
    modifier: Modifier = Modifier,
    progress: Int,
    borderColor: Color = WahooTheme.colors.textPrimary,
    progressColor: Color = WahooTheme.colors.textPrimary,
) {
    // RoundedCornerShape(50) means 50 percent corners, so the border is a circle when the box is
    // square.
    BoxWithConstraints(
        modifier = modifier.border(WahooTheme.dimens.dividerSize, borderColor, shape = RoundedCornerShape(50)),
        contentAlignment = Alignment.Center
    ) {
        // The smaller side is used so the drawn disc fits the box and stays round.
        val boxSizeInPixels = min(constraints.maxWidth, constraints.maxHeight)
        // drawArc takes its size in pixels, so the pixel value is used directly.
        val boxSizeInPixelsAsSize = Size(
            boxSizeInPixels.toFloat(),
            boxSizeInPixels.toFloat()
        )
        // Converts back to dp because Modifier.size expects dp, keeping the canvas the same pixel
        // size.
        val boxSize = with(LocalDensity.current) { boxSizeInPixels.toDp() }

        Canvas(modifier = Modifier.size(boxSize)) {
            // Degrees of the circle to fill, e.g. 25 gives 90 and 100 gives 360.
            val angle = progress * 360F / 100F
            drawArc(
                color = progressColor,
                // 270 to start the progress indicator at the 12 o'clock position
                startAngle = 270F,
                sweepAngle = angle,
                // fill
                useCenter = true,
                size = boxSizeInPixelsAsSize,
                style = Fill
            )
        }
    }
}
