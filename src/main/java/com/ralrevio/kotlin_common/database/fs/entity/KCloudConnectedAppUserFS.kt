/*
 * Backs KCloudConnectedAppUser with plain fields, adding a connectedAppClId that links this record
 * to a connected app's clId.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser

class KCloudConnectedAppUserFS : KCloudConnectedAppUser() {

    override var clId = 0L
        internal set
    /**
     * Publicly settable and zero until assigned, unlike clId and userClId, whose setters are
     * internal.
     */
    override var connectedAppClId: Long = 0L
    override var id = 0L
    override var token: String? = null
        internal set
    override var updateTimeMs = 0L
        internal set
    override var userClId = 0L
        internal set
    override var jsonStr: String = "{}"

}
