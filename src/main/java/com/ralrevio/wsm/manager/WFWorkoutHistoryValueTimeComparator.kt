/*
 * Orders workout history values by ascending timeS, so sorting puts earlier entries first.
 */
package com.ralrevio.wsm.manager

import com.ralrevio.wsm.api.model.WFWorkoutHistoryValue
import java.util.Comparator

class WFWorkoutHistoryValueTimeComparator<T> : Comparator<WFWorkoutHistoryValue> {
    override fun compare(a: WFWorkoutHistoryValue, b: WFWorkoutHistoryValue): Int = compareValues(a.timeS, b.timeS)
}
