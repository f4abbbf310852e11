/*
 * Fallback that returns the workout type's toString() text instead of a host-provided string.
 */
package com.ralrevio.kotlin_common.adapter

import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType

internal object KResourceAdapterStub : KResourceAdapter{

    override fun getString(wt: KCruxWorkoutType): String {
        return wt.toString()
    }
}
