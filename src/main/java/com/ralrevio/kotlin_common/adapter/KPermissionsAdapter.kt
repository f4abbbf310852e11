/*
 * Asks the host app whether live-track delta transfer is permitted. get() resolves the
 * KApp-registered implementation, or logs a warning and returns KPermissionsAdapterStub.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.utils.KLog

interface KPermissionsAdapter : KAdapter {
    fun isLiveTrackDeltaTransferPermitted(): Boolean

    companion object {
        private const val TAG = "KPermissionsAdapter"
        fun get(): KPermissionsAdapter = KApp.get().getAdapter(KPermissionsAdapter::class) ?: run {
            KLog.w(TAG, "no KPermissionsAdapter, using stub")
            KPermissionsAdapterStub
        }
    }
}
