/*
 * Opens the settings route activity for a signed-in user and finds the Capacitor bridge behind its
 * portal. It then acts as the web page by posting JSON messages to the bridge's "androidBridge"
 * interface. The local call helper waits until the plugin thread has handled a message, then steps
 * the main looper and collects each script the web view evaluates into the shared sent list. It
 * returns the last collected script that names the callback id. Replies are compared as whole
 * strings, and listener events are picked out of sent by their callback id.
 */
package com.ralrevio.wsm.capacitor

import android.content.Intent
import android.os.Looper
import com.getcapacitor.BridgeFragment
import com.getcapacitor.MessageHandler
import com.ralrevio.fitness.failingOnCrash
import com.ralrevio.fitness.signedInReadyToScan
import com.ralrevio.fitness.ui.activity.WFSettingsRouteActivity
import com.ralrevio.fitness.withDescendants
import com.ralrevio.support.database.StdCfgType
import com.ralrevio.support.database.StdCfgUser
import io.ionic.portals.PortalView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SensorManagerPluginTest {

    /**
     * The settings screen's portal creates the plugin; what the page posts reaches it, is stored, and
     * its answer goes back to the page (a live value with none yet leaves the value out). The resumed
     * plugin sends the workout's states to the page's listener and takes the ADB hook's calls; after
     * more returns to the screen, a saved location made from the page reaches its listener once.
     */
    @Test
    fun pageCallsReachThePortalsPlugin() = failingOnCrash { crashes ->
        signedInReadyToScan(RuntimeEnvironment.getApplication())
        // The route extra opens the activity on its settings page, and setup takes it through
        // create, start and resume.
        val screen = Robolectric.buildActivity(WFSettingsRouteActivity::class.java,
            Intent().putExtra("route", "/settings")).setup()
        val activity = screen.get()
        ShadowLooper.idleMainLooper()
        // The first PortalView in the window's view tree holds the portal, and its id is also the
        // id of the fragment that hosts the bridge.
        val portalView = activity.window.decorView.withDescendants().filterIsInstance<PortalView>().first()
        val bridge = (activity.supportFragmentManager.findFragmentById(portalView.id) as BridgeFragment).bridge
        assertTrue(bridge.getPlugin("SensorManagerPlugin").instance is SensorManagerPlugin)
        val page = shadowOf(bridge.webView).getJavascriptInterface("androidBridge") as MessageHandler

        // what the page is sent, in order: each script the web view runs as the main looper goes
        val sent = mutableListOf<String>()
        // Runs main-looper tasks one at a time. After each task it records the web view's last
        // evaluated script if that is a different object from the last one kept. If a single task
        // evaluates two scripts, only the second is recorded.
        fun runMainLooper() = shadowOf(Looper.getMainLooper()).let { looper ->
            while (!looper.isIdle) {
                looper.runOneTask()
                shadowOf(bridge.webView).lastEvaluatedJavascript?.takeIf { it !== sent.lastOrNull() }?.let { sent += it }
            }
        }
        fun post(callbackId: String, methodName: String, options: JSONObject) = page.postMessage(JSONObject()
            .put("callbackId", callbackId).put("pluginId", "SensorManagerPlugin").put("methodName", methodName).put("options", options).toString())
        fun call(callbackId: String, methodName: String, options: JSONObject): String {
            post(callbackId, methodName, options)
            val done = CountDownLatch(1)
            // Bridge.execute queues onto the same plugin thread that handles posted messages, so
            // the count-down runs only after the message posted above has been handled.
            bridge.execute { done.countDown() }
            val finished = done.await(10, TimeUnit.SECONDS)
            assertTrue("plugin thread: ${crashes.first}", finished)
            // Waits up to 100 rounds, 100 ms apart, for a reply naming this callback id. If none
            // comes, last throws NoSuchElementException.
            for (wait in 1..100) {
                runMainLooper()
                if (sent.any { "\"callbackId\":\"$callbackId\"" in it }) break
                Thread.sleep(100)
            }
            return sent.last { "\"callbackId\":\"$callbackId\"" in it }
        }
        // The exact script that the bridge evaluates for a successful reply that is not saved.
        // Because the whole string is compared, any change in key order or spacing fails the test.
        fun answer(callbackId: String, methodName: String, data: String) = "window.Capacitor.fromNative({\"save\":false," +
            "\"callbackId\":\"$callbackId\",\"pluginId\":\"SensorManagerPlugin\",\"methodName\":\"$methodName\",\"success\":true,\"data\":$data})"

        assertEquals(answer("1", "setUserWeight", "{\"completed\":true}"),
            call("1", "setUserWeight", JSONObject().put("userWeight", 72.5)))
        assertEquals(72.5, StdCfgUser.getWeightKg(), 0.01)

        val config = JSONObject().put("hrZoneCfg", JSONArray(listOf(110, 130, 150, 170)))
            .put("pwrZoneCfg", JSONArray(listOf(120, 160, 190, 220, 260, 330, 400)))
            .put("wheelCirumference", 2105).put("timezone", "UTC").put("ftp", 250).put("gender", "female")
            .put("heartrateMax", 185).put("height", 170).put("weight", 64).put("age", 41)
        assertEquals(answer("2", "configureForWorkouts", "{\"completed\":true}"),
            call("2", "configureForWorkouts", JSONObject().put("config", config)))
        // Power zones 1 and 7 are the first and last of the seven ceilings sent, 120 and 400. The
        // weight comes back as a Double, so 64.0 is needed for the list to be equal.
        assertEquals(listOf(110, 130, 150, 170, 120, 400, 250, 64.0), listOf(StdCfgType.HR_ZONE_1_CEIL,
            StdCfgType.HR_ZONE_2_CEIL, StdCfgType.HR_ZONE_3_CEIL, StdCfgType.HR_ZONE_4_CEIL, StdCfgType.PWR_ZONE_1_CEIL,
            StdCfgType.PWR_ZONE_7_CEIL).map { StdCfgUser.getValue(it) } + StdCfgUser.getFtp() + StdCfgUser.getWeightKg())
        assertEquals(41, StdCfgUser.getAgeYears())

        assertEquals(answer("3", "getValueUsingCruxDefnType", "{\"formattedValue\":\"\",\"formattedUnits\":\"Blank\"}"),
            call("3", "getValueUsingCruxDefnType", JSONObject().put("cruxDefnType", 70)))

        // started and paused from the page: its listener hears both states (1 recording, 2 paused)
        post("4", "addListener", JSONObject().put("eventName", "workoutStateChangeEvent"))
        call("5", "workoutStart", JSONObject().put("workout_type", 0))
        call("6", "workoutPause", JSONObject())
        // Each event script is cut to the JSON between its first "(" and its final ")", and
        // data.state is read from it; distinct allows a state to be heard more than once.
        val states = sent.filter { "\"callbackId\":\"4\"" in it }.map { JSONObject(it.substringAfter("(").dropLast(1)).getJSONObject("data").getInt("state") }
        assertEquals(listOf(1, 2), states.distinct())

        // the ADB hook calls the plugin as `adb shell am broadcast` would
        activity.sendBroadcast(Intent("com.ralrevio.wsm.capacitor.SensorManagerPlugin.CALL")
            .putExtra("json", JSONObject().put("function", "setUserWeight").put("userWeight", 67.2).toString()))
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // weight is read.
        ShadowLooper.idleMainLooper()
        assertEquals(67.2, StdCfgUser.getWeightKg(), 0.01)

        post("7", "addListener", JSONObject().put("eventName", "cloudEntityChanged"))
        // The pause and resume rounds come before the save, so the count below also fails if the
        // resumes multiply the events sent to listener 7.
        screen.pause().resume().pause().resume()
        call("8", "createSavedLocation", JSONObject().put("savedLocation", JSONObject().put("name", "Home")))
        assertEquals(1, sent.count { "\"callbackId\":\"7\"" in it })
    }
}
