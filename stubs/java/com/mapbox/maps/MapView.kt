// Mapbox maps (com.mapbox.maps), not served by any registry: a plain stand-in written from the
// app's callers. A real Android view in place of the map: it shows a plain ground colour (dark for a
// dark or satellite style), passes its touches to its MapboxMap and holds its plugins.
package com.mapbox.maps

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

class MapView(context: Context, mapInitOptions: MapInitOptions) : FrameLayout(context) {

    constructor(context: Context) : this(context, MapInitOptions(context))

    constructor(context: Context, attrs: AttributeSet?) : this(context, MapInitOptions(context))

    private val mapboxMap = MapboxMap(this, mapInitOptions.mapOptions.pixelRatio)

    internal val plugins = HashMap<Class<*>, Any>()

    init {
        showStyle("")
    }

    fun getMapboxMap(): MapboxMap = mapboxMap

    override fun onTouchEvent(event: MotionEvent): Boolean = mapboxMap.onTouchEvent(event)

    internal fun showStyle(styleUri: String) {
        val dark = "dark" in styleUri || "satellite" in styleUri
        setBackgroundColor(if (dark) Color.rgb(0x2B, 0x2D, 0x30) else Color.rgb(0xE8, 0xE4, 0xDC))
    }

    @Suppress("UNCHECKED_CAST")
    internal inline fun <reified T : Any> plugin(create: () -> T): T =
        plugins.getOrPut(T::class.java, create) as T
}
