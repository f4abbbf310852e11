/*
 * Adds Jetpack Compose Modifier extensions for width-based side padding, navigation bar padding
 * when the device has soft keys, clicks without a ripple, autofill registration, size reporting,
 * borders and shadows. Most of them wrap their work in `composed`, so they can read composition
 * locals such as WahooTheme dimensions and device settings, LocalDensity and the autofill locals.
 * The autofill modifier keeps a remembered node in the autofill tree while it is composed, and
 * feeds it window bounds and focus changes. The border and shadow helpers draw in `drawBehind`,
 * before the content, and the shadow helpers paint through the Android framework Paint.
 */
package com.ralrevio.compose.extensions

import android.graphics.BlurMaskFilter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.autofill.AutofillNode
import androidx.compose.ui.autofill.AutofillType
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.scale
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.boundsInWindow
import androidx.compose.ui.layout.layout
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalAutofill
import androidx.compose.ui.platform.LocalAutofillTree
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.theme.WahooTheme

fun Modifier.applyHorizontalPadding(
    viewWidth: Dp,
    maxViewWidth: Dp = 600.dp,
    defaultPadding: Dp? = null,
    ratio: Float? = null,
) = composed {
    // A non-null ratio overrides every other argument and applies to each side, so ratio 0.1 on a
    // 400dp view gives 40dp start and 40dp end.
    val padding = ratio?.let {
        viewWidth * it
    } ?: run {
        val defaultSidePadding = defaultPadding ?: WahooTheme.dimens.horizontalPadding
        when {
            // Once the view is wider than maxViewWidth plus both default paddings, the surplus is
            // split evenly and the default is added on top. With viewWidth 800dp, maxViewWidth
            // 600dp and default 16dp, 800 > 632, so each side gets 100 + 16 = 116dp. At 500dp each
            // side gets only the 16dp default.
            viewWidth > (defaultSidePadding * 2 + maxViewWidth) -> ((viewWidth - maxViewWidth) / 2) + (defaultPadding
                ?: WahooTheme.dimens.horizontalPadding)
            else -> defaultPadding ?: WahooTheme.dimens.horizontalPadding
        }
    }

    this.padding(start = padding, end = padding)
}


/**
 * Navigation bar insets are applied only when the theme's device settings report soft keys;
 * otherwise an empty Modifier is used, which adds no padding.
 */
fun Modifier.applyNavigationBarPaddingIfHasSoftKeys() = composed {
    Modifier.then(
        if (WahooTheme.deviceSettings.hasSoftKeys) {
            navigationBarsPadding()
        } else {
            Modifier
        }
    )
}

fun Modifier.noRippleClickable(onClick: () -> Unit): Modifier = composed {
    // The interaction source is remembered so that it keeps the same instance across
    // recompositions, and a null indication removes the ripple while the click still works.
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null
    ) {
        onClick()
    }
}

@OptIn(ExperimentalComposeUiApi::class)
fun Modifier.autofill(
    // Add any autofill types you'd like to support on this node
    autofillTypes: List<AutofillType>,
    // Provide a callback for autofill manager to update your UI
    onFill: ((String) -> Unit)
) = composed {
    // Autofill manager is accessible via LocalAutofill
    val autofill = LocalAutofill.current

    // Create an autofill node once and register the node to the autofill tree while this modifier
    // is composed. The node calls the latest onFill and leaves the tree with the modifier.
    val currentOnFill by rememberUpdatedState(onFill)
    // The node is keyed on autofillTypes, so passing a different list creates a new node. The
    // DisposableEffect below then removes the old node's id from the tree and adds the new node.
    val autofillNode = remember(autofillTypes) {
        AutofillNode(
            autofillTypes = autofillTypes,
            onFill = { currentOnFill(it) }
        )
    }
    val autofillTree = LocalAutofillTree.current
    DisposableEffect(autofillTree, autofillNode) {
        autofillTree += autofillNode
        onDispose { autofillTree.children.remove(autofillNode.id) }
    }

    // Finally, chain the modifier.
    // onGloballyPositioned() will retrieve the boundaries of this layout on the screen,
    // and onFocusChanged() will request or cancel autofill for this node.
    this.onGloballyPositioned {
        // The bounds are refreshed in window coordinates on every global positioning, so the
        // autofill service sees where the field is now.
        autofillNode.boundingBox = it.boundsInWindow()
    }.onFocusChanged { focusState ->
        autofill?.run {
            if (focusState.isFocused) {
                requestAutofillForNode(autofillNode)
            } else {
                cancelAutofillForNode(autofillNode)
            }
        }
    }
}

fun Modifier.readSize(onSizeRead: (IntSize) -> Unit) = composed {
    // The size is in pixels and is reported on each global positioning, so the callback can run
    // many times with the same value.
    onGloballyPositioned { onSizeRead.invoke(it.size) }
}

fun Modifier.border(
    start: Border? = null,
    top: Border? = null,
    end: Border? = null,
    bottom: Border? = null,
) =
    this.drawBehind {
        // Each line is centred on its edge, so half of the stroke falls outside the bounds. The
        // top and bottom lines stop one stroke width short of the right edge: with a width of
        // 100px and a 2px stroke, the top runs from 0 to 98px. The start and end lines run the
        // full height.
        top?.let {
            val topLine = Offset(x = 0f, y = 0f)
            val topLineEnd =
                Offset(x = size.width - it.strokeWidth.toPx(), y = 0f)
            drawLine(
                color = it.color,
                start = topLine,
                end = topLineEnd,
                strokeWidth = it.strokeWidth.toPx()
            )
        }

        start?.let {
            val startLine = Offset(x = 0f, y = 0f)
            val startLineEnd =
                Offset(x = 0f, y = size.height)
            drawLine(
                color = it.color,
                start = startLine,
                end = startLineEnd,
                strokeWidth = it.strokeWidth.toPx()
            )
        }

        end?.let {
            val endLine = Offset(x = size.width, y = 0f)
            val endLineEnd =
                Offset(x = size.width, y = size.height)
            drawLine(
                color = it.color,
                start = endLine,
                end = endLineEnd,
                strokeWidth = it.strokeWidth.toPx()
            )
        }

        // The bottom line sits on y = size.height, so half of its stroke lies below the bounds,
        // and its end is shortened just as the top line's is.
        bottom?.let {
            val bottomLine =
                Offset(x = 0f, y = size.height)
            val bottomLineEnd =
                Offset(
                    x = size.width - it.strokeWidth.toPx(),
                    y = size.height
                )
            drawLine(
                color = it.color,
                start = bottomLine,
                end = bottomLineEnd,
                strokeWidth = it.strokeWidth.toPx()
            )
        }
    }

fun Modifier.topRoundedBorder(
    strokeWidth: Dp,
    color: Color,
    cornerRadius: Dp,
) = composed {

    // Density is read during composition so that the Dp values are turned into pixels once,
    // outside the draw lambda.
    val px = LocalDensity.current

    val borderWidth = with(px) {
        // The stroke is doubled because the arcs and the line touch y = 0 and the stroke straddles
        // its path, so about half of it falls above the bounds.
        strokeWidth.toPx() * 2
    }

    val cornerRadiusPixelF = with(px) {
        cornerRadius.toPx()
    }

    val modifier = Modifier
    modifier.drawBehind {
        val width = size.width

        // The left corner is a quarter arc from 180 to 270 degrees, inside a square of side 2r at
        // the top-left. With a width of 200px and r = 16px, the left arc box spans 0 to 32px, the
        // line runs from 16 to 184px, and the right arc box spans 168 to 200px.
        drawArc(
            color,
            startAngle = 180f,
            sweepAngle = 90f,
            useCenter = false,
            topLeft = Offset.Zero,
            size = Size(cornerRadiusPixelF * 2, cornerRadiusPixelF * 2),
            style = Stroke(borderWidth)
        )

        drawLine(
            color,
            Offset(cornerRadiusPixelF, 0f),
            Offset(width - cornerRadiusPixelF, 0f),
            borderWidth
        )

        // The right corner sweeps from 270 to 360 degrees inside a 2r square that is flush with
        // the right edge.
        drawArc(
            color,
            startAngle = 270f,
            sweepAngle = 90f,
            useCenter = false,
            topLeft = Offset(width - cornerRadiusPixelF * 2, 0f),
            size = Size(cornerRadiusPixelF * 2, cornerRadiusPixelF * 2),
            style = Stroke(borderWidth)
        )
    }
}

fun Modifier.circleLayout(): Modifier = layout { measurable, constraints ->
    val placeable = measurable.measure(constraints)

    // 1. take the largest dimension of the placeable ( placeable = measured child )
    // 2. create `size` ( a square ) out of the largest dimension
    val size = maxOf(placeable.height, placeable.width)

    // 3. create the layout with size we measured above
    //
    // example:
    // for a parent with `width: 100, height: 50`
    // the layout will be `width: 100, height: 100`
    //
    // parent height decreases, layout stays 100 because of our measure
    layout(size, size) {
        // 4. place the placeables ( rect ) with topStart at this coordinate
        placeable.placeRelative(
            x = (size - placeable.width) / 2,
            y = (size - placeable.height) / 2
        )
    }
}

fun Modifier.shadow(
    color: Color = Color.Black,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 0.dp,
    blurRadius: Dp = 0.dp,
) = then(
    Modifier.drawBehind {
        with(drawContext.canvas) {
            // A new Paint is built on every draw pass. The rectangle keeps the component's size
            // but is shifted by the offsets, for example 4dp right and 4dp down.
            val paint = Paint()
                .apply {
                    // The blur mask is attached only for a non-zero radius, so a zero blurRadius
                    // draws a hard-edged rectangle.
                    if (blurRadius != 0.dp) {
                        asFrameworkPaint().maskFilter =
                            BlurMaskFilter(blurRadius.toPx(), BlurMaskFilter.Blur.NORMAL)
                    }
                    asFrameworkPaint().color = color.toArgb()
                }
            drawRect(
                offsetX.toPx(),
                offsetY.toPx(),
                size.width + offsetX.toPx(),
                size.height + offsetY.toPx(),
                paint
            )
        }
    }
)

fun Modifier.advancedShadow(
    color: Color = Color.Black,
    alpha: Float = 0.22f,
    borderRadius: Dp = 0.dp,
    offsetX: Dp = 0.dp,
    offsetY: Dp = 2.dp,
    blurRadius: Dp = 5.dp,
    spread: Dp = 0.dp,
    enabled: Boolean = true
) = if (enabled) {
    // When enabled is false, the receiver is returned unchanged and no drawing is added.
    drawBehind {
        val transparentColor = color.copy(alpha = 0f).toArgb()
        val shadowColor = color.copy(alpha = alpha).toArgb()
        with(drawContext.canvas) {
            val paint = Paint().apply {
                asFrameworkPaint().apply {
                    // The fill is fully transparent, so the shadow layer is the only thing that
                    // shows: a blurred, offset copy of the rounded rectangle in the alpha-adjusted
                    // colour.
                    this.color = transparentColor
                    setShadowLayer(
                        blurRadius.toPx(),
                        offsetX.toPx(),
                        offsetY.toPx(),
                        shadowColor
                    )
                }
            }
            // save and restore bracket the spread scale, so the transform ends with this draw and
            // does not affect anything drawn later on the canvas.
            save()
            if (spread > 0.dp) {
                // The scale is taken about the centre, so spread widens both sides equally. A
                // positive spread only enlarges the shadow; zero or a negative value leaves it
                // unscaled.
                scale(
                    spread.toPx().calcSpreadScale(size.width),
                    spread.toPx().calcSpreadScale(size.height),
                    center.x,
                    center.y
                )
            }
            drawRoundRect(
                0f,
                0f,
                size.width,
                size.height,
                borderRadius.toPx(),
                borderRadius.toPx(),
                paint
            )
            restore()
        }
    }
} else this

/**
 * The factor grows the size by the spread on each side: spread 10px on a width of 100px gives 10 /
 * 100 × 2 + 1 = 1.2, so 100px becomes 120px.
 */
private fun Float.calcSpreadScale(size: Float) = (this / size) * 2 + 1
