/*
 * Builds a MovAvgSet whose windows are the moving-average periods of the given crux data types, in
 * argument order.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.avg.MovAvgSet;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;

public class StdMovAvgSet {

    public static MovAvgSet fromCruxDataTypes(CruxDataType... cruxDataTypes) {
        int[] timesMs = new int[cruxDataTypes.length];

        for (int i = 0; i < cruxDataTypes.length; i++) {
            CruxDataType cruxDataType = cruxDataTypes[i];
            int timeMs = cruxDataType.getMaPeriodMs();

            // A type without a moving-average period reports -1, which is logged as an assertion.
            if (timeMs == -1)
                Log.assert_("Invalid cruxDataType " + cruxDataType);

            timesMs[i] = timeMs;
        }

        return MovAvgSet.fromMs(timesMs);
    }
}
