package com.ralrevio.kotlin_common.cloud.json

import kotlinx.serialization.json.Json

/**
 * The one Json instance for the cloud's messages and the app's files; keys this side doesn't know
 * are skipped, so newer senders still decode.
 */
object KDefaultJsonSerializer {
    val jsonSerializer: Json = Json { ignoreUnknownKeys = true }
}
