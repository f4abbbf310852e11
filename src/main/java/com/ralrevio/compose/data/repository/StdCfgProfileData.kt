package com.ralrevio.compose.data.repository

/**
 * Represents a profile.
 */
data class StdCfgProfileData(
    val profileId: Int,
    val name: String,
    val workoutType: Int,
    val workoutGroup: Int,
    val enableGps: Boolean?,
    val isClimbCfgEnabled: Boolean = false,
    val isStravaCfgEnabled: Boolean = false,
)
