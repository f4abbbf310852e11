package com.ralrevio.playr.model

import com.ralrevio.playr.model.user.PlayrUser
import com.ralrevio.playr.model.workout.PlayrWorkoutConfig
import kotlinx.serialization.Serializable

/**
 * Used to initialize Playr.
 */
@Serializable
data class PlayrProps(

    /**
     * The current Playr user.
     */
    val playrUser: PlayrUser,

    /**
     * Playr Cloud domain.
     */
    val cloudDomain: String,

    /**
     * Format: {language}, {language}_{country}, {language}_{variant}, {language}_{country}_{variant}.
     * Default: en.
     */
    val locale: String? = "en",

    /**
     * Loggr server URL.
     */
    val loggrServerURL: String,

    val loggrServerKey: String,

    val harnessInfo: PlayrHarnessInfo,

    val workoutConfig: PlayrWorkoutConfig,

    val useInternalSensorManagement: Boolean? = true,

    val isDebug: Boolean
) : java.io.Serializable
