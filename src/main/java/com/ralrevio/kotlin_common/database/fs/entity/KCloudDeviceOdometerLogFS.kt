/*
 * Backs KCloudDeviceOdometerLog with plain fields; only code in this module can change clId,
 * token, updateTimeMs and userClId.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudDeviceOdometerLog

class KCloudDeviceOdometerLogFS : KCloudDeviceOdometerLog() {

    override var clId = 0L
        internal set
    override var id = 0L
    /**
     * Nullable, and stays null until code in this module assigns it.
     */
    override var token: String? = null
        internal set
    override var updateTimeMs = 0L
        internal set
    override var userClId = 0L
        internal set
    override var jsonStr: String = "{}"

}
