/*
 * Serializable data holder for a single nullable error message string.
 */
package com.ralrevio.kotlin_common.cloud.model

import kotlinx.serialization.Serializable

@Serializable
data class KCloudError(val error: String?)
