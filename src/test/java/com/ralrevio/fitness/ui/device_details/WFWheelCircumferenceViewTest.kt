package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams
import com.ralrevio.fitness.composeRoot
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import com.ralrevio.support.util.StdJSONUtils
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The wheel-size screen in the running app (a JVM of its own: Compose runs its frames in the first app started). */
@RunWith(RobolectricTestRunner::class)
class WFWheelCircumferenceViewTest {
    /**
     * The screen, reached in the device-details host with the sensor id its caller's route passes, lists
     * the asset's sizes; a chosen one is stored for the sensor where the app reads it back.
     */
    @Test
    fun wheelSizeScreenListsTheAssetsSizesAndStoresAChosenOne() {
        ShadowLooper.idleMainLooper()
        // an ANT+ speed sensor as discovery registers it (no ANT radio here, so it stays unconnected)
        val sensor = StdSensorManager.get().registerCp(ANTConnectionParams(2, 4321, 1))
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        lateinit var nav: NavHostController
        activity.setContent { // as WFDeviceDetailsActivity hosts it
            CompositionLocalProvider(LocalActivity provides activity) {
                WFComposeTheme {
                    nav = rememberNavController()
                    WFDeviceDetailsNavHost(navController = nav, sensor = sensor, isActive = true, isModal = false,
                        isTabBarVisible = false, onNavigateUp = {})
                }
            }
        }
        ShadowLooper.idleMainLooper()
        nav.navigate(WFNavHostDestination.WheelCircumference, WFNavHostDestinationArgs.SensorIdArg(sensor.sensorId))
        repeat(10) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(50) } // loaded after 400 ms
        val compose = composeRoot(activity.window.decorView)!!
        compose.measureAndLayoutForTest()
        val rows = compose.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).filter {
            it.config.getOrNull(SemanticsProperties.Text)?.any { t -> Regex("""\d[.,]\d\dm""").matches(t.text) } == true &&
                SemanticsActions.OnClick in it.config
        }
        val wheels = StdJSONUtils.loadJSONFromAsset(activity, "wheel_sizes.json")!!.getJSONArray("wheels")
        assertEquals(wheels.length(), rows.size)
        rows.last().config[SemanticsActions.OnClick].action!!.invoke()
        assertEquals(wheels.getJSONObject(wheels.length() - 1).getDouble("circumference"),
            StdCfgSensor.getWheelCircM(null, sensor.sensorId, sensor.productType), 0.001)
    }
}
