package com.ralrevio.fitness.ui.device_details

import androidx.navigation.compose.rememberNavController
import com.ralrevio.fitness.R
import com.ralrevio.fitness.textsAfterRotationAndLostNetwork
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The network info screen (a JVM of its own: Compose runs its frames in the first app started). */
@RunWith(RobolectricTestRunner::class)
class WFNetworkInfoViewTest {
    /** Shown again after a rotation, the screen shows a lost network in its own snackbar. */
    @Test
    fun recreatedScreenShowsTheLostNetwork() {
        val texts = textsAfterRotationAndLostNetwork { sensor ->
            WFNetworkInfoView(navController = rememberNavController(), isActive = true, isTabBarVisible = false, sensor = sensor)
        }
        val title = RuntimeEnvironment.getApplication().getString(R.string.app_offline_title)
        assertTrue(texts.toString(), texts.any { title in it })
    }
}
