/*
 * Holds a reconnect string plus interval and timeout integers, for kotlinx.serialization.
 */
package com.ralrevio.kotlin_common.cloud.pubsub

import kotlinx.serialization.Serializable

@Serializable
data class KPubSubMessageAdvice(
    val reconnect: String,
    val interval: Int,
    val timeout: Int,
)
