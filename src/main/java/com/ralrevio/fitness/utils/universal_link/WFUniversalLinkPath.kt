/*
 * Maps the deep-link kinds the app recognises to the text markers that identify them, and tells
 * callers which kinds allow polling. fromPath tests an incoming path against each kind's marker
 * from toString, in order, so toString both names a kind and decides how it is matched.
 */
package com.ralrevio.fitness.utils.universal_link

enum class WFUniversalLinkPath {
    IMPORT_FILE,
    IMPORT_ACTIVITY,
    IMPORT_ROUTE_FROM_ACTIVITY,
    IMPORT_ROUTE_FROM_MAP,
    IMPORT_ROUTE,
    FIRMWARE_UPDATES,
    OUT_OF_BOX,
    PLANS,
    QUICK_START,
    SETTINGS,
    WORKOUTS,
    WORKOUT_SUMMARIES;

    /**
     * Three import kinds use scheme-like prefixes ending in "://"; the other kinds use plain words
     * that may appear anywhere in a path.
     */
    override fun toString(): String = when (this) {
        IMPORT_FILE -> "content://"
        IMPORT_ACTIVITY -> "activity://"
        IMPORT_ROUTE_FROM_ACTIVITY -> "import_route_from_activity"
        IMPORT_ROUTE_FROM_MAP -> "import_route_from_map_url"
        IMPORT_ROUTE -> "route://"
        FIRMWARE_UPDATES -> "firmware_updates"
        OUT_OF_BOX -> "out_of_box"
        PLANS -> "plans"
        QUICK_START -> "quick_start"
        SETTINGS -> "settings"
        WORKOUTS -> "workouts"
        WORKOUT_SUMMARIES -> "workout_summaries"
    }

    /**
     * Returns false for the five import kinds and for SETTINGS, and true for every other kind.
     */
    fun canPoll() = when (this) {
        IMPORT_FILE,
        IMPORT_ACTIVITY,
        IMPORT_ROUTE_FROM_ACTIVITY,
        IMPORT_ROUTE_FROM_MAP,
        IMPORT_ROUTE,
        SETTINGS -> false

        else -> true
    }

    companion object {

        /**
         * The first substring match wins, so the order of the checks is significant; a string with
         * no marker gives null. For example, "app/settings/routes" gives SETTINGS. A path
         * containing "#Intent" maps to IMPORT_ROUTE_FROM_MAP, and one containing "products" maps
         * to QUICK_START.
         */
        fun fromPath(path: String) = when {
            path.contains(IMPORT_FILE.toString()) -> IMPORT_FILE
            path.contains(IMPORT_ACTIVITY.toString()) -> IMPORT_ACTIVITY
            path.contains(IMPORT_ROUTE_FROM_ACTIVITY.toString()) -> IMPORT_ROUTE_FROM_ACTIVITY
            path.contains(IMPORT_ROUTE_FROM_MAP.toString()) -> IMPORT_ROUTE_FROM_MAP
            path.contains("#Intent") -> IMPORT_ROUTE_FROM_MAP
            path.contains(IMPORT_ROUTE.toString()) -> IMPORT_ROUTE
            path.contains(FIRMWARE_UPDATES.toString()) -> FIRMWARE_UPDATES
            path.contains(OUT_OF_BOX.toString()) -> OUT_OF_BOX
            path.contains(PLANS.toString()) -> PLANS
            path.contains(QUICK_START.toString()) -> QUICK_START
            path.contains("products") -> QUICK_START
            path.contains(SETTINGS.toString()) -> SETTINGS
            path.contains(WORKOUTS.toString()) -> WORKOUTS
            path.contains(WORKOUT_SUMMARIES.toString()) -> WORKOUT_SUMMARIES
            else -> null
        }
    }

}
