package com.ralrevio.wsm.api.model

import com.ralrevio.crux.track.CruxAvgType
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.crux.track.CruxDefn
import com.ralrevio.crux.track.CruxDefnUtils
import com.ralrevio.support.stdworkout.StdValueHistoryDefn

/**
 * This class encapsulates the history definition for a specific data point over an entire workout
 */
data class WFWorkoutHistoryDefn(
        val cruxDefnType: Int,
        val samplingInterval: Int

) {
    /**
     * The data type from the cruxDefnType
     */
    var cruxDataType : CruxDataType

    init {
        // Resolved once; as a body property it is excluded from equals and hashCode.
        this.cruxDataType = CruxDefnUtils.getCruxDefn(cruxDefnType).cruxDataType
    }


    /**
     * Only the data type is kept; averaging is always LAST over the whole workout.
     */
    fun toStdValueHistoryDefn(): StdValueHistoryDefn  {
        return StdValueHistoryDefn(CruxDefn.overWorkout(this.cruxDataType, CruxAvgType.LAST), this.samplingInterval)
    }
}
