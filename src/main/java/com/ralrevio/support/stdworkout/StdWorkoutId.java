/*
 * Identifies a workout by an app token and a workout number, with equality and hashing over both
 * fields. It converts to and from a colon-joined token string. It also converts to and from Bundle
 * entries keyed by a caller-supplied prefix, so it can travel inside an Intent. toString gives a
 * shortened display form that can differ from the app token.
 */
package com.ralrevio.support.stdworkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;

public class StdWorkoutId {
    
    private static final String TAG = "StdWorkoutId";
    
    private final @NonNull String appToken;
    private final int workoutNum;

    public StdWorkoutId(@NonNull String appToken, int workoutNum) {
        this.appToken = appToken;
        this.workoutNum = workoutNum;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StdWorkoutId that = (StdWorkoutId) o;

        if (workoutNum != that.workoutNum) return false;
        if (!appToken.equals(that.appToken)) return false;

        return true;
    }
    
    /**
     * Joins the fields as appToken:workoutNum; for example token "abc" and number 7 give "abc:7",
     * which fromCloudSummaryToken turns back into the same id.
     */
    public @NonNull String getCloudWorkoutToken() {
        return getAppToken() + ":" + getWorkoutNum();
    }
    
    public static @Nullable StdWorkoutId fromCloudSummaryToken(@NonNull String cloudSummaryToken) {
        // Exactly two parts are required, so an app token that itself contains a colon yields
        // null.
        final String[] parts = cloudSummaryToken.split(":");
        
        if (parts.length != 2) {
            Log.e(TAG, "fromCloudSummaryToken invalid cloudSummaryToken", cloudSummaryToken);
            return null;
        }
        
        final Integer workoutNum = Convert.toInt(parts[1]);

        // A number part that Convert.toInt cannot turn into an Integer also yields null.
        if (workoutNum == null) {
            Log.e(TAG, "fromCloudSummaryToken invalid cloudSummaryToken", cloudSummaryToken);
            return null;
        }
        
        return new StdWorkoutId(parts[0], workoutNum);
    }
    
    /**
     * Returns the same value as getAppToken.
     */
    public @NonNull String getDeviceId() {
        return appToken;
    }

    public @NonNull String getAppToken() {
        return appToken;
    }

    public int getWorkoutNum() {
        return workoutNum;
    }

    @Override
    public int hashCode() {
        int result = appToken.hashCode();
        result = 31 * result + workoutNum;
        return result;
    }
    
    public boolean matches(@Nullable String deviceId) {
        // True only when deviceId equals the app token; a null deviceId gives false.
        return appToken.equals(deviceId);
    }
    
    public void populateBundle(@NonNull Bundle bundle, @NonNull String prefix) {
        bundle.putString(prefix + ".StdWorkoutId.appToken", appToken);
        bundle.putInt(prefix    + ".StdWorkoutId.workoutNum", workoutNum);
    }
    
    public void populateIntent(@NonNull Intent intent, @NonNull String prefix) {
        final Bundle b = new Bundle();
        populateBundle(b, prefix);
        // The bundle is stored under the bare prefix key while its entries carry the prefix too,
        // matching the keys fromIntent and fromBundle read.
        intent.putExtra(prefix, b);
    }

    @Override
    public @NonNull String toString() {
        // Strips spaces and one fixed substring and replaces another, so the result is not always
        // the value of getCloudWorkoutToken.
        final String prefix = appToken.replaceAll(" ", "").replaceAll("ELEMNT", "").replaceAll("WAHOOAPP", "OA"); 
        return prefix + ":" +   workoutNum;
    }

    public static @Nullable StdWorkoutId fromBundle(@NonNull Bundle b, @NonNull String prefix) {
        final String appToken = b.getString(prefix + ".StdWorkoutId.appToken", null);
        
        if (appToken == null) {
            return null;
        } 
        
        // -1 doubles as the missing-value marker, so a workout number of -1 written by
        // populateBundle reads back as null.
        final int workoutNum = b.getInt(prefix + ".StdWorkoutId.workoutNum", -1);
        
        if (workoutNum == -1) {
            return null;
        } 
        return new StdWorkoutId(appToken, workoutNum);
    }
    
    public static @Nullable StdWorkoutId fromIntent(@NonNull Intent intent, @NonNull String prefix) {
        final Bundle b = intent.getBundleExtra(prefix);
        
        if (b == null) {
            return null;
        }
        
        return fromBundle(b, prefix);
    }

}
