/*
 * Gives KCloudAutoSpindownResult plain in-memory fields: ids and updateTimeMs start at zero, token
 * at null and jsonStr at "{}", an empty JSON object.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudAutoSpindownResult

class KCloudAutoSpindownResultFS : KCloudAutoSpindownResult() {

    /**
     * The setter is internal, so code outside this module can read clId but cannot change it.
     */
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
