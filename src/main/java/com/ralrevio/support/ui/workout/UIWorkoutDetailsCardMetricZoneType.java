/*
 * Maps the two time-in-zone card kinds, heart rate and power, to their card type and their crux
 * data type.
 */
package com.ralrevio.support.ui.workout;

import android.support.annotation.NonNull;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.crux.track.CruxDataType;

public enum UIWorkoutDetailsCardMetricZoneType {
    TIZ_HR,
    TIZ_PWR;

    @NonNull
    public UIWorkoutDetailsCardType getCardType() {
        switch (this) {
            case TIZ_HR:
                return UIWorkoutDetailsCardType.METRIC_ZONE_HR;
            case TIZ_PWR:
                return UIWorkoutDetailsCardType.METRIC_ZONE_PWR;
        }
        // Java requires a return after a switch with no default; this branch runs only for a
        // constant that has no case, and falls back to heart rate.
        Logger2.unexpectedValue(name());
        return UIWorkoutDetailsCardType.METRIC_ZONE_HR;
    }

    @NonNull
    public CruxDataType getCruxDataType() {
        switch (this) {
            case TIZ_HR:
                return CruxDataType.HEARTRATE;
            case TIZ_PWR:
                return CruxDataType.POWER;
        }
        Logger2.unexpectedValue(name());
        return CruxDataType.HEARTRATE;
    }
}
