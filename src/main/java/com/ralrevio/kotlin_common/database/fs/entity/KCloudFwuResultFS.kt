/*
 * Backs KCloudFwuResult with plain fields; clId, token, updateTimeMs and userClId are writable
 * only inside this module.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudFwuResult

class KCloudFwuResultFS : KCloudFwuResult() {

    override var clId = 0L
        internal set
    override var id = 0L
    override var token: String? = null
        internal set
    override var updateTimeMs = 0L
        internal set
    override var userClId = 0L
        internal set
    override var jsonStr: String = "{}"

}
