/*
 * Fallback that denies live-track delta transfer whenever no host adapter exists.
 */
package com.ralrevio.kotlin_common.adapter

internal object KPermissionsAdapterStub : KPermissionsAdapter {
    override fun isLiveTrackDeltaTransferPermitted(): Boolean = false
}
