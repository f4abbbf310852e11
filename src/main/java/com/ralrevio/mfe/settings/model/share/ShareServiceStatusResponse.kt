/*
 * Holds a share service's type, status and optional capability list; it can be serialized both
 * with kotlinx.serialization and with Java serialization.
 */
package com.ralrevio.mfe.settings.model.share

import kotlinx.serialization.Serializable

@Serializable
data class ShareServiceStatusResponse(
    val type: String,
    val status: ShareServiceStatus,
    val capabilities: List<String>?,
) : java.io.Serializable
