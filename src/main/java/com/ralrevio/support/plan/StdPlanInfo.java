/*
 * Holds a plan's provider identity, progress and ids, and encodes them into a message through the
 * plan codec. The first constructor accepts a provider id that may carry a _WKT suffix and splits
 * it into the provider id and a workout id. The second constructor builds the info directly from
 * plan and workout ids, with fixed provider type and app values. 0xFFFFFFFFL marks an absent id,
 * which toString prints as na. A nonzero native biking-profile pointer is destroyed in finalize.
 */
package com.ralrevio.support.plan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmin.fit.Mesg;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.crux.codecs.clm.CruxClmCodec;
import com.ralrevio.cruxjni.crux.plan.CruxPlanId;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltBikingProfile;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType;
import com.ralrevio.support.stdprocessors.StdWahooClmFitMesg;

public class StdPlanInfo {

    private static final String TAG = "StdPlanInfo";

    /**
     * Has an empty provider id and no native profile. With no suffix and a provider type other
     * than 5, both ids hold the absent marker.
     */
    public static final StdPlanInfo UNSELECTED = new StdPlanInfo(255, "", 14, 0L, 255, false);

    private final int providerType;
    private final String providerId;
    private final int fitnessAppId;

    private final long planClId;
    private final long workoutClId;

    private final int progressPercent;

    /**
     * A native pointer, or 0 for none. finalize destroys it when nonzero, so a given pointer
     * should be held by only one instance.
     */
    private final long bikingProfileCPtr;

    public StdPlanInfo(int providerType, String providerId, int fitnessAppId, long bikingProfileCPtr, int progressPercent, boolean calculateIdsFromProviderId) {
        this.providerType = providerType;
        this.fitnessAppId = fitnessAppId;

        if (providerId == null) {
            providerId = "";
        }

        // For "123_WKT45" the split gives two parts: providerId becomes 123 and the workout id 45.
        // Any other split keeps the whole string, and the workout id is absent.
        final String[] split = providerId.split("_WKT");

        if (split.length == 2) {
            this.providerId = split[0];
            long _workoutClId = Convert.toLong(split[1], 0L);

            // With the flag false the suffix is still stripped from providerId, but the workout id
            // is recorded as absent.
            workoutClId = calculateIdsFromProviderId ? _workoutClId : 0xFFFFFFFFL;
        } else {
            this.providerId = providerId;
            workoutClId = 0xFFFFFFFFL;
        }

        // Only provider type 5 parses a plan id from the provider id. Text that fails to parse
        // gives the absent marker.
        planClId = (providerType == 5) ? Convert.toLong(this.providerId, 0xFFFFFFFFL) : 0xFFFFFFFFL;

        this.progressPercent = progressPercent;

        this.bikingProfileCPtr = bikingProfileCPtr;
    }

    public StdPlanInfo(long planClId, long workoutClId, int progressPercent) {
        this.providerType = 5;
        // The provider id is the decimal text of planClId, the same form the first constructor
        // parses for type 5.
        this.providerId = planClId + "";
        this.fitnessAppId = 14;

        this.planClId = planClId;
        this.workoutClId = workoutClId;

        this.progressPercent = progressPercent;

        this.bikingProfileCPtr = 0L;
    }

    public @NonNull CruxPlanId getCruxPlanId() {
        return CruxPlanId.createWrapperV2(providerType, providerId, fitnessAppId);
    }

    public int getFitnessAppId() {
        return fitnessAppId;
    }

    public @Nullable Mesg getMesg() {
        StdWahooClmFitMesg clmFitMesg = getStdWahooClmFitMesg();

        if (clmFitMesg == null) {
            Log.e(TAG, "getMesg getStdWahooClmFitMesg FAILED");
            return null;
        }

        return clmFitMesg.getMesg();
    }

    public long getPlanClId() {
        return planClId;
    }

    public int getProgressPercent() {
        return progressPercent;
    }

    public String getProviderId() {
        return providerId;
    }

    public int getProviderType() {
        return providerType;
    }

    public @Nullable StdWahooClmFitMesg getStdWahooClmFitMesg() {

        // Encodes anew on every call, and the wrapper below is stamped with the current time, so
        // each call builds a separate message.
        byte[] buffer = CruxClmCodec.encodeWorkoutPlanInfo(providerType, providerId, fitnessAppId, progressPercent, planClId, workoutClId, bikingProfileCPtr);
        if (buffer == null) {
            Log.e(TAG, "getStdWahooClmFitMesg encodeWorkoutPlanInfo FAILED");
            return null;
        }

        return new StdWahooClmFitMesg(TimeInstant.nowMs(), buffer);
    }

    public long getWorkoutClId() {
        return workoutClId;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Only a nonzero pointer is destroyed. The UNSELECTED instance and the second constructor
        // both use 0.
        if (bikingProfileCPtr != 0L) {
            CruxBoltBikingProfile.destroy(bikingProfileCPtr);
        }
    }

    @Override
    public String toString() {

        // The absent marker prints as na. Any other value prints as its decimal form.
        final String workout = (workoutClId == 0xFFFFFFFFL) ? "na" : "" + workoutClId;
        final String plan = (planClId == 0xFFFFFFFFL) ? "na" : "" + planClId;

        return "StdPlanInfo[" + CruxBoltPlanProviderType.toString(providerType) + ":" + providerId + ":" + fitnessAppId + " " + progressPercent + "% clIds=" + workout + "/" + plan + "]";
    }
}
