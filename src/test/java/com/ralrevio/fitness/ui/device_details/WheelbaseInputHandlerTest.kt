/*
 * Checks that WheelbaseInputHandler passes only text that can start a number on to the sensor view
 * model's wheelbase state. A sensor is registered with StdSensorManager and wrapped in a
 * WFSensorViewModel. The handler is then called like a function with each typed string, and the
 * state is read back afterwards.
 */
package com.ralrevio.fitness.ui.device_details

import com.ralrevio.connector.conn.connections.params.ANTConnectionParams
import com.ralrevio.fitness.viewmodel.WFSensorViewModel
import com.ralrevio.support.stdsensors.StdSensorManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class WheelbaseInputHandlerTest {
    /** The wheelbase field ignores text that can't start a number, such as a lone point, and stores a typed number. */
    @Test
    fun wheelbaseFieldIgnoresTextThatIsNoNumberAndStoresANumber() {
        ShadowLooper.idleMainLooper()
        val sensor = StdSensorManager.get().registerCp(ANTConnectionParams(2, 4321, 1))
        val viewModel = WFSensorViewModel(sensor)
        val handler = WheelbaseInputHandler(viewModel)
        handler(".")
        handler("-")
        // Neither rejected input wrote a value, so the state is still null.
        assertNull(viewModel.kickrAdvanced.wheelbase.value)
        handler("1005")
        assertEquals(1005, viewModel.kickrAdvanced.wheelbase.value)
    }
}
