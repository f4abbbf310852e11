/*
 * Bundles a user's id, token, integer type codes, power and athlete profiles, and weight in
 * kilograms.
 */
package com.ralrevio.playr.model.user

import kotlinx.serialization.Serializable

/**
 * With kotlinx.serialization, input may omit userPowerProfile, which then decodes as null.
 */
@Serializable
data class PlayrUser(
    val userId: Int,
    val userToken: String,
    val cloudServerType: Int,
    val userProfileType: Int,
    val userPowerProfile: PlayrPowerProfile? = null,
    val userAthleteProfile: PlayrAthleteProfile,
    val weightKg: Double,
) : java.io.Serializable
