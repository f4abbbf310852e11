/*
 * Backs KCloudPowerZone with plain fields and adds a deleted flag that starts false.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudPowerZone

class KCloudPowerZoneFS : KCloudPowerZone() {

    override var clId = 0L
        internal set
    /**
     * Any module may change this flag, while clId and userClId can be set only inside this module.
     */
    override var deleted = false
    override var id = 0L
    override var token: String? = null
        internal set
    override var updateTimeMs = 0L
        internal set
    override var userClId = 0L
        internal set
    override var jsonStr: String = "{}"
}
