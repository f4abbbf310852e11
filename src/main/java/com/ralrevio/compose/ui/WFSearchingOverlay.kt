/*
 * Shows a full-screen searching indicator: a pulsing Bluetooth icon ringed by four concentric
 * circles that grow and fade on a loop, plus an optional centred hint text pinned to the bottom.
 * WFSearchingOverlay lays out the outer box and passes colours and stroke width to RingContent and
 * text styling to BottomContent. RingContent drives all of its motion from one infinite
 * transition, so the icon pulse, ring fade and ring growth share a single clock. BottomContent
 * draws the text only when it is given a usable resource id.
 */
package com.ralrevio.compose.ui

import androidx.annotation.StringRes
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Bluetooth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.R
import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.extensions.toPx
import com.ralrevio.compose.theme.WahooTheme

/**
 * A transparent overlay with animated rings and a ble icon in the middle
 */
@Composable
fun WFSearchingOverlay(
    modifier: Modifier = Modifier,
    ringsColor: Color = MaterialTheme.colors.primary,
    bleIconColor: Color = MaterialTheme.colors.primary,
    ringStrokeSize: Dp = 1.5.dp,
    @StringRes bottomTextResId: Int = R.string.Make_sure_your_sensors_are_awake_to_begin_pairing_and_hold_your_device_close_to_them,
    bottomTextColor: Color = WahooTheme.colors.textPrimary,
    bottomTextFontSize: TextUnit = WahooTheme.font.size.fontSizeSm,
    bottomTextFontWeight: FontWeight = WahooTheme.font.weight.fontWeightsRegular,
    showBottomText: Boolean = true
) {
    // Fills the screen but stays clear of the navigation bar plus the theme's vertical padding, so
    // the bottom-aligned text sits above system UI.
    Box(
        modifier = modifier
            .fillMaxSize()
            .navigationBarsPadding()
            .padding(bottom = WahooTheme.dimens.verticalPadding)
    ) {
        // unbounded = true lets the rings measure larger than this box and stay centred instead of
        // being clamped. The largest ring reaches 240dp × 2.5 = 600dp. The 50dp bottom padding
        // lifts the ring centre above the text.
        RingContent(
            modifier = Modifier
                .fillMaxSize()
                .wrapContentSize(Alignment.Center, unbounded = true)
                .padding(bottom = 50.dp),
            ringsColor = ringsColor,
            bleIconColor = bleIconColor,
            ringStrokeSize = ringStrokeSize
        )

        BottomContent(
            modifier = Modifier.align(Alignment.BottomCenter),
            bottomTextResId = bottomTextResId,
            textColor = bottomTextColor,
            fontSize = bottomTextFontSize,
            fontWeight = bottomTextFontWeight,
            showBottomText = showBottomText
        )
    }
}

/**
 * Draws the icon and rings centred inside the given modifier. Its three animated values are
 * remembered in one transition, so they start over whenever this composable re-enters composition.
 */
@Composable
private fun RingContent(
    modifier: Modifier = Modifier,
    ringsColor: Color,
    bleIconColor: Color,
    ringStrokeSize: Dp
) {

    // Converted once because Stroke takes its width in pixels.
    val ringStrokePx = ringStrokeSize.toPx
    // Base diameters at scale 1. Each ring is drawn at its base diameter times the shared ringSize
    // factor.
    val ringSize1 = 90.dp
    val ringSize2 = 140.dp
    val ringSize3 = 190.dp
    val ringSize4 = 240.dp

    // Animation states!!
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // Icon pulse: fades from opaque to 0.1 over 1000ms, then reverses, so a full cycle takes
    // 2000ms.
    val iconAlpha = infiniteTransition.animateFloat(
        initialValue = 1.0f, targetValue = 0.1f,
        animationSpec = infiniteRepeatable(
            animation = tween(1000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = ""
    )
    // Uses the same 2500ms linear Restart spec as ringSize, so fade and growth stay in step. At
    // 1250ms the rings are at scale 1.75 and alpha 0.5. They then jump back to scale 1 and full
    // opacity.
    val ringAlpha = infiniteTransition.animateFloat(
        initialValue = 1.0f, targetValue = 0.0f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = ""
    )
    val ringSize = infiniteTransition.animateFloat(
        initialValue = 1f, targetValue = 2.5f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = ""
    )

    // Rings UI!!
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        Icon(
            imageVector = Icons.Filled.Bluetooth,
            contentDescription = "searching",
            modifier = Modifier
                .size(WahooTheme.dimens.iconSize)
                .graphicsLayer(alpha = iconAlpha.value),
            tint = bleIconColor
        )

        // Fades all four rings together. Each Canvas's own fixed alpha multiplies with this one,
        // so at 1250ms the outer ring shows 0.2 × 0.5 = 0.1.
        Box(
            modifier = Modifier.graphicsLayer(alpha = ringAlpha.value),
            contentAlignment = Alignment.Center
        ) {
            // Each ring's layer alpha steps down from 1.0 to 0.6, 0.3 and 0.2, so wider rings look
            // fainter at every moment.
            Canvas(
                modifier = Modifier
                    .size(ringSize1 * ringSize.value)
                    .graphicsLayer(alpha = 1.0f)
                    .padding(0.5.dp)
            ) {
                // With no radius or centre given, the circle is centred and sized to the smaller
                // side of the draw area. The Stroke style makes it an outline rather than a filled
                // disc.
                drawCircle(
                    color = ringsColor,
                    style = Stroke(width = ringStrokePx)
                )
            }
            Canvas(
                modifier = Modifier
                    .size(ringSize2 * ringSize.value)
                    .graphicsLayer(alpha = 0.6f)
                    .padding(0.5.dp)
            ) {
                drawCircle(
                    color = ringsColor,
                    style = Stroke(width = ringStrokePx)
                )
            }
            Canvas(
                modifier = Modifier
                    .size(ringSize3 * ringSize.value)
                    .graphicsLayer(alpha = 0.3f)
                    .padding(0.5.dp)
            ) {
                drawCircle(
                    color = ringsColor,
                    style = Stroke(width = ringStrokePx)
                )
            }
            Canvas(
                modifier = Modifier
                    .size(ringSize4 * ringSize.value)
                    .graphicsLayer(alpha = 0.2f)
                    .padding(0.5.dp)
            ) {
                drawCircle(
                    color = ringsColor,
                    style = Stroke(width = ringStrokePx)
                )
            }
        }
    }
}

/**
 * Renders the optional hint text centred across the full width with device-based horizontal
 * padding.
 */
@Composable
private fun BottomContent(
    modifier: Modifier = Modifier,
    @StringRes bottomTextResId: Int,
    textColor: Color,
    fontSize: TextUnit,
    fontWeight: FontWeight,
    showBottomText: Boolean
) {
    // Ids 0 and -1 drop the text from composition entirely, before stringResource is ever called
    // with them. showBottomText only toggles visibility.
    if (bottomTextResId != -1 && bottomTextResId != 0) {
        // showBottomText goes to WFAnimatedVisibility as its visible flag, separate from the id
        // check above.
        WFAnimatedVisibility(visible = showBottomText, modifier = modifier) {
            // Line height is the caller's font size times a theme multiplier, so spacing scales
            // with whatever fontSize is passed in.
            WFText(
                Modifier
                    .fillMaxWidth()
                    .applyHorizontalPadding(viewWidth = WahooTheme.deviceSettings.screenWidthDp),
                stringResource(bottomTextResId),
                color = textColor,
                textAlign = TextAlign.Center,
                fontWeight = fontWeight,
                fontSize = fontSize,
                lineHeight = fontSize * WahooTheme.font.lineHeight.lineHeightsProseSm
            )
        }
    }
}
