/*
 * Gives shared code the host's last known location, which may be null. get() uses the
 * KApp-registered implementation or falls back to KLocationAdapterStub with a warning.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.datatypes.KLocation
import com.ralrevio.kotlin_common.utils.KLog

interface KLocationAdapter : KAdapter {
    fun getLastKnownLocation(): KLocation?

    companion object {
        private const val TAG = "KAppAdapter"
        fun get(): KLocationAdapter = KApp.get().getAdapter(KLocationAdapter::class) ?: run {
            KLog.w(TAG, "no KLocationAdapter, using stub")
            KLocationAdapterStub
        }
    }
}
