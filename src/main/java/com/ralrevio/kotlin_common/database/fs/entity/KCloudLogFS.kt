/*
 * Backs KCloudLog with plain fields and adds logSyncType; the ids, token, timestamp and sync type
 * are settable only inside this module.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.crux.KCruxLogSyncType
import com.ralrevio.kotlin_common.database.entity.KCloudLog

class KCloudLogFS : KCloudLog() {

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
     * Starts as KCruxLogSyncType.APP until code in this module assigns a different value.
     */
    override var logSyncType: KCruxLogSyncType = KCruxLogSyncType.APP
        internal set

}
