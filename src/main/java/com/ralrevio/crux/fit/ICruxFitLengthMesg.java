/*
 * A swimming length message giving its type code, stroke type and count, average cadence and
 * speed, elapsed time and time in milliseconds.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitLengthMesg extends ICruxFitMesg {
    Float getAvgSpeed();

    Short getAvgSwimmingCadence();

    int getLengthTypeCode();

    Integer getSwimStrokeType();

    Long getTimeMs();

    Float getTotalElapsedTime();

    Integer getTotalStrokes();
}
