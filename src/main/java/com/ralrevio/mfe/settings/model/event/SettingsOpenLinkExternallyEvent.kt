/*
 * Holds a single URL and supports both kotlinx serialization and Java serialization.
 */
package com.ralrevio.mfe.settings.model.event

import kotlinx.serialization.Serializable

@Serializable
data class SettingsOpenLinkExternallyEvent(
    val url: String
) : java.io.Serializable
