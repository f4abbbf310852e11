/*
 * Maps each pub/sub channel kind to a per-user path of the form "/user/{id}/..." and parses such
 * paths back into a channel kind. asString builds the path, subscriberIdentifier returns it
 * unchanged, and fromString recovers the entry by substring matching, so fromString(asString(id))
 * returns the same entry for every entry. Building and parsing use two separate lists, so a new
 * entry must be added to both. The compiler only enforces the asString branch, because fromString
 * has an else fallback.
 */
package com.ralrevio.kotlin_common.cloud.pubsub

enum class KPubSubChannelType {
    USER,
    DISPLAY_PREFERENCES,
    HR_ZONES,
    POWER_ZONES,
    SPEED_ZONES,
    USER_DAILY_SUMMARY,
    SLEEP_SUMMARY,
    ROUTES,
    PLAN_IMPORT_REQUEST,
    ROUTE_IMPORT_REQUEST,
    SEGMENT_IMPORT_REQUEST,
    SUBSCRIPTION,
    WORKOUT_PROFILES,
    CONNECTED_APP_USER,
    PRODUCT_CONFIGURATIONS,
    WORKOUT_FILE_UPLOAD,
    WORKOUT_ALERTS,
    WORKOUT_SUMMARY,
    SHARE_SETTINGS,
    WORKOUTS;

    companion object {
        // Order matters: "/workout" must be checked after the more specific "/workout_..." paths
        internal fun fromString(input: String): KPubSubChannelType {
            // Branches are tried top to bottom and the first substring hit wins. For example,
            // "/user/42/workout_summary" misses "/workout_profile", "/workout_file_upload" and
            // "/workout_alert", matches "/workout_summary", and never reaches "/workout". Input
            // that matches nothing, whether the bare "/user/42" or an unrelated string, falls back
            // to USER rather than failing.
            return when {
                input.contains("/display_preference") -> DISPLAY_PREFERENCES
                input.contains("/heart_rate_zone") -> HR_ZONES
                input.contains("/power_zones") -> POWER_ZONES
                input.contains("/pace_zones") -> SPEED_ZONES
                input.contains("/user_daily_summary") -> USER_DAILY_SUMMARY
                input.contains("/sleep_summary") -> SLEEP_SUMMARY
                input.contains("/route") -> ROUTES
                input.contains("/connected_app_plan_import_request") -> PLAN_IMPORT_REQUEST
                input.contains("/connected_app_route_import_request") -> ROUTE_IMPORT_REQUEST
                input.contains("/connected_app_segment_import_request") -> SEGMENT_IMPORT_REQUEST
                input.contains("/subscriptions") -> SUBSCRIPTION
                input.contains("/workout_profile") -> WORKOUT_PROFILES
                input.contains("/connected_app_user") -> CONNECTED_APP_USER
                input.contains("/product_configuration") -> PRODUCT_CONFIGURATIONS
                input.contains("/workout_file_upload") -> WORKOUT_FILE_UPLOAD
                input.contains("/workout_alert") -> WORKOUT_ALERTS
                input.contains("/workout_summary") -> WORKOUT_SUMMARY
                input.contains("/share_setting") -> SHARE_SETTINGS
                input.contains("/workout") -> WORKOUTS
                else -> USER
            }
        }
    }

    /**
     * The subscriber identifier is exactly the channel path, so it can be passed straight back to
     * fromString.
     */
    internal fun subscriberIdentifier(userClId: Long): String {
        return asString(userClId)
    }

    /**
     * Builds the path by appending a fixed suffix to "/user/{userClId}". For example, HR_ZONES
     * with 42 gives "/user/42/heart_rate_zone", while USER with 42 gives just "/user/42".
     */
    internal fun asString(userClId: Long): String {
        return when (this) {
            USER -> "/user/$userClId"
            DISPLAY_PREFERENCES -> "/user/$userClId/display_preference"
            HR_ZONES -> "/user/$userClId/heart_rate_zone"
            POWER_ZONES -> "/user/$userClId/power_zones"
            SPEED_ZONES -> "/user/$userClId/pace_zones"
            USER_DAILY_SUMMARY -> "/user/$userClId/user_daily_summary"
            SLEEP_SUMMARY -> "/user/$userClId/sleep_summary"
            ROUTES -> "/user/$userClId/route"
            PLAN_IMPORT_REQUEST -> "/user/$userClId/connected_app_plan_import_request"
            ROUTE_IMPORT_REQUEST -> "/user/$userClId/connected_app_route_import_request"
            SEGMENT_IMPORT_REQUEST -> "/user/$userClId/connected_app_segment_import_request"
            SUBSCRIPTION -> "/user/$userClId/subscriptions"
            WORKOUT_PROFILES -> "/user/$userClId/workout_profile"
            CONNECTED_APP_USER -> "/user/$userClId/connected_app_user"
            PRODUCT_CONFIGURATIONS -> "/user/$userClId/product_configuration"
            WORKOUT_FILE_UPLOAD -> "/user/$userClId/workout_file_upload"
            WORKOUT_ALERTS -> "/user/$userClId/workout_alert"
            WORKOUT_SUMMARY -> "/user/$userClId/workout_summary"
            SHARE_SETTINGS -> "/user/$userClId/share_setting"
            WORKOUTS -> "/user/$userClId/workout"
        }
    }
}
