/*
 * Backs KCloudFitnessApp with plain fields defaulting to zero, a null token and "{}".
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp

class KCloudFitnessAppFS : KCloudFitnessApp() {

    /**
     * Only this module can set clId, but any caller can read it.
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
