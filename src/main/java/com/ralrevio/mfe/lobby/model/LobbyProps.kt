/*
 * Holds the lobby's immutable launch settings, which can be encoded either through kotlinx
 * serialization or through Java serialization.
 */
package com.ralrevio.mfe.lobby.model

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from decoded input, so locale falls back to "en" and
 * globalBottomPadding to the string "0".
 */
@Serializable
data class LobbyProps(
  val environment: LobbyEnvironment,
  val wahooToken: String,
  val fitnessAppId: Int,
  val userAppId: Int,
  val os: String,
  val version: String,
  val bcAutoPairing: Boolean = false,
  val locale: String? = "en",
  val globalBottomPadding: String? = "0",
  val route: String? = null
) : java.io.Serializable {
}
