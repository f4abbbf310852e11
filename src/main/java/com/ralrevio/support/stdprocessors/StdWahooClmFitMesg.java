/*
 * Wraps a timestamped byte message so it can be written as a FIT message, encoding it through
 * StdFitUtils on each getMesg call.
 */
package com.ralrevio.support.stdprocessors;

import com.garmin.fit.Mesg;
import com.ralrevio.support.stdworkout.StdFitUtils;

import java.util.Arrays;

public class StdWahooClmFitMesg implements StdFitUtils.StdFitMesg {

    final long mTimeMs;

    /**
     * Starts at -1 and is non-final and package-private, so code in the same package can set it
     * before encoding.
     */
    int mFitDeviceIndex;

    final byte[] mClmMessage;

    public StdWahooClmFitMesg(long timeMs, byte[] message) {
        mTimeMs = timeMs;
        mFitDeviceIndex = -1;
        mClmMessage = message;
    }

    @Override
    public Mesg getMesg() {
        return StdFitUtils.encodeWahooClmMesg(mTimeMs, mFitDeviceIndex, mClmMessage);
    }

    @Override
    public String toString() {
        return "StdWahooClmFitMesg [" + mFitDeviceIndex + " " + Arrays.toString(mClmMessage) + "]";
    }


    public byte[] getClmData() {
        return mClmMessage;
    }
}
