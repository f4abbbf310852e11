/*
 * Holds the profile list and an optional selected profile, null when none is chosen.
 */
package com.ralrevio.compose.data.repository

data class StdCfgProfilesData(
    val profiles: List<StdCfgProfileData>,
    val selectedProfile: StdCfgProfileData? = null
)
