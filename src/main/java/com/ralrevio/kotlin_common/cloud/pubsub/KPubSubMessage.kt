/*
 * Holds one Cloud PUBSUB message decoded with kotlinx.serialization, where the raw "channel"
 * string is kept and turned into a typed channel on demand, and builds a compact log string.
 */
package com.ralrevio.kotlin_common.cloud.pubsub

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents the Kotlin object model for Cloud PUBSUB message data.
 */
@Serializable
data class KPubSubMessage(
    @SerialName("channel") internal val channelString: String,
    val clientId: String?,
    val successful: Boolean?,
    val subscription: String?,
    val version: String?,
    val supportedConnectionTypes: List<String>?,
    val advice: KPubSubMessageAdvice?,
    val data: KPubSubMessageData?
) {
    /**
     * Recomputed from channelString on every access and never cached, so repeated reads repeat the
     * lookup.
     */
    val channel get() = KPubSubChannelType.fromString(channelString)

    /**
     * Each null field contributes an empty string but keeps its separator, and the regex then
     * collapses runs of whitespace into one space. With only successful=true set, "success=true"
     * is followed by five spaces, which become "KPubSubMessage[success=true ]". clientId and
     * channel are never printed.
     */
    override fun toString() = ("KPubSubMessage[" +
            (if (successful != null) "success=$successful" else "") + " " +
            (if (subscription != null) "subs=$subscription" else "") + " " +
            (if (version != null) "version=$version" else "") + " " +
            (if (supportedConnectionTypes != null) "connTypes=$supportedConnectionTypes" else "") + " " +
            (if (advice != null) "advice=$advice" else "") + " " +
            (data?.toString() ?: "") + "]")
        .replace(Regex("""\s{2,}"""), " ")
}
