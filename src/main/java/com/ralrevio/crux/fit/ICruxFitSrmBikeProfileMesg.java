/*
 * Bike profile values: device index, offset in Hz, received and user slopes in Nm/Hz, and a time
 * in milliseconds.
 */
package com.ralrevio.crux.fit;

public interface ICruxFitSrmBikeProfileMesg {
    Integer getDeviceIndex();

    Integer getOffsetHz();

    Float getReceivedSlopeNmHz();

    long getTimeMs();

    Float getUserSlopeNmHz();
}
