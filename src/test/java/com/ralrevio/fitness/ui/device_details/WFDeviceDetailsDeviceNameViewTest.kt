/*
 * Checks the device-name card's validation. Two sensors are registered and named Mine and Taken,
 * and the card is composed for the first. A local enter helper types a name through the text
 * field's semantics, presses Done and returns the texts then shown. An empty name and the other
 * sensor's name must each show their message and leave Mine stored; a free name must be stored.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.text.AnnotatedString
import androidx.navigation.compose.rememberNavController
import com.ralrevio.compose.theme.WFComposeTheme
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams
import com.ralrevio.fitness.R
import com.ralrevio.fitness.composeRoot
import com.ralrevio.fitness.shownTexts
import com.ralrevio.fitness.ui.state.WFDeviceDetailsViewState
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.database.StdCfgSensor
import com.ralrevio.support.stdsensors.StdSensorManager
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The name card of the device details (a JVM of its own: Compose runs its frames in the first app started). */
@RunWith(RobolectricTestRunner::class)
class WFDeviceDetailsDeviceNameViewTest {
    /** An empty name, or one another sensor has, is not stored and its message shows at Done; a free name is stored. */
    @Test
    fun emptyOrTakenNameIsNotStoredAndSaysWhy() {
        ShadowLooper.idleMainLooper()
        val sensor = StdSensorManager.get().registerCp(ANTConnectionParams(2, 4321, 1))
        val other = StdSensorManager.get().registerCp(ANTConnectionParams(2, 4322, 1))
        StdCfgSensor.setDisplayName(null, sensor.sensorId, "Mine")
        StdCfgSensor.setDisplayName(null, other.sensorId, "Taken")
        val viewModel = WFSensorViewModel(sensor)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            CompositionLocalProvider(LocalActivity provides activity) {
                WFComposeTheme {
                    WFDeviceDetailsDeviceNameView(viewModel = viewModel, navController = rememberNavController(),
                        state = WFDeviceDetailsViewState(rememberScaffoldState(), rememberScrollState()))
                }
            }
        }
        ShadowLooper.idleMainLooper()
        // The Compose root view of the content, taken once and reused by every enter call.
        val compose = composeRoot(activity.window.decorView)!!
        // types the name, presses Done and gives the texts shown then
        fun enter(name: String): List<String> {
            // Lays out first so the semantics tree reflects the last entry's changes before the
            // field is looked up.
            compose.measureAndLayoutForTest()
            // The one node that accepts SetText is the name field; single fails if the card shows
            // none or several.
            val field = compose.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true).single { SemanticsActions.SetText in it.config }
            field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(name))
            // OnImeAction stands for pressing Done on the keyboard.
            field.config[SemanticsActions.OnImeAction].action!!.invoke()
            repeat(5) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
            return shownTexts(compose)
        }
        assertTrue(activity.getString(R.string.display_dlg_err_empty_name_desc) in enter(""))
        assertTrue(activity.getString(R.string.Name_is_already_in_use) in enter("Taken"))
        // Both rejected names left the stored name as it was.
        assertEquals("Mine", sensor.displayName)
        enter("Yours")
        // Read from the sensor itself, so this checks the stored name, not just the field's text.
        assertEquals("Yours", sensor.displayName)
    }
}
