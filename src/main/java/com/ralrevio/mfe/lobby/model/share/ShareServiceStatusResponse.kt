/*
 * Pairs a service type with its status and optional capabilities, for kotlinx and Java
 * serialization.
 */
package com.ralrevio.mfe.lobby.model.share

import kotlinx.serialization.Serializable

@Serializable
data class ShareServiceStatusResponse(
    val type: String,
    val status: ShareServiceStatus,
    val capabilities: List<String>?
): java.io.Serializable
