/*
 * Integer ids that key the feature map in StdFeatureManager and mark which feature a query refers
 * to. The @IntDef annotation lets lint reject annotated arguments that are not among the listed
 * constants. It has source retention only, so nothing is checked at runtime. A new id must be
 * added both here and to the manager's map; otherwise queries for it are denied.
 */
package com.ralrevio.support.feature

import androidx.annotation.IntDef

import kotlin.annotation.AnnotationRetention

class StdFeatureType {
    @IntDef(SIMPLE_TEST_FIREBASE, JSON_TEST_FIREBASE, SIMPLE_TEST_PREFS, FIND_MY_ELEMNT, STRYD_POD_UI, CUSTOM_ALERTS, KICK_DRILL_MODE, IN_APP_ROUTE_SHARING, BOLT_CFG_BACKUP, BOLT_CFG_RESTORE, CLOUD_BASED_SHARING, SLEEP_TRACKING, PUBLIC_ROUTES, OPTIMIZE_247, CLOUD_STRUCTURED_WORKOUTS, SUMMIT_CLIMBS, HISTORY_WEB_VIEW, WORKOUT_TAB_CONVERSIONS, NEW_PRODUCTS, BIKE_V2_RACE_MODE_BETA_FLAG, WORKOUT_ALERTS, SENSOR_DETAILS_V2, SETUP_GUIDE_LINKS, ROUTES_TAB, PLANS_TAB, USER_ONBOARDING, PLANS_TAB_DESTINATION_LOBBY)
    @Retention(AnnotationRetention.SOURCE)
    annotation class StdFeatureTypeEnum

    /**
     * The values are not contiguous: 6, 8, 14 and 21 are unused, and declaration order does not
     * follow numeric order. Each value must be unique, because two constants with the same value
     * would overwrite each other's entries in the manager's hashMapOf.
     */
    companion object {
        const val SIMPLE_TEST_FIREBASE: Int = 1
        const val JSON_TEST_FIREBASE: Int = 2
        const val SIMPLE_TEST_PREFS: Int = 0
        const val FIND_MY_ELEMNT: Int = 3
        const val STRYD_POD_UI: Int = 4
        const val CUSTOM_ALERTS: Int = 5
        const val KICK_DRILL_MODE: Int = 7
        const val IN_APP_ROUTE_SHARING: Int = 9
        const val BOLT_CFG_BACKUP: Int = 10
        const val SLEEP_TRACKING: Int = 11
        const val BOLT_CFG_RESTORE: Int = 13
        const val CLOUD_BASED_SHARING: Int = 12
        const val PUBLIC_ROUTES: Int = 15
        const val OPTIMIZE_247: Int = 16
        const val CLOUD_STRUCTURED_WORKOUTS: Int = 17
        const val SUMMIT_CLIMBS: Int = 18
        const val HISTORY_WEB_VIEW: Int = 19
        const val WORKOUT_TAB_CONVERSIONS: Int = 20
        const val NEW_PRODUCTS: Int = 22
        const val BIKE_V2_RACE_MODE_BETA_FLAG: Int = 23
        const val WORKOUT_ALERTS: Int = 24
        const val SENSOR_DETAILS_V2: Int = 25
        const val SETUP_GUIDE_LINKS: Int = 26
        const val ROUTES_TAB: Int = 27
        const val PLANS_TAB: Int = 28
        const val USER_ONBOARDING: Int = 29
        const val PLANS_TAB_DESTINATION_LOBBY: Int = 30
    }
}
