/*
 * A lap message that combines the shared period summary getters with a swim stroke type and a time
 * in milliseconds.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitLapMesg extends ICruxFitPeriodMesg, ICruxFitMesg {
    Integer getSwimStrokeType();

    Long getTimeMs();
}
