/*
 * Maps each time-in-zone bar graph kind to its card type and to the data type it plots.
 */
package com.ralrevio.support.history;

import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.crux.track.CruxDataType;

public enum StdWorkoutDetailsCardBarGraphType {
    TIZ_HR, TIZ_PWR;

    @NonNull
    public StdWorkoutDetailsCardType getCardType() {
        switch (this) {
            case TIZ_HR:
                return StdWorkoutDetailsCardType.BAR_GRAPH_TIZ_HR;
            case TIZ_PWR:
                return StdWorkoutDetailsCardType.BAR_GRAPH_TIZ_PWR;
        }
        // Reached only if a constant has no case above; it logs the failure and falls back to the
        // heart-rate card.
        Logger2.assertFailed(name());
        return StdWorkoutDetailsCardType.BAR_GRAPH_TIZ_HR;
    }

    @NonNull
    public CruxDataType getDataType() {
        switch (this) {
            case TIZ_HR:
                return CruxDataType.HEARTRATE;
            case TIZ_PWR:
                return CruxDataType.POWER;
        }
        Logger2.assertFailed(name());
        return CruxDataType.HEARTRATE;
    }
}
