package com.ralrevio.support.cloud

import com.ralrevio.kotlin_common.database.entity.KCloudFitnessApp

/** Orders by update time, newest first. */
internal class GetFirstFitAppComparator<T : KCloudFitnessApp> : Comparator<T> {
    /**
     * Arguments are swapped to reverse order: times 5 and 9 sort 9 first.
     */
    override fun compare(a: T, b: T): Int = compareValues(b.updateTimeMs, a.updateTimeMs)
}
