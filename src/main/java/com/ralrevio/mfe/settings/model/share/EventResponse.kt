/*
 * Pairs an event id with its response data, serializable both through kotlinx.serialization and
 * Java serialization.
 */
package com.ralrevio.mfe.settings.model.share

import kotlinx.serialization.Serializable

@Serializable
data class EventResponse(
    val eventId : String,
    val eventResponseData : String) : java.io.Serializable
