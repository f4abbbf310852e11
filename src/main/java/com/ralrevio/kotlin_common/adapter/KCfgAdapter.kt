/*
 * Declares an adapter type with no members. get() looks it up in KApp on each call and falls back
 * to KCfgAdapterStub with a warning log.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.utils.KLog

interface KCfgAdapter : KAdapter  {

    companion object {
        private const val TAG = "KCfgAdapter"
        fun get(): KCfgAdapter = KApp.get().getAdapter(KCfgAdapter::class) ?: run {
            KLog.w(TAG, "no KCfgAdapter, using stub")
            KCfgAdapterStub
        }
    }
}
