/*
 * Holds settings input values, serializable by both kotlinx.serialization and Java serialization.
 */
package com.ralrevio.mfe.settings.model

import kotlinx.serialization.Serializable

/**
 * Decoded input must include the first six fields; absent later fields take their defaults.
 */
@Serializable
data class SettingsProps(
    val environment: SettingsEnvironment,
    val wahooToken: String,
    val fitnessAppId: Int,
    val userAppId: Int,
    val os: String,
    val version: String,
    val bcAutoPairing: Boolean = false,
    val locale: String? = "en",
    val globalBottomPadding: String? = "0",
    val route: String? = null,
    val backState: String? = null
) : java.io.Serializable
