/*
 * User-property event payload, serializable through kotlinx.serialization and Java serialization
 * alike.
 */
package com.ralrevio.playr.model.event

import kotlinx.serialization.Serializable

/**
 * planId defaults to null, so decoded input may omit it.
 */
@Serializable
data class PlayrSetUserPropsEvent(val userId: String,
                                  val role: String,
                                  val playrVersion : String,
                                  val fitnessAppId: String,
                                  val planId: String? = null
) : java.io.Serializable
