/*
 * Sends the support module's hook actions as plain broadcasts to the Robolectric application and
 * checks their effect on the singleton managers. The web server starts and stops, and a saved
 * connection params set is gone after the delete-all action. The main looper is idled after each
 * broadcast, so the receivers have run before the assertions.
 */
package com.ralrevio.support

import android.content.Intent
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet
import com.ralrevio.connector.conn.devices.sim.SIMDeviceBtleHr
import com.ralrevio.support.stdsensors.StdSensorProfileManager
import com.ralrevio.support.webserver.StdWebServerManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The ADB hooks arrive as broadcasts to the running app, the way `adb shell am broadcast -a ...` sends them. */
@RunWith(RobolectricTestRunner::class)
class AdbHooksTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Sends an intent carrying only the action string, with no extras, as the shell broadcast
     * does.
     */
    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun webServerStopAndDeleteAllCpSetsArrive() {
        // Idles once first, so any work queued during application start has run before the
        // managers are fetched and the first broadcast goes out.
        ShadowLooper.idleMainLooper()
        val server = StdWebServerManager.get()
        broadcast("com.ralrevio.support.webserver.StdWebServerManager.START")
        assertTrue(server.isServerStarted)
        broadcast("com.ralrevio.support.webserver.StdWebServerManager.STOP")
        assertFalse(server.isServerStarted)

        val profiles = StdSensorProfileManager.get()
        // The set is built from the simulated heart-rate device's params. saveCpSet stores it
        // under its id, so getCpSet finds it before the delete.
        val cpSet = ConnectionParamsSet(SIMDeviceBtleHr.CP)
        profiles.saveCpSet(cpSet)
        assertNotNull(profiles.getCpSet(cpSet.id))
        broadcast("com.ralrevio.support.stdsensors.StdSensorProfileManager.DELETE_ALL_CP_SETS")
        assertNull(profiles.getCpSet(cpSet.id))
    }
}
