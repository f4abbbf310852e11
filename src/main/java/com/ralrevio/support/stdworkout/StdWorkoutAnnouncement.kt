/*
 * Describes one workout announcement: what triggers it, optional custom text, definition and
 * interval settings, whether it is spoken or shown, and the last value seen. Equality and hashing
 * ignore the text, the delivery flags and lastValue, so copies that differ only there collapse
 * into one entry in sets and maps.
 */
package com.ralrevio.support.stdworkout

import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertIntervalUnit
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertIntervalUnitType
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltAlertTriggerType
import com.ralrevio.kotlin_common.crux.gen.KCruxDefnType

data class StdWorkoutAnnouncement(
        val triggerType: KCruxBoltAlertTriggerType,
        val customText: String? = null,
        val defnType: KCruxDefnType? = null,
        val interval: Float? = null,
        val intervalUnit: KCruxBoltAlertIntervalUnit? = null,
        val intervalUnitType: KCruxBoltAlertIntervalUnitType? = null,
        val isAudio: Boolean,
        val isVisual: Boolean,
        val lastValue: Double? = null
) {

    // ============================================================================================
    // equals/hashCode only consider the trigger, definition and interval fields
    // ============================================================================================

    override fun equals(other: Any?): Boolean {
        // A null argument falls through to false, and the is check smart-casts other so its fields
        // can be read.
        return other?.let {
            other is StdWorkoutAnnouncement && this.triggerType == other.triggerType
                    && this.defnType == other.defnType
                    && this.interval == other.interval
                    && this.intervalUnit == other.intervalUnit
                    && this.intervalUnitType == other.intervalUnitType
        } ?: false
    }

    override fun hashCode(): Int {
        // Hashes exactly the fields equals compares, each null one adding 0; with every nullable
        // field null the result is (31 + trigger hash) * 923521.
        var result = 31 + triggerType.hashCode()
        result = 31 * result + (defnType?.hashCode() ?: 0)
        result = 31 * result + (interval?.hashCode() ?: 0)
        result = 31 * result + (intervalUnit?.hashCode() ?: 0)
        result = 31 * result + (intervalUnitType?.hashCode() ?: 0)
        return result
    }


}
