/*
 * Backs KCloudDeviceAgreement with plain fields whose defaults are zero, a null token and an empty
 * JSON object.
 */
package com.ralrevio.kotlin_common.database.fs.entity

import com.ralrevio.kotlin_common.database.entity.KCloudDeviceAgreement

class KCloudDeviceAgreementFS : KCloudDeviceAgreement() {

    override var clId = 0L
        internal set
    override var id = 0L
    override var token: String? = null
        internal set
    override var updateTimeMs = 0L
        internal set
    override var userClId = 0L
        internal set
    /**
     * Non-null, and starts as "{}", so readers get valid JSON even before it is assigned.
     */
    override var jsonStr: String = "{}"

}
