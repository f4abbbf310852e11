package com.ralrevio.compose.theme

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material.MaterialTheme
import androidx.compose.material.darkColors
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class WFComposeElevationOverlayTest {

    /**
     * In a dark theme the flag left off tints with the surface's own colour (the custom overlay), and
     * set on tints with the theme's content colour (android's default overlay).
     */
    @Test
    fun defaultOverlayFlagPicksAndroidsContentColor() {
        val surface = Color(0xFF121212) // darkColors' surface; its content colour is white
        var custom = Color.Unspecified
        var platform = Color.Unspecified
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            MaterialTheme(colors = darkColors()) {
                custom = WFComposeElevationOverlay(useDefaultOverlay = false).apply(surface, 8.dp)
                platform = WFComposeElevationOverlay(useDefaultOverlay = true).apply(surface, 8.dp)
            }
        }
        ShadowLooper.idleMainLooper()
        assertEquals(surface, custom)
        assertNotEquals(surface, platform)
    }
}
