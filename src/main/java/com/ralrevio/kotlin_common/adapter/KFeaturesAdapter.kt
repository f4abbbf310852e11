/*
 * Lets the host app report whether live-track delta transfer is enabled. get() resolves the
 * KApp-registered implementation or, after logging a warning, KFeaturesAdapterStub.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.utils.KLog

interface KFeaturesAdapter : KAdapter {
    fun isLiveTrackDeltaTransferEnabled(): Boolean

    companion object {
        private const val TAG = "KFeaturesAdapter"
        fun get(): KFeaturesAdapter = KApp.get().getAdapter(KFeaturesAdapter::class) ?: run {
            KLog.w(TAG, "no KFeaturesAdapter, using stub")
            KFeaturesAdapterStub
        }
    }
}
