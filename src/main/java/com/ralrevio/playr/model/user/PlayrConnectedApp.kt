/*
 * Describes a connected fitness app; when absent, its icon and auto-share fields decode as null.
 */
package com.ralrevio.playr.model.user

import kotlinx.serialization.Serializable

@Serializable
data class PlayrConnectedApp(
    val displayName : String,
    val fitnessAppId : Int,
    val iconData : String? = null,
    val autoShareSummaries : Boolean? = null,
)
