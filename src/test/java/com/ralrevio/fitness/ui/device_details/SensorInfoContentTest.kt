package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.mutableStateOf
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.fitness.R
import com.ralrevio.fitness.composeRoot
import com.ralrevio.fitness.shownTexts
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The sensor card of the network info screen (a JVM of its own: Compose runs its frames in the first app started). */
@RunWith(RobolectricTestRunner::class)
class SensorInfoContentTest {
    /** A sensor with a cloud registration id shows as registered in its registration status row. */
    @Test
    fun registeredSensorShowsRegisteredStatus() {
        ShadowLooper.idleMainLooper()
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            WFComposeTheme {
                SensorInfoContent(mutableStateOf(false), mutableStateOf("123"), mutableStateOf("1.0"),
                    mutableStateOf(42), mutableStateOf(""), false)
            }
        }
        repeat(3) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        val texts = shownTexts(composeRoot(activity.window.decorView)!!)
        assertTrue(texts.toString(), activity.getString(R.string.Registered) in texts)
    }
}
