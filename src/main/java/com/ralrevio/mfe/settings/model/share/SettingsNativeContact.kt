package com.ralrevio.mfe.settings.model.share

import kotlinx.serialization.Serializable

/**
 * Data class that holds native contact info.
 *
 * @property name the name of the native contact
 * @property email the email of the native contact
 */
@Serializable
data class SettingsNativeContact(
    val name : String,
    val email : String) : java.io.Serializable
