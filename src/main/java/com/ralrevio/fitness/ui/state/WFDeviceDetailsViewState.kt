/*
 * Holds the state for a device details screen: the supplied scaffold and scroll states, a title
 * position and height kept in Compose float states, and a StateFlow with the latest bitmap
 * snapshot of a view. Calling configureScreenshot renders a view into a new bitmap and publishes
 * it to collectors of deviceDetailsScreenshot.
 */
package com.ralrevio.fitness.ui.state

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import androidx.compose.foundation.ScrollState
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class WFDeviceDetailsViewState(
    val scaffoldState: ScaffoldState,
    val scrollState: ScrollState,
) {
    private val _deviceDetailsScreenshot: MutableStateFlow<Bitmap?> = MutableStateFlow(null)
    val deviceDetailsScreenshot: StateFlow<Bitmap?> = _deviceDetailsScreenshot.asStateFlow()

    /**
     * Starts at Float.MAX_VALUE rather than zero until a measured position is written.
     */
    private val _titlePositionY: MutableFloatState = mutableFloatStateOf(Float.MAX_VALUE)
    var titlePositionY: Float
        get() = _titlePositionY.floatValue
        set(value) {
            _titlePositionY.floatValue = value
        }

    private val _titleHeight: MutableFloatState = mutableFloatStateOf(0f)
    var titleHeight: Float
        get() = _titleHeight.floatValue
        set(value) {
            _titleHeight.floatValue = value
        }

    fun configureScreenshot(view: View, offsetX: Float = 0f, offsetY: Float = 0f) {
        // Sized from the view's current width and height; createBitmap throws if either is zero,
        // as before layout.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.apply {
            // Negative offsets shift the drawing up and left, so offsetX 10 and offsetY 50 place
            // view point (10, 50) at the bitmap origin, cropping from the top-left.
            translate(-offsetX, -offsetY)
        }
        view.draw(canvas)
        // Each call replaces the previous bitmap, and the StateFlow emits only when the new value
        // differs.
        _deviceDetailsScreenshot.value = bitmap
    }
}
