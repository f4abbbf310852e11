/*
 * Turns a received signal strength in dBm into a 0..1 fraction and draws one of five bar icons,
 * tinted with the on or off color. WFSignalStrengthView only normalizes the RSSI and passes it to
 * WFRawSignalStrengthView. That function picks the icon by testing the fraction against
 * SIGNAL_THRESHOLDS from highest to lowest.
 */
package com.ralrevio.compose.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.R
import com.ralrevio.compose.theme.WahooTheme

/**
 * Values outside these bounds are not clamped, so -30 dBm gives 1.125 and still shows four bars,
 * while -80 dBm gives a negative fraction and shows none.
 */
private const val MAX_DBM: Int = -35
private const val MIN_DBM: Int = -75
private val SIGNAL_THRESHOLDS: List<Float> = listOf(0f, .25f, .50f, .75f)

/**
 * For example, rssi -55 gives (-55 + 75) / 40 = 0.5, which shows two bars.
 */
@Composable
fun WFSignalStrengthView(
    rssi: Int,
    size: Dp = WahooTheme.dimens.iconSize,
    onColor: Color = WahooTheme.colors.successMain,
    offColor: Color = WahooTheme.colors.textSecondary,
) {
    // Maps the RSSI range [MIN_DBM, MAX_DBM] onto 0..1; an RSSI of 0 means no signal
    WFRawSignalStrengthView(
        signalStrength = if (rssi == 0) 0f else (rssi - MIN_DBM).toFloat() / (MAX_DBM - MIN_DBM),
        size = size,
        onColor = onColor,
        offColor = offColor,
    )
}

@Composable
fun WFRawSignalStrengthView(
    signalStrength: Float,
    size: Dp = WahooTheme.dimens.iconSize,
    onColor: Color = WahooTheme.colors.successMain,
    offColor: Color = WahooTheme.colors.textSecondary,
) {
    // The checks use a strict greater-than, so a value exactly on a threshold drops a level: 0.25
    // shows one bar, and 0 or less shows the empty icon in offColor.
    val (image: Int, filter: ColorFilter) = when {
        signalStrength > SIGNAL_THRESHOLDS[3] -> {
            Pair(R.drawable.ic_signal_strength_4, ColorFilter.tint(onColor))
        }
        signalStrength > SIGNAL_THRESHOLDS[2] -> {
            Pair(R.drawable.ic_signal_strength_3, ColorFilter.tint(onColor))
        }
        signalStrength > SIGNAL_THRESHOLDS[1] -> {
            Pair(R.drawable.ic_signal_strength_2, ColorFilter.tint(onColor))
        }
        signalStrength > SIGNAL_THRESHOLDS[0] -> {
            Pair(R.drawable.ic_signal_strength_1, ColorFilter.tint(onColor))
        }
        else -> {
            Pair(R.drawable.ic_signal_strength_0, ColorFilter.tint(offColor))
        }
    }
    // The icon is drawn as a square of the given size, with the chosen tint applied over the
    // drawable.
    Image(
        painter = painterResource(id = image),
        contentDescription = "",
        modifier = Modifier.size(size),
        colorFilter = filter
    )
}

@Composable
@Preview(showBackground = true)
private fun WFRawSignalStrengthViewPreview() {
    // 0.76 is just above the top threshold, so the preview shows the full four-bar icon.
    WFRawSignalStrengthView(
        signalStrength = .76f,
        size = 24.dp,
        onColor = Color.Green,
        offColor = Color.Gray,
    )
}
