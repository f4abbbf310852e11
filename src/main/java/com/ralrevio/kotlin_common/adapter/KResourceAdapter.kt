/*
 * Obtains a string for a workout type through the host app. When KApp has no implementation
 * registered, get() logs an error and returns KResourceAdapterStub.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType
import com.ralrevio.kotlin_common.utils.KLog

interface KResourceAdapter : KAdapter {

    fun getString( wt: KCruxWorkoutType): String

    companion object {
        private const val TAG = "KResourceAdapter"
        fun get(): KResourceAdapter = KApp.get().getAdapter(KResourceAdapter::class) ?: run {
            KLog.e(TAG, "no KResourceAdapter, using stub")
            KResourceAdapterStub
        }
    }
}
