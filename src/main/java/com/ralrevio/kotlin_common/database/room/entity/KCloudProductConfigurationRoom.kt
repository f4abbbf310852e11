/*
 * Concrete KCloudProductConfiguration in which each inherited property, including the profile and
 * product-type fields, is a writable var with a default, so it can be built empty and set field by
 * field.
 */
package com.ralrevio.kotlin_common.database.room.entity

import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.entity.KCloudProductConfiguration
import kotlinx.serialization.json.JsonObject

class KCloudProductConfigurationRoom : KCloudProductConfiguration() {

    override var id: Long = 0

    override var clId: Long = 0
    override var token: String? = null
    override var userClId: Long = 0
    override var profileId: String = ""
    /**
     * The property is non-null, so a new instance reports UNKNOWN rather than null until a real
     * product type is assigned.
     */
    override var productTypeId: KCruxWahooProductType = KCruxWahooProductType.UNKNOWN
    override var updateTimeMs: Long = 0
    override var deleted: Boolean = false

    override var jsonStr: String = "{}"

    protected override var json: JsonObject? = null

}
