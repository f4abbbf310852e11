package com.ralrevio.fitness

import androidx.activity.ComponentActivity
import com.ralrevio.support.resources.ApiResources
import com.ralrevio.support.util.StdJSONUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResourcesTest {
    private val res get() = RuntimeEnvironment.getApplication().resources

    /** The strings whose callers pass numbers take them with the callers' types (no IllegalFormatException). */
    @Test
    fun numericFormatStringsTakeTheirCallersArguments() {
        assertEquals("72 BPM", res.getString(R.string.X_BPM, Math.round(71.6).toDouble()))
        assertEquals("ANT+ ID: 1234", res.getString(R.string.ANT_ID_w_value, 1234))
        for (id in listOf(R.string.fit_error_custom_seatpost_length_android, R.string.fit_error_custom_seatpost_title_android,
                R.string.fit_error_reach_seven_degree_value_stem_android)) {
            assertTrue(String.format(res.getString(id), 250).contains("250"))
        }
        for (id in listOf(R.plurals.Discovered_sensors, R.plurals.activity_download_synced_days_ago,
                R.plurals.activity_download_synced_hours_ago, R.plurals.activity_download_synced_mins_ago)) {
            assertTrue(res.getQuantityString(id, 1, 1).startsWith("1 ") && res.getQuantityString(id, 3, 3).startsWith("3 "))
        }
    }

    /** The ids written in the first commit's own R classes (portals, mfe, playr) name the resources they stand for. */
    @Test
    fun pinnedIdsNameTheirResources() {
        val pinned = mapOf(io.ionic.portals.R.string.unregistered_title to "unregistered_title",
            io.ionic.portals.R.layout.fragment_portal to "fragment_portal", io.ionic.portals.R.id.webview to "webview",
            io.ionic.portals.R.attr.portalId to "portalId", 0x7f0401f1 to "exampleColor", 0x7f0600d8 to "light_blue_600", 0x7f080137 to "ic_action_maximize",
            0x7f1404cd to "Widget.Theme.SettingsMFEDemo.MyView")
        for ((id, name) in pinned) assertEquals(name, res.getResourceEntryName(id))
    }

    /** The stepper and step-mill profiles (workout types 57 and 58) get an icon the resources hold. */
    @Test
    fun stepperProfileIconsAreDrawables() {
        for (type in listOf(57, 58)) {
            assertEquals("drawable", res.getResourceTypeName(ApiResources.getProfileIconResourceForWorkoutType(type)))
        }
    }

    /** The workout alerter speaks its session phrases without arguments, so none holds a placeholder. */
    @Test
    fun sessionPhrasesHoldNoPlaceholder() {
        for (id in listOf(R.string.workout_alert_phrase_workout_started, R.string.workout_alert_phrase_workout_paused,
                R.string.workout_alert_phrase_workout_resumed, R.string.workout_alert_phrase_workout_saving,
                R.string.workout_alert_phrase_workout_discarded)) {
            assertFalse(res.getString(id), res.getString(id).contains('%'))
        }
    }

    /**
     * The smart bike's gear asset holds, for each cog count its cassette picker offers, cassettes of that many cogs,
     * largest first as the gear config counts them.
     */
    @Test
    fun cassetteAssetReadsInTheShapeTheBikeProfileParses() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val cassettes = StdJSONUtils.loadJSONFromAsset(activity, "gear-combos-kickr-bike.json")!!
        for (cogs in 9..13) {
            val list = cassettes.getJSONObject(cogs.toString()).getJSONArray("cassettes")
            assertTrue(list.length() > 0)
            for (i in 0 until list.length()) {
                val gears = list.getJSONObject(i).getJSONArray("gears").let { g -> (0 until g.length()).map { g.getInt(it) } }
                assertEquals(list.getJSONObject(i).getString("description"), gears.sortedDescending(), gears)
                assertEquals(cogs, gears.size)
            }
        }
    }
}
