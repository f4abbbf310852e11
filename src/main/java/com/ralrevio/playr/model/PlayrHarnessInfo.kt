/*
 * Holds device, operating system and app identity details in one mutable record that can be
 * encoded with kotlinx.serialization or with Java serialization.
 */
package com.ralrevio.playr.model

import kotlinx.serialization.Serializable

/**
 * Only the last three fields have defaults, so kotlinx decoding accepts input without them;
 * safeAreaInset then becomes 0, the other two null.
 */
@Serializable
data class PlayrHarnessInfo(
    var model: String,
    var manufacturer: String,
    var operatingSystem: String,
    var osVersion: String,
    var uuid: String,
    var platform: String,
    var appVersion: String,
    var appBuild: String,
    var appId: String,
    var appName: String,
    var isVirtual: Boolean,
    var locationServiceStatus: Int? = null,
    var safeAreaInset: Int? = 0,
    var wsmVersion: String? = null
) : java.io.Serializable
