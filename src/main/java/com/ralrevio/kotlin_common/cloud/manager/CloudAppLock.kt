/*
 * Holds the cached KCloudApp; every shown read and write of it goes through the KMustLock lock.
 */
package com.ralrevio.kotlin_common.cloud.manager

import com.ralrevio.kotlin_common.cloud.model.KCloudApp
import com.ralrevio.kotlin_common.platform.KMustLock

internal class CloudAppLock : KMustLock() {
    var cloudApp: KCloudApp? = null
}
