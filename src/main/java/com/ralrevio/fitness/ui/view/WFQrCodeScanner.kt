/*
 * Shows a back-camera preview and hands frames to a QR analyzer, with a darkened scrim and a
 * square viewport drawn over the preview. A CameraX provider future is obtained once per
 * composition. The AndroidView factory builds the preview and analysis use cases, binds them to
 * the current lifecycle owner, and records them in boundUseCases only when binding succeeds. The
 * DisposableEffect uses that same list to clear analyzers and unbind exactly those use cases.
 * Drawing happens in drawWithContent: camera content first, then the scrim, then the viewport (via
 * drawFull or drawSplit, the latter using drawSplitArc), then an optional laser line.
 */
package com.ralrevio.fitness.ui.view

import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import com.google.mlkit.vision.barcode.common.Barcode
import com.ralrevio.compose.theme.WahooTheme

/**
 * Scanned barcodes and bind failures are reported only through the two callbacks. laserStrokeWidth
 * defaults to half of strokeWidth, so the default 2.dp border gives a 1.dp laser.
 */
@Composable
fun WFQrCodeScanner(
    modifier: Modifier = Modifier,
    cornerRadius: Dp = WahooTheme.dimens.cornerRadius,
    strokeColor: Color = WahooTheme.colors.infoMain,
    strokeWidth: Dp = 2.dp,
    scrimColor: Color = Color(0x99000000),
    style: WFQrCodeScannerViewPortStyle = WFQrCodeScannerViewPortStyle.FULL,
    laserStyle: WFQrCodeScannerLaserStyle = WFQrCodeScannerLaserStyle.NONE,
    laserColor: Color = WahooTheme.colors.errorMain,
    laserStrokeWidth: Dp = strokeWidth / 2,
    pulseLaser: Boolean = true,
    scanTypes: List<Int> = listOf(Barcode.TYPE_URL, Barcode.TYPE_TEXT),
    onQrsScanned: (List<Barcode>) -> Unit,
    onFailedToBindCamera: (Throwable) -> Unit,
) {
    val context = LocalContext.current
    val owner = LocalLifecycleOwner.current
    // Remembered so the same provider future is reused across recompositions and during disposal.
    val cameraProviderFuture = remember { ProcessCameraProvider.getInstance(context) }
    // Use cases bound by this composable, released when it leaves composition.
    val boundUseCases = remember { mutableListOf<UseCase>() }
    // Keyed on Unit, so it is set up once and disposed only when the composable leaves
    // composition.
    DisposableEffect(Unit) {
        onDispose {
            // Analyzers are cleared before unbinding, so no further frames reach onQrsScanned
            // after disposal.
            boundUseCases.filterIsInstance<ImageAnalysis>().forEach { it.clearAnalyzer() }
            // The list stays empty when binding failed or never happened. This guard skips the
            // blocking get() and leaves nothing to unbind in that case.
            if (boundUseCases.isNotEmpty()) {
                // Only this composable's use cases are unbound, not everything on the process-wide
                // provider, so other bindings are left untouched.
                cameraProviderFuture.get().unbind(*boundUseCases.toTypedArray())
            }
            boundUseCases.clear()
        }
    }
    val infiniteTransition = rememberInfiniteTransition(label = "")
    // When pulsing, alpha runs linearly from 1 to 0.1 over 750 ms and back, a 1.5 s full cycle.
    // Otherwise a constant state of 1 keeps the same State type for laserAlpha.value.
    val laserAlpha = if (pulseLaser) {
        infiniteTransition.animateFloat(
            initialValue = 1f,
            targetValue = 0.1f,
            animationSpec = infiniteRepeatable(animation = tween(durationMillis = 750, easing = LinearEasing), RepeatMode.Reverse),
            label = ""
        )
    } else {
        // Remembered so the non-pulsing branch still returns a stable State across recompositions.
        remember { mutableFloatStateOf(1f) }
    }

    // Camera view layered under the scrim pattern
    Box(
        modifier = modifier
            .drawWithContent {
                val canvasWidth = size.width
                val canvasHeight = size.height
                // The viewport is a square 70% of the shorter side. For example, a 1080x1920
                // canvas gives 756, centred at a left offset of 162 and a top offset of 582.
                val edgeSize = if (canvasWidth > canvasHeight) canvasHeight * 0.7f else canvasWidth * 0.7f
                // Order matters: camera content is drawn first, the scrim covers it, and the
                // viewport step then removes the scrim inside the square.
                drawContent()
                drawRect(color = scrimColor)
                when (style) {
                    WFQrCodeScannerViewPortStyle.FULL -> {
                        this.drawFull(
                            canvasWidth = canvasWidth,
                            canvasHeight = canvasHeight,
                            width = edgeSize,
                            height = edgeSize,
                            cornerRadius = cornerRadius.toPx(),
                            strokeWidth = strokeWidth.toPx(),
                            strokeColor = strokeColor
                        )
                    }
                    WFQrCodeScannerViewPortStyle.SPLIT -> {
                        // SPLIT receives twice the stroke width, so its corner brackets are drawn
                        // thicker than the FULL border.
                        this.drawSplit(
                            canvasWidth = canvasWidth,
                            canvasHeight = canvasHeight,
                            width = edgeSize,
                            height = edgeSize,
                            cornerRadius = cornerRadius.toPx(),
                            strokeWidth = strokeWidth.toPx() * 2,
                            strokeColor = strokeColor
                        )
                    }
                    // NONE leaves the full scrim with no cut-out. The laser below is also skipped
                    // for this style.
                    WFQrCodeScannerViewPortStyle.NONE -> {}
                }
                // The line is only drawn when both a viewport and a laser style are set. A 20 px
                // dash / 20 px gap pattern applies only to DASHED; other styles draw it solid.
                if (style != WFQrCodeScannerViewPortStyle.NONE && laserStyle != WFQrCodeScannerLaserStyle.NONE) {
                    val pathEffect = PathEffect.dashPathEffect(floatArrayOf(20f, 20f), 0f)
                    val lineColor = laserColor.copy(alpha = laserAlpha.value)
                    val horizontalOffset = (canvasWidth - edgeSize) / 2
                    // In FULL the laser is inset by one stroke width at each end, so it stops
                    // inside the border. SPLIT has no full border, so it spans the whole square.
                    val strokeOffset = if (style == WFQrCodeScannerViewPortStyle.FULL) strokeWidth else 0.dp
                    val verticalOffset = (canvasHeight - edgeSize) / 2
                    // The laser sits at the vertical centre of the square. In the 1080x1920
                    // example that is 582 + 378 = 960.
                    val lineY = verticalOffset + edgeSize / 2
                    drawLine(
                        color = lineColor,
                        start = Offset(
                            x = horizontalOffset + strokeOffset.toPx(),
                            y = lineY
                        ),
                        end = Offset(
                            x = horizontalOffset + edgeSize - strokeOffset.toPx(),
                            y = lineY
                        ),
                        strokeWidth = laserStrokeWidth.toPx(),
                        pathEffect = if (laserStyle == WFQrCodeScannerLaserStyle.DASHED) pathEffect else null
                    )
                }
            }
    ) {
        // The factory runs once when the view is created. scanTypes, onQrsScanned and owner are
        // read as they are at that moment.
        AndroidView(
            modifier = Modifier.fillMaxSize(),
            factory = { ctx ->
                PreviewView(ctx).apply {
                    // FILL_CENTER crops the camera image to fill the box, so the preview keeps its
                    // aspect ratio without letterboxing.
                    this.scaleType = PreviewView.ScaleType.FILL_CENTER
                    val previewView = this
                    val cameraSelector =
                        CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
                    val preview = Preview.Builder().build().also {
                        it.setSurfaceProvider(previewView.surfaceProvider)
                    }
                    val imageAnalysis = ImageAnalysis.Builder().build()
                    // The analyzer runs on the main executor, so onQrsScanned is invoked on the
                    // main thread.
                    imageAnalysis.setAnalyzer(
                        ContextCompat.getMainExecutor(ctx),
                        QrCodeAnalyzer(scanTypes) { qrs -> onQrsScanned(qrs) }
                    )
                    // The call to get() and the binding itself are both wrapped. Any exception
                    // from either goes to onFailedToBindCamera, and the use cases are recorded
                    // only on success.
                    runCatching {
                        cameraProviderFuture.get().bindToLifecycle(owner, cameraSelector, preview, imageAnalysis)
                    }
                        .onSuccess { boundUseCases += listOf(preview, imageAnalysis) }
                        .onFailure(onFailedToBindCamera)
                }
            }
        )
    }
}

/**
 * Draws the viewport as a complete rounded rectangle. The offset parameter moves the rectangle up
 * by that amount; the caller here leaves it at 0.
 */
private fun ContentDrawScope.drawFull(
    canvasWidth: Float,
    canvasHeight: Float,
    width: Float,
    height: Float,
    cornerRadius: Float,
    strokeWidth: Float,
    strokeColor: Color,
    offset: Float = 0f
) {
    // Centres the rectangle. For example, (1080 - 756) / 2 = 162.
    val horizontalOffset = (canvasWidth - width) / 2
    val verticalOffset = (canvasHeight - height) / 2 - offset
    // Cut out a rounded rect
    drawRoundRect(
        color = Color.Transparent,
        topLeft = Offset(horizontalOffset, verticalOffset),
        size = Size(width, height),
        cornerRadius = CornerRadius(cornerRadius),
        blendMode = BlendMode.SrcIn
    )
    // Draw the border
    drawRoundRect(
        color = strokeColor,
        topLeft = Offset(horizontalOffset, verticalOffset),
        size = Size(width, height),
        cornerRadius = CornerRadius(cornerRadius),
        style = Stroke(width = strokeWidth),
        blendMode = BlendMode.Src
    )
}

/**
 * Draws the viewport as four corner brackets. Each bracket is a 90° arc of radius cornerRadius
 * with two straight segments running inward from the ends of the arc.
 */
private fun ContentDrawScope.drawSplit(
    canvasWidth: Float,
    canvasHeight: Float,
    width: Float,
    height: Float,
    cornerRadius: Float,
    strokeWidth: Float,
    strokeColor: Color,
    offset: Float = 0f
) {
    // Each straight segment is 10% of the square's side, for example 75.6 px for a 756 px square.
    val lineLength = width * .1f
    val horizontalOffset = (canvasWidth - width) / 2
    val verticalOffset = (canvasHeight - height) / 2 - offset
    // Cut out a rounded rect
    drawRoundRect(
        color = Color.Transparent,
        topLeft = Offset(horizontalOffset, verticalOffset),
        size = Size(width, height),
        cornerRadius = CornerRadius(cornerRadius, cornerRadius),
        blendMode = BlendMode.Clear
    )
    // Draw the corner brackets
    val totalWidth = horizontalOffset + width
    // totalWidth and totalHeight are the right and bottom edges of the square, not its size.
    val totalHeight = verticalOffset + height
    // Starts below the top-left arc's end at y + cornerRadius, where the arc meets the left edge.
    drawLine(
        color = strokeColor,
        start = Offset(horizontalOffset, verticalOffset + cornerRadius),
        end = Offset(horizontalOffset, verticalOffset + cornerRadius + lineLength),
        strokeWidth = strokeWidth
    )
    // Arc angles follow the clockwise-from-3-o'clock convention. 180° to 270° traces the top-left
    // corner inside a 2r box anchored at the square's corner.
    drawSplitArc(
        color = strokeColor,
        radius = cornerRadius,
        strokeWidth = strokeWidth,
        startAngle = 180f,
        x = horizontalOffset,
        y = verticalOffset
    )
    drawLine(
        color = strokeColor,
        start = Offset(horizontalOffset + cornerRadius, verticalOffset),
        end = Offset(horizontalOffset + cornerRadius + lineLength, verticalOffset),
        strokeWidth = strokeWidth
    )
    // The start x simplifies to totalWidth - cornerRadius, where the top-right arc begins. The
    // segment then runs left by lineLength.
    drawLine(
        color = strokeColor,
        start = Offset(totalWidth - 2 * cornerRadius + cornerRadius, verticalOffset),
        end = Offset(totalWidth - 2 * cornerRadius + cornerRadius - lineLength, verticalOffset),
        strokeWidth = strokeWidth
    )
    // 270° to 360° covers the top-right corner. Its box is shifted left by 2r so it ends flush
    // with the right edge.
    drawSplitArc(
        color = strokeColor,
        radius = cornerRadius,
        strokeWidth = strokeWidth,
        startAngle = 270f,
        x = totalWidth - 2 * cornerRadius,
        y = verticalOffset
    )
    drawLine(
        color = strokeColor,
        start = Offset(totalWidth, verticalOffset + cornerRadius),
        end = Offset(totalWidth, verticalOffset + cornerRadius + lineLength),
        strokeWidth = strokeWidth
    )
    drawLine(
        color = strokeColor,
        start = Offset(totalWidth, totalHeight - cornerRadius - lineLength),
        end = Offset(totalWidth, totalHeight - cornerRadius),
        strokeWidth = strokeWidth
    )
    // 360° is the same as 0°, so this sweeps from 3 o'clock to 6 o'clock: the bottom-right corner.
    drawSplitArc(
        color = strokeColor,
        radius = cornerRadius,
        strokeWidth = strokeWidth,
        startAngle = 360f,
        x = totalWidth - 2 * cornerRadius,
        y = totalHeight - 2 * cornerRadius
    )
    drawLine(
        color = strokeColor,
        start = Offset(totalWidth - cornerRadius, totalHeight),
        end = Offset(totalWidth - cornerRadius - lineLength, totalHeight),
        strokeWidth = strokeWidth
    )
    drawLine(
        color = strokeColor,
        start = Offset(horizontalOffset + cornerRadius, totalHeight),
        end = Offset(horizontalOffset + cornerRadius + lineLength, totalHeight),
        strokeWidth = strokeWidth
    )
    // 90° to 180° covers the bottom-left corner, with its box raised by 2r so it ends flush with
    // the bottom edge.
    drawSplitArc(
        color = strokeColor,
        radius = cornerRadius,
        strokeWidth = strokeWidth,
        startAngle = 90f,
        x = horizontalOffset,
        y = totalHeight - 2 * cornerRadius
    )
    drawLine(
        color = strokeColor,
        start = Offset(horizontalOffset, totalHeight - cornerRadius - lineLength),
        end = Offset(horizontalOffset, totalHeight - cornerRadius),
        strokeWidth = strokeWidth
    )
}

private fun ContentDrawScope.drawSplitArc(
    color: Color,
    radius: Float,
    strokeWidth: Float,
    startAngle: Float,
    x: Float,
    y: Float,
) {
    // The square bounding box of side 2 * radius matches the corner rounding, so the arc lines up
    // with the straight segments. useCenter = false draws only the curve, without wedge lines to
    // the centre.
    drawArc(
        color = color,
        startAngle = startAngle,
        sweepAngle = 90f,
        useCenter = false,
        topLeft = Offset(x, y),
        size = Size(radius * 2, radius * 2),
        style = Stroke(strokeWidth)
    )
}
