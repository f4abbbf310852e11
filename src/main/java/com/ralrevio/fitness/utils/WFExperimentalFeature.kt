/*
 * Keeps named on/off toggles in a Prefs store under TAG, one boolean per entry under key().
 * isEnabled reads the stored value and falls back to defaultValue(), which for some entries
 * depends on the app profile. setEnabled writes only on a real change and then sends a local
 * broadcast, which Listener subclasses receive as an entry and its new state. title, description
 * and instructions give display text, and allFeatures gives the list handed to callers.
 */
package com.ralrevio.fitness.utils

import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import com.ralrevio.common.android.Prefs
import com.ralrevio.crux.data_types.CruxAppProfileType
import com.ralrevio.support.database.StdCfgApp
import com.ralrevio.support.intents.LocalIntentListener

/** Each of these features is OFF or ON by default. */
enum class WFExperimentalFeature {

    PLAYR_PICTURE_IN_PICTURE,

    /**
     * Supports switching between BLE and WFTNP. Used on sensor details screen.
     */
    WFTNP_CONNECTIONS,

    /**
     * Should see local notifications in the lobby.
     */
    LOCAL_NOTIFICATIONS,

    /**
     * Should see alerts for sensors with low battery.
     */
    LOW_BATTERY_ALERTS,

    /**
     * Should see alerts for sensors with available firmware updates.
     */
    FWU_ALERTS,

    /**
     * Should see the new large top app bars.
     */
    LARGE_TOP_APP_BARS,

    /**
     * Show Health Connect share options.
     */
    HEALTH_CONNECT,
    ;

    /**
     * Opens Prefs on every call with no caching, so a value written by setEnabled is seen at once;
     * when nothing is stored, the default is returned.
     */
    fun isEnabled(context: Context): Boolean {
        val prefs = Prefs(context, TAG)
        return prefs.getBoolean(key(), defaultValue())
    }

    /**
     * None of these when blocks has an else branch, so a new entry will not compile until title,
     * description, instructions, defaultValue and key all cover it.
     */
    fun title(): String {
        return when (this) {
            PLAYR_PICTURE_IN_PICTURE -> "Playr picture in picture"
            WFTNP_CONNECTIONS -> "WFTNP connections"
            LOCAL_NOTIFICATIONS -> "Local notifications"
            LOW_BATTERY_ALERTS -> "Low battery alerts"
            FWU_ALERTS -> "Firmware update alerts"
            LARGE_TOP_APP_BARS -> "Large top app bars"
            HEALTH_CONNECT -> "Health Connect"
        }
    }

    fun description(): String {
        return when (this) {
            PLAYR_PICTURE_IN_PICTURE -> "Enable this to allow for PiP of the Playr"
            WFTNP_CONNECTIONS -> "Enable this to support toggling between BLE and WFTNP"
            LOCAL_NOTIFICATIONS -> "Enable this to see local notifications in the lobby"
            LOW_BATTERY_ALERTS -> "Enable this to see alerts for sensors with low battery"
            FWU_ALERTS -> "Enable this to see alerts for sensors with available firmware updates"
            LARGE_TOP_APP_BARS -> "Enable this to see the new large top app bars"
            HEALTH_CONNECT -> "Enable this to see Health Connect share options"
        }
    }

    fun instructions(): String {
        return when (this) {
            PLAYR_PICTURE_IN_PICTURE -> "Launch Playr to see a new icon to start PiP"
            WFTNP_CONNECTIONS -> "You can now switch between BLE and WFTNP on sensor details"
            LOCAL_NOTIFICATIONS -> "You will be able to see local notifications in the lobby"
            LOW_BATTERY_ALERTS -> "You will now see alerts for sensors with low battery"
            FWU_ALERTS -> "You will now see alerts for sensors with available firmware updates"
            LARGE_TOP_APP_BARS -> "You should now see the new large top app bars"
            HEALTH_CONNECT -> "Health Connect share options are now available"
        }
    }

    fun setEnabled(context: Context, enabled: Boolean) {
        // The comparison goes through isEnabled, defaults included, so a call that matches the
        // current state neither writes nor broadcasts; enabling HEALTH_CONNECT while nothing is
        // stored leaves it unstored and still following its default.
        if (isEnabled(context) != enabled) {
            val prefs = Prefs(context, TAG)
            prefs.putBoolean(key(), enabled)

            // The broadcast goes out after the write, so a listener that calls isEnabled in its
            // callback already reads the new value.
            Listener.notifyFeatureToggled(context, this, enabled)
        }
    }

    private fun defaultValue(): Boolean {
        return when (this) {
            PLAYR_PICTURE_IN_PICTURE -> false
            // These defaults are recomputed from the app profile each time an unset key is read:
            // WFTNP_CONNECTIONS is on when the profile passes isAlphaPlus, and the three alert
            // features are on when it passes isDev.
            WFTNP_CONNECTIONS -> CruxAppProfileType.isAlphaPlus(StdCfgApp.getAppProfile(null))
            LOCAL_NOTIFICATIONS -> CruxAppProfileType.isDev(StdCfgApp.getAppProfile(null))
            LOW_BATTERY_ALERTS -> CruxAppProfileType.isDev(StdCfgApp.getAppProfile(null))
            FWU_ALERTS -> CruxAppProfileType.isDev(StdCfgApp.getAppProfile(null))
            LARGE_TOP_APP_BARS -> false
            HEALTH_CONNECT -> true
        }
    }

    /**
     * These strings are the stored preference names and differ from the constant names, so
     * renaming a constant keeps saved values, while editing a string here drops the old value back
     * to the default.
     */
    private fun key(): String {
        return when (this) {
            PLAYR_PICTURE_IN_PICTURE -> "WFExperimentalFeature.playrPictureInPicture"
            WFTNP_CONNECTIONS -> "WFExperimentalFeature.wftnpConnections"
            LOCAL_NOTIFICATIONS -> "WFExperimentalFeature.localNotifications"
            LOW_BATTERY_ALERTS -> "WFExperimentalFeature.lowBatteryAlerts"
            FWU_ALERTS -> "WFExperimentalFeature.fwuAlerts"
            LARGE_TOP_APP_BARS -> "WFExperimentalFeature.largeTopAppBars"
            HEALTH_CONNECT -> "WFExperimentalFeature.healthConnect"
        }
    }

    /**
     * Subclasses implement onFeatureToggled; populateFilter subscribes to the single toggle
     * action, and onReceive turns the intent extras back into an entry and a boolean.
     */
    abstract class Listener : LocalIntentListener() {

        companion object {
            private const val PREFIX = "WFExperimentalFeatureListener"

            private const val FEATURE_TOGGLED = "$PREFIX.FeatureToggled"

            internal fun notifyFeatureToggled(
                context: Context, feature: WFExperimentalFeature, enabled: Boolean) {
                val intent = Intent(FEATURE_TOGGLED).apply {
                    // The entry travels as its ordinal, so sender and receiver depend on the same
                    // declaration order of the entries.
                    putExtra("feature", feature.ordinal)
                    putExtra("enabled", enabled)
                }
                sendLocalBroadcast(context, intent)
            }
        }

        abstract fun onFeatureToggled(feature: WFExperimentalFeature, enabled: Boolean)

        override fun onReceive(action: String, intent: Intent) {
            when (action) {
                FEATURE_TOGGLED -> {
                    // An absent extra reads as -1, and that or any unknown ordinal matches no
                    // entry, so the callback is skipped instead of throwing.
                    WFExperimentalFeature.entries.firstOrNull {
                        it.ordinal == intent.getIntExtra("feature", -1)
                    }?.let {
                        onFeatureToggled(it, intent.getBooleanExtra("enabled", false))
                    }
                }
                else -> Unit
            }
        }

        override fun populateFilter(filter: IntentFilter) {
            filter.addAction(FEATURE_TOGGLED)
        }
    }

    companion object {
        private const val TAG = "WFExperimentalFeatures"

        /**
         * HEALTH_CONNECT is not in this list, so code that iterates it sees six of the seven
         * entries.
         */
        fun allFeatures(): List<WFExperimentalFeature> = listOf(
            PLAYR_PICTURE_IN_PICTURE,
            WFTNP_CONNECTIONS,
            LOCAL_NOTIFICATIONS,
            LOW_BATTERY_ALERTS,
            FWU_ALERTS,
            LARGE_TOP_APP_BARS,
        )
    }
}
