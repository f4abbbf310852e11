/*
 * Event value holding a required planId and a workoutId defaulting to null.
 */
package com.ralrevio.mfe.settings.model.event

import kotlinx.serialization.Serializable

@Serializable
data class SettingsStartPlanEvent(val planId: Int, val workoutId:Int?=null) : java.io.Serializable
