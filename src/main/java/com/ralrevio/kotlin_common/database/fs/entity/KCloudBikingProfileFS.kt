/*
 * Backs KCloudBikingProfile with plain fields that start at zero, a null token and "{}" for
 * jsonStr.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudBikingProfile

class KCloudBikingProfileFS : KCloudBikingProfile() {

    override var clId = 0L
        internal set
    /**
     * Unlike clId and userClId, id has a public setter, so any caller may assign it.
     */
    override var id = 0L
    override var token: String? = null
        internal set
    override var updateTimeMs = 0L
        internal set
    override var userClId = 0L
        internal set
    override var jsonStr: String = "{}"

}
