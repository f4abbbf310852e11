/*
 * Identifies one subscriber on one channel, with equality and hashing both based only on channel
 * and subscriberIdentifier, so instances act consistently as set members or map keys.
 */
package com.ralrevio.kotlin_common.cloud.pubsub

data class KPubSubSubscription(val channel: KPubSubChannelType, val subscriberIdentifier: String) {
    override fun equals(other: Any?): Boolean {
        return if (other == null || other !is KPubSubSubscription) {
            // For null or non-subscription arguments this falls back to identity comparison, which
            // yields false.
            super.equals(other)
        } else (this.channel == other.channel) && (this.subscriberIdentifier == other.subscriberIdentifier)
    }

    override fun hashCode(): Int {
        var result = channel.hashCode()
        result = 31 * result + subscriberIdentifier.hashCode()
        return result
    }
}
