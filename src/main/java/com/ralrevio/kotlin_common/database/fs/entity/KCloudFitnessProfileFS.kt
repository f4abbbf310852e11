/*
 * Backs KCloudFitnessProfile with plain fields and adds a deleted flag, which starts false.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessProfile

class KCloudFitnessProfileFS : KCloudFitnessProfile() {

    override var clId = 0L
        internal set
    /**
     * Unlike clId, this flag has a public setter, so any module may mark the profile deleted.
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
