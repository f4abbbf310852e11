/*
 * Backs KCloudProductConfiguration with plain fields and adds a deleted flag, a profileId string
 * and a productTypeId enum.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.entity.KCloudProductConfiguration

class KCloudProductConfigurationFS : KCloudProductConfiguration() {

    override var clId = 0L
        internal set
    override var deleted = false
    override var id = 0L
    override var token: String? = null
        internal set
    override var updateTimeMs = 0L
        internal set
    override var userClId = 0L
        internal set
    /**
     * Starts as an empty string and has a public setter, unlike productTypeId.
     */
    override var profileId: String = ""
    /**
     * Starts as KCruxWahooProductType.UNKNOWN, and only code in this module can change it.
     */
    override var productTypeId: KCruxWahooProductType = KCruxWahooProductType.UNKNOWN
        internal set
    override var jsonStr: String = "{}"

}
