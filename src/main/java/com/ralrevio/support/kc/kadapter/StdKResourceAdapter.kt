/*
 * Resolves display strings for workout types by passing the stored Context and the type's numeric
 * code to CruxWorkoutTypeUtils.
 */
package com.ralrevio.support.kc.kadapter

import android.content.Context
import com.ralrevio.crux.track.CruxWorkoutTypeUtils
import com.ralrevio.kotlin_common.adapter.KResourceAdapter
import com.ralrevio.kotlin_common.crux.gen.KCruxWorkoutType

class StdKResourceAdapter : KResourceAdapter {

    /**
     * Set once in the constructor and used on every getString call.
     */
    val context: Context

    constructor(
        context: Context,
    ) {
        this.context = context
    }

    override fun getString(wt: KCruxWorkoutType): String {
        return CruxWorkoutTypeUtils.getString(context, wt.code)
    }
}
