/*
 * Lists the sub-paths of Settings links and picks one by checking whether an incoming path
 * contains its fragment.
 */
package com.ralrevio.fitness.utils.universal_link

/**
 * Represents paths of the Settings universal links
 */
enum class WFUniversalLinkSettingsPath(val path: String) {
    THIRD_PARTY_SHARING("/third-party-sharing"),
    SET_UP_PACE_ZONES("/onboarding/set-up-paces"),
    ROUTES("/routes"),
    PLAN("/plan"),
    LIVE_TRACK("/live-track");

    override fun toString(): String = path

    companion object {
        /**
         * Fragments are checked in declaration order and the first one contained in the path wins;
         * "/plans/x" matches PLAN because it contains "/plan".
         */
        fun fromPath(path: String) = when {
            path.contains(THIRD_PARTY_SHARING.path) -> THIRD_PARTY_SHARING
            path.contains(SET_UP_PACE_ZONES.path) -> SET_UP_PACE_ZONES
            path.contains(ROUTES.path) -> ROUTES
            path.contains(PLAN.path) -> PLAN
            path.contains(LIVE_TRACK.path) -> LIVE_TRACK
            else -> null
        }
    }
}
