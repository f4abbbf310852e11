/*
 * Holds display preferences and supports both kotlinx.serialization and java.io serialization.
 */
package com.ralrevio.playr.model.user

import kotlinx.serialization.Serializable

@Serializable
data class PlayrAthleteProfile(
    val displayPreferences : PlayrDisplayPreferences
) : java.io.Serializable
