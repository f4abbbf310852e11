package com.ralrevio.fitness.ui.device_details

import android.net.ConnectivityManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.navigation.compose.rememberNavController
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams
import com.ralrevio.fitness.R
import com.ralrevio.fitness.composeRoot
import com.ralrevio.fitness.shownTexts
import com.ralrevio.fitness.viewmodel.WFNetworkReachabilityViewModel
import com.ralrevio.support.stdsensors.StdSensorManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetwork

/** The KICKR ROLLR power meter screen (a JVM of its own: Compose runs its frames in the first app started). */
@RunWith(RobolectricTestRunner::class)
class WFKickrRollrSelectPmViewTest {
    /** Shown again after a rotation, the screen shows a lost network in its own snackbar, by its title. */
    @Test
    fun recreatedScreenShowsTheLostNetwork() {
        ShadowLooper.idleMainLooper()
        val sensor = StdSensorManager.get().registerCp(ANTConnectionParams(2, 4321, 1))
        val screen = Robolectric.buildActivity(ComponentActivity::class.java).setup()
        fun show(activity: ComponentActivity) {
            activity.setContent { // with the activity WFDeviceDetailsActivity provides
                CompositionLocalProvider(LocalActivity provides activity) {
                    WFComposeTheme {
                        WFKickrRollrSelectPmView(navController = rememberNavController(), isActive = true,
                            isTabBarVisible = false, sensor = sensor)
                    }
                }
            }
            repeat(3) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        }
        show(screen.get())
        val activity = screen.recreate().get() // rotated: a new activity, the same view models
        show(activity)
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks
            .filter { it.javaClass.enclosingClass == WFNetworkReachabilityViewModel::class.java }
            .forEach { it.onLost(ShadowNetwork.newInstance(1)) }
        repeat(5) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        val title = activity.getString(R.string.app_offline_title)
        val texts = shownTexts(composeRoot(activity.window.decorView)!!)
        assertTrue(texts.toString(), title in texts)
    }
}
