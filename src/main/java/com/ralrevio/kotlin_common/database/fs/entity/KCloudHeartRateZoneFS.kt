/*
 * Backs KCloudHeartRateZone with plain fields and adds a deleted flag that starts false.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudHeartRateZone

class KCloudHeartRateZoneFS : KCloudHeartRateZone() {

    override var clId = 0L
        internal set
    /**
     * This flag has a public setter, while the ids and token can be set only within this module.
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
