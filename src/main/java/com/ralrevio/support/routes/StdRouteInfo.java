/*
 * Carries which route a workout follows (provider type, provider id, fitness app id, route cloud
 * id and progress percent) and encodes it into a FIT message. getStdWahooClmFitMesg packs the
 * fields with CruxClmCodec into bytes stamped with the current time, and getMesg unwraps that into
 * a FIT Mesg; both return null when encoding yields no data. UNSELECTED is a shared constant
 * instance built from fixed values.
 */
package com.ralrevio.support.routes;

import com.garmin.fit.Mesg;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.codecs.clm.CruxClmCodec;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRouteProviderType;
import com.ralrevio.support.stdprocessors.StdWahooClmFitMesg;

public class StdRouteInfo {

    private final static String TAG = "StdRouteInfo";

    public static final StdRouteInfo UNSELECTED = new StdRouteInfo(65535,
            "",
            14,
            255,
            4294967295L);

    private final int mProviderType;

    private final int mFitnessAppId;

    private final String mProviderId;

    private final long mRouteClId;

    private final int mProgressPercent;

    public StdRouteInfo(int providerType, String providerId, int fitnessAppId, int progressPercent, long routeClId) {
        // A null provider id is stored as an empty string, so getProviderId, toString and the
        // encoder never receive null.
        String providerIdSafe = (providerId == null) ? "" : providerId;

        mProviderType = providerType;
        mFitnessAppId = fitnessAppId;
        mProviderId = providerIdSafe;
        mRouteClId = routeClId;
        mProgressPercent = progressPercent;
    }

    public int getFitnessAppId() {
        return mFitnessAppId;
    }

    public Mesg getMesg() {
        StdWahooClmFitMesg stdWahooClmFitMesg = getStdWahooClmFitMesg();

        if (stdWahooClmFitMesg == null) {
            Log.e(TAG, "getMesg getStdWahooClmFitMesg FAILED");
            return null;
        }

        return stdWahooClmFitMesg.getMesg();
    }

    public int getProgressPercent() {
        return mProgressPercent;
    }

    public String getProviderId() {
        return mProviderId;
    }

    public int getProviderType() {
        return mProviderType;
    }

    public StdWahooClmFitMesg getStdWahooClmFitMesg() {
        // A cloud id of zero or below is replaced by the same value UNSELECTED uses, so the
        // encoder is never given a non-positive id.
        long clId = (mRouteClId <= 0) ? 4294967295L : mRouteClId;
        byte[] data = CruxClmCodec.encodeWorkoutRouteInfo(mProviderType, mProviderId, mFitnessAppId, mProgressPercent, clId);

        if (data == null) {
            Log.e(TAG, "getStdWahooClmFitMesg encodeWorkoutRouteInfo FAILED");
            return null;
        }

        return new StdWahooClmFitMesg(TimeInstant.nowMs(), data);
    }

    @Override
    public String toString() {
        return "StdRouteInfo[" + CruxBoltRouteProviderType.toString(mProviderType) +
                ":" + mProviderId + ":" + mFitnessAppId + " " + mProgressPercent + "% ]";
    }

}
