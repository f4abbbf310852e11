/*
 * Backs KCloudConnectedApp with plain fields; clId, token, updateTimeMs and userClId can be set
 * only from inside this module.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp

class KCloudConnectedAppFS : KCloudConnectedApp() {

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

    /**
     * Starts as an empty string, unlike jsonStr, which starts as an empty JSON object.
     */
    override var iconImageDataString: String = ""

}
