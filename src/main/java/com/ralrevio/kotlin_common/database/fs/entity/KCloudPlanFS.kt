/*
 * Backs KCloudPlan with plain fields and adds a deleted flag that starts false.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudPlan

class KCloudPlanFS : KCloudPlan() {

    override var clId = 0L
        internal set
    override var deleted = false
    /**
     * Declared with an explicit Long type, and it has a public setter, unlike userClId and token.
     */
    override var id: Long = 0L

    override var userClId = 0L
        internal set
    override var token: String? = null
        internal set
    override var updateTimeMs = 0L
        internal set
    override var jsonStr: String = "{}"

}
