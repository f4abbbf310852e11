/*
 * Registers feature flag objects under integer type ids and answers feature queries through static
 * helpers that find the app's single manager. The map always holds the three preference-backed
 * features. The larger group is added only when the constructor's firebaseEnabled flag is true. On
 * start, setDefaults splits the map into its StdFeaturePrefs and StdFeatureFirebase members and
 * pushes defaults to each group, then tells registered listeners once the Firebase defaults
 * finish. The static queries allow a feature when no manager exists, but deny it when the manager
 * has no entry for the requested id.
 */
package com.ralrevio.support.feature

import android.content.Context

import com.ralrevio.common.log.Log
import com.ralrevio.support.feature.StdFeatureType.Companion.BIKE_V2_RACE_MODE_BETA_FLAG
import com.ralrevio.support.feature.StdFeatureType.Companion.BOLT_CFG_BACKUP
import com.ralrevio.support.feature.StdFeatureType.Companion.BOLT_CFG_RESTORE
import com.ralrevio.support.feature.StdFeatureType.Companion.CLOUD_BASED_SHARING
import com.ralrevio.support.feature.StdFeatureType.Companion.CLOUD_STRUCTURED_WORKOUTS
import com.ralrevio.support.feature.StdFeatureType.Companion.CUSTOM_ALERTS
import com.ralrevio.support.feature.StdFeatureType.Companion.FIND_MY_ELEMNT
import com.ralrevio.support.feature.StdFeatureType.Companion.HISTORY_WEB_VIEW
import com.ralrevio.support.feature.StdFeatureType.Companion.IN_APP_ROUTE_SHARING
import com.ralrevio.support.feature.StdFeatureType.Companion.JSON_TEST_FIREBASE
import com.ralrevio.support.feature.StdFeatureType.Companion.KICK_DRILL_MODE
import com.ralrevio.support.feature.StdFeatureType.Companion.NEW_PRODUCTS
import com.ralrevio.support.feature.StdFeatureType.Companion.OPTIMIZE_247
import com.ralrevio.support.feature.StdFeatureType.Companion.PLANS_TAB
import com.ralrevio.support.feature.StdFeatureType.Companion.PLANS_TAB_DESTINATION_LOBBY
import com.ralrevio.support.feature.StdFeatureType.Companion.PUBLIC_ROUTES
import com.ralrevio.support.feature.StdFeatureType.Companion.ROUTES_TAB
import com.ralrevio.support.feature.StdFeatureType.Companion.SENSOR_DETAILS_V2
import com.ralrevio.support.feature.StdFeatureType.Companion.SETUP_GUIDE_LINKS
import com.ralrevio.support.feature.StdFeatureType.Companion.SIMPLE_TEST_FIREBASE
import com.ralrevio.support.feature.StdFeatureType.Companion.SIMPLE_TEST_PREFS
import com.ralrevio.support.feature.StdFeatureType.Companion.SLEEP_TRACKING
import com.ralrevio.support.feature.StdFeatureType.Companion.STRYD_POD_UI
import com.ralrevio.support.feature.StdFeatureType.Companion.SUMMIT_CLIMBS
import com.ralrevio.support.feature.StdFeatureType.Companion.USER_ONBOARDING
import com.ralrevio.support.feature.StdFeatureType.Companion.WORKOUT_ALERTS
import com.ralrevio.support.feature.StdFeatureType.Companion.WORKOUT_TAB_CONVERSIONS
import com.ralrevio.support.feature.StdFeatureType.StdFeatureTypeEnum
import com.ralrevio.support.feature.cloud.StdFeatureBikeV2RaceModeBetaFlag
import com.ralrevio.support.feature.cloud.StdFeatureBoltCfgBackup
import com.ralrevio.support.feature.cloud.StdFeatureBoltCfgRestore
import com.ralrevio.support.feature.cloud.StdFeatureCloudBasedSharing
import com.ralrevio.support.feature.cloud.StdFeatureCloudStructuredWorkouts
import com.ralrevio.support.feature.cloud.StdFeatureCustomAlertsUI
import com.ralrevio.support.feature.cloud.StdFeatureHistoryWebView
import com.ralrevio.support.feature.cloud.StdFeatureInAppRouteSharing
import com.ralrevio.support.feature.cloud.StdFeatureJSONTestFirebase
import com.ralrevio.support.feature.cloud.StdFeatureKickDrillMode
import com.ralrevio.support.feature.cloud.StdFeatureNewProducts
import com.ralrevio.support.feature.cloud.StdFeatureOptimize247
import com.ralrevio.support.feature.cloud.StdFeaturePlansDestinationLobby
import com.ralrevio.support.feature.cloud.StdFeaturePlansTab
import com.ralrevio.support.feature.cloud.StdFeaturePublicRoutes
import com.ralrevio.support.feature.cloud.StdFeatureRoutesTab
import com.ralrevio.support.feature.cloud.StdFeatureSensorDetailsV2
import com.ralrevio.support.feature.cloud.StdFeatureSetupGuideLinks
import com.ralrevio.support.feature.cloud.StdFeatureSimpleTestFirebase
import com.ralrevio.support.feature.cloud.StdFeatureStrydPodUI
import com.ralrevio.support.feature.cloud.StdFeatureSummitClimbs
import com.ralrevio.support.feature.cloud.StdFeatureUserOnboarding
import com.ralrevio.support.feature.cloud.StdFeatureWorkoutAlerts
import com.ralrevio.support.feature.cloud.StdFeatureWorkoutTabConversions
import com.ralrevio.support.feature.local.StdFeatureFindMyELEMNT
import com.ralrevio.support.feature.local.StdFeatureSimpleTestPrefs
import com.ralrevio.support.feature.local.StdFeatureSleepTracking
import com.ralrevio.support.managers.StdApp
import com.ralrevio.support.managers.StdManager

import java.util.concurrent.CopyOnWriteArraySet

/**
 * The context is handed to StdManager and to the preference-backed features. firebaseEnabled is
 * read only while the features map is being initialised.
 */
class StdFeatureManager(context: Context, firebaseEnabled: Boolean) : StdManager(context) {

    /**
     * Called from the completion callback in setDefaults. It fires only when at least one mapped
     * feature is a StdFeatureFirebase, so a listener can wait forever if none is.
     */
    interface Listener {
        fun onSetDefaultsComplete()
    }

    companion object {
        private const val TAG = "StdFeatureManager"

        /**
         * Cached result of the lookup in opt. It stays null until StdApp can return a manager or
         * initForUnitTest builds one.
         */
        private var sInstance: StdFeatureManager? = null

        @Synchronized
        @JvmStatic
        fun opt(): StdFeatureManager? {
            // A null lookup is not cached, so a query made before the manager is registered does
            // not stop later queries from finding it. This runs under the companion lock it shares
            // with initForUnitTest.
            if (sInstance == null) {
                sInstance = StdApp.optManager(StdFeatureManager::class.java)
            }
            return sInstance
        }

        /**
         * Resolves the feature and passes the product, profile, version and app-type context to
         * that feature's own check.
         */
        @JvmStatic
        fun isEnabled(@StdFeatureTypeEnum featureType: Int, productType: Int,
                      appProfileType: Int, softwareVersion: Int?, appType: Int? = null): Boolean {
            val inst = opt()
            // This is a fail-open path: with no manager, every feature reads as enabled, whatever
            // its id.
            if (inst == null) {
                Log.v("StdFeatureManager", "isEnabled no StdFeatureManager (allow)", featureType)
                return true
            }

            val stdFeature = inst.featureFromType(featureType)
            // This is a fail-closed path for ids missing from the map. For example, with
            // firebaseEnabled false, asking for PLANS_TAB (28) returns false, and featureFromType
            // also logs an assert.
            if (stdFeature == null) {
                Log.v("StdFeatureManager", "isEnabled no StdFeature (deny)", featureType)
                return false
            }

            return stdFeature.isEnabled(productType, appProfileType, softwareVersion, appType)
        }

        /**
         * Uses the same allow and deny rules as isEnabled, but the feature must also pass its
         * hardware and software support check for the given bolt type and version code.
         */
        @JvmStatic
        fun isEnabledAndSupported(@StdFeatureTypeEnum featureType: Int, boltType: Int,
                                  versionCode: Int, appProfileType: Int,
                                  appType: Int?): Boolean {
            val inst = opt()
            if (inst == null) {
                Log.v("StdFeatureManager", "isEnabledAndSupported no StdFeatureManager (allow)", featureType)
                return true
            }

            val stdFeature = inst.featureFromType(featureType)
            if (stdFeature == null) {
                Log.v("StdFeatureManager", "isEnabledAndSupported no StdFeature (deny)", featureType)
                return false
            }

            return stdFeature.isEnabledAndSupported(boltType, versionCode, appProfileType, appType)
        }

        /**
         * Overload for callers with no app type. It forwards null for the app type.
         */
        @JvmStatic
        fun isEnabledAndSupported(@StdFeatureTypeEnum featureType: Int, boltType: Int,
                                  versionCode: Int, appProfileType: Int): Boolean {
            return isEnabledAndSupported(featureType, boltType, versionCode, appProfileType, null)
        }

        /**
         * Variant with no context, so the feature decides from its own state alone.
         * Missing-manager and missing-feature cases behave as in the other overloads.
         */
        @JvmStatic
        fun isEnabled(@StdFeatureTypeEnum featureType: Int): Boolean {
            val inst = opt()
            if (inst == null) {
                Log.v("StdFeatureManager", "isEnabled no StdFeatureManager (allow)", featureType)
                return true
            }

            val stdFeature = inst.featureFromType(featureType)
            if (stdFeature == null) {
                Log.v("StdFeatureManager", "isEnabled no StdFeature (deny)", featureType)
                return false
            }

            return stdFeature.isEnabled()
        }

        /**
         * Both missing-manager and missing-feature cases return null, so a caller cannot tell them
         * apart from a feature whose config value is null.
         */
        @JvmStatic
        fun getConfigValue(@StdFeatureTypeEnum featureType: Int): Any? {
            val inst = opt()
            if (inst == null) {
                Log.v("StdFeatureManager", "getConfigValue no StdFeatureManager (allow)", featureType)
                return null
            }

            val stdFeature = inst.featureFromType(featureType)
            if (stdFeature == null) {
                Log.v("StdFeatureManager", "getConfigValue no StdFeature (deny)", featureType)
                return null
            }

            return stdFeature.getConfigValue()
        }

        /**
         * Prefers a manager already registered with StdApp. Only if there is none does it build
         * one with firebaseEnabled true, so the test instance has the full feature set. It does
         * nothing once sInstance is set.
         */
        @Synchronized
        @JvmStatic
        fun initForUnitTest(context: Context) {
            if (sInstance == null) {
                sInstance = StdApp.optManager(StdFeatureManager::class.java)
                if (sInstance == null) {
                    sInstance = StdFeatureManager(context, true)
                }
            }
        }

    }

    /**
     * Declared as var so setFeatures can swap the whole map. The initialiser runs during
     * construction and uses the constructor's context and firebaseEnabled.
     */
    private var features: HashMap<Int, StdFeature> = hashMapOf<Int, StdFeature>().apply {
        putAll(hashMapOf(
                SIMPLE_TEST_PREFS to StdFeatureSimpleTestPrefs(context),
                FIND_MY_ELEMNT to StdFeatureFindMyELEMNT(context),
                SLEEP_TRACKING to StdFeatureSleepTracking(context)
        ))

        // Without this branch, queries for any of these ids reach the deny path in the static
        // helpers.
        if (firebaseEnabled) {
            putAll(hashMapOf(
                    SIMPLE_TEST_FIREBASE to StdFeatureSimpleTestFirebase(),
                    JSON_TEST_FIREBASE to StdFeatureJSONTestFirebase(),
                    STRYD_POD_UI to StdFeatureStrydPodUI(),
                    CUSTOM_ALERTS to StdFeatureCustomAlertsUI(),
                    KICK_DRILL_MODE to StdFeatureKickDrillMode(),
                    IN_APP_ROUTE_SHARING to StdFeatureInAppRouteSharing(),
                    BOLT_CFG_BACKUP to StdFeatureBoltCfgBackup(),
                    BOLT_CFG_RESTORE to StdFeatureBoltCfgRestore(),
                    CLOUD_BASED_SHARING to StdFeatureCloudBasedSharing(),
                    PUBLIC_ROUTES to StdFeaturePublicRoutes(),
                    OPTIMIZE_247 to StdFeatureOptimize247(),
                    CLOUD_STRUCTURED_WORKOUTS to StdFeatureCloudStructuredWorkouts(),
                    SUMMIT_CLIMBS to StdFeatureSummitClimbs(),
                    HISTORY_WEB_VIEW to StdFeatureHistoryWebView(),
                    WORKOUT_TAB_CONVERSIONS to StdFeatureWorkoutTabConversions(),
                    NEW_PRODUCTS to StdFeatureNewProducts(),
                    BIKE_V2_RACE_MODE_BETA_FLAG to StdFeatureBikeV2RaceModeBetaFlag(),
                    WORKOUT_ALERTS to StdFeatureWorkoutAlerts(),
                    SENSOR_DETAILS_V2 to StdFeatureSensorDetailsV2(),
                    SETUP_GUIDE_LINKS to StdFeatureSetupGuideLinks(),
                    ROUTES_TAB to StdFeatureRoutesTab(),
                    PLANS_TAB to StdFeaturePlansTab(),
                    USER_ONBOARDING to StdFeatureUserOnboarding(),
                    PLANS_TAB_DESTINATION_LOBBY to StdFeaturePlansDestinationLobby()
            ))
        }
    }

    /**
     * Copy-on-write, so the completion loop iterates a snapshot while other threads add or remove
     * listeners. Adding the same listener twice keeps one entry.
     */
    private val listeners = CopyOnWriteArraySet<Listener>()

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun TAG(): String {
        return TAG
    }

    /**
     * Defaults are applied on every start, so feature state is reset whenever the manager starts.
     */
    override fun onStart() {
        Log.v(TAG, "onStart")
        setDefaults()
    }

    /**
     * Clearing here means listeners added before a stop must register again to hear about a later
     * setDefaults.
     */
    override fun onStop() {
        Log.v(TAG, "onStop")
        listeners.clear()
    }

    /**
     * Replaces the map without re-running setDefaults. From then on, featureFromType and later
     * setDefaults calls read only the new map.
     */
    fun setFeatures(features: HashMap<Int, StdFeature>) {
        this.features = features
    }

    /**
     * Two passes over the same map, each keeping only the entries of one base type. The preference
     * pass always runs, even with an empty map. The Firebase pass is skipped when no entry
     * matches, and then no listener is notified.
     */
    fun setDefaults() {
        // Feature pref defaults
        features
                .mapNotNull {
                    (it.value as? StdFeaturePrefs)?.let { prefsFeatureAndKey ->
                        it.key to prefsFeatureAndKey
                    }
                }.toMap()
                .let { prefsFeatureMap -> StdFeaturePrefs.setDefaults(context, prefsFeatureMap) }

        // Feature Firebase defaults
        features
                .mapNotNull {
                    (it.value as? StdFeatureFirebase)?.let { firebaseFeatureAndKey ->
                        it.key to firebaseFeatureAndKey
                    }
                }.toMap()
                .let { firebaseFeatureMap ->
                    if (firebaseFeatureMap.isNotEmpty()) {
                        // The lambda runs when StdFeatureFirebase.setDefaults reports completion.
                        // Listeners are notified from there, not when this method returns.
                        StdFeatureFirebase.setDefaults(firebaseFeatureMap) {
                            Log.v(TAG, "setDefaults Setting Firebase defaults complete, notifying listeners")
                            for (listener in listeners) {
                                listener.onSetDefaultsComplete()
                            }
                        }
                    }
                }
    }

    /**
     * Returns the mapped feature, or logs an assert and returns null. The static helpers turn that
     * null into a deny.
     */
    private fun featureFromType(@StdFeatureTypeEnum featureType: Int): StdFeature? {
        features[featureType]?.let {
            return it
        }
        Log.assert_("Feature type '$featureType' not found in the features map. Please ensure you have added it to " +
                "the hashmap.")
        return null
    }

}
