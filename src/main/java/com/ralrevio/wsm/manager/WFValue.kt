package com.ralrevio.wsm.manager

import com.ralrevio.support.stdworkout.StdValue
import java.util.Locale

/** Represents a workout value and its [units] as well as [formattedValue] and [formattedUnits]. */
data class WFValue(val value: StdValue, val formattedValue: String, val formattedUnits: String, val units: Int) {

    override fun toString(): String {
        if (formattedUnits.isNotEmpty()) {
            return String.format(Locale.getDefault(), "%s %s", formattedValue, formattedUnits)
        } else {
            return formattedValue
        }
    }

}
