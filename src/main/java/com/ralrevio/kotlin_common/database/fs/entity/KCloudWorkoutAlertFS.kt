/*
 * A concrete KCloudWorkoutAlert that keeps each overridden property in a stored field, defaulting
 * to zero, false, null or "{}".
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudWorkoutAlert

class KCloudWorkoutAlertFS : KCloudWorkoutAlert() {
    override var clId: Long = 0
        internal set
    /**
     * Any code can set this, and it starts as false on a new instance.
     */
    override var deleted: Boolean = false
    override var id: Long = 0
    override var token: String? = null
        internal set
    override var updateTimeMs: Long = 0
        internal set
    override var userClId: Long = 0
        internal set
    override var jsonStr: String = "{}"
}
