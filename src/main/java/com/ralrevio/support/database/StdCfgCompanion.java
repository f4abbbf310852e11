/*
 * Typed accessors for companion-wide settings keyed by BoltCfg.BCompCfg, read and written through
 * the StdCfgManager singleton without a profile. The user location is stored three ways: as
 * latitude and longitude floats and as an encoded CruxLocation byte array. setUserLocation writes
 * all three. getCruxLocation and getStdLocation read only the encoded form and treat an empty
 * array as no location.
 */
package com.ralrevio.support.database;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.crux.codecs.bolt.CruxBoltPairedElemntCfg;
import com.ralrevio.cruxjni.crux.codecs.CruxEncoder;
import com.ralrevio.cruxjni.crux.location.CruxLocation;
import com.ralrevio.support.location.StdLocation;

import java.util.Locale;

/**
 * Class to get/set standard cfg values for the Companion.
 */
public class StdCfgCompanion {

    private static final String TAG = "StdCfgCompanion";

    public static boolean isUserProfilesEnabled() {
        return (Boolean) StdCfgManager.get().getValue(BoltCfg.BCompCfg.USER_PROFILES_ENABLED);
    }

    public static void setUserProfilesEnabled(boolean enabled) {
        StdCfgManager.get().setValue(BoltCfg.BCompCfg.USER_PROFILES_ENABLED, enabled, null, null);
    }

    public static Locale getLocale() {
        return (Locale) StdCfgManager.get().getValue(BoltCfg.BCompCfg.LOCALE);
    }

    /**
     * The stored bytes go straight to the constructor with no empty check, unlike getCruxLocation.
     */
    public static CruxBoltPairedElemntCfg getPairedElemntCfg() {
        final byte[] pairedElemntCfg = (byte[]) StdCfgManager.get().getValue(BoltCfg.BCompCfg.PAIRED_ELEMNT_CFG);
        return new CruxBoltPairedElemntCfg(pairedElemntCfg);
    }

    public static CruxLocation getCruxLocation() {
        final byte[] locationBytes = (byte[]) StdCfgManager.get().getValue(BoltCfg.BCompCfg.LOCATION);
        return (locationBytes.length == 0)
                ? null
                : CruxLocation.createWrapperFromBuffer(locationBytes,
                                                       locationBytes.length);
    }

    public static StdLocation getStdLocation() {
        final CruxLocation cruxLocation = getCruxLocation();
        return (cruxLocation == null) ? null : StdLocation.fromCruxLocation(cruxLocation);
    }

    /**
     * As a static synchronized method this locks on the StdCfgCompanion class, so concurrent
     * battery writes run one at a time; no other method here takes that lock.
     */
    public synchronized static void setPhoneBatteryPercent(int percent, String context) {
        StdCfgManager.get().setValue(BoltCfg.BCompCfg.PHONE_BATTERY, percent, null, context);
    }

    /**
     * A non-null location writes latitude, longitude and encoded bytes, each stamped with the
     * location's time. A null location writes Float.MAX_VALUE to both coordinates and an empty
     * array to LOCATION with no time, which getCruxLocation then reports as null.
     */
    public static void setUserLocation(StdLocation stdLocation) {
        final StdCfgManager stdCfgManager = StdCfgManager.get();
        Log.v(TAG,"setUserLocation",stdLocation);
        if (stdLocation != null) {
            final Long timeMs = stdLocation.getTimeMs();
            stdCfgManager.setValue(BoltCfg.BCompCfg.LOCATION_LAT, (float) stdLocation.getLatDeg(), timeMs,
                                   "StdCfgCompanion-setUserLocation");
            stdCfgManager.setValue(BoltCfg.BCompCfg.LOCATION_LON, (float) stdLocation.getLonDeg(), timeMs,
                                   "StdCfgCompanion-setUserLocation");

            final CruxLocation cruxLocation = stdLocation.getCruxLocation();
            final CruxEncoder cruxEncoder = CruxEncoder.createWrapper(cruxLocation.getEncodeLen() + 1, null);
            cruxLocation.encode(cruxEncoder.getBorrowedInstance());
            final byte[] encoded = cruxEncoder.getData();
            cruxEncoder.destroy();
            // Latitude and longitude have already been written, so if encoding yields null they
            // change while LOCATION keeps its earlier bytes.
            if (encoded != null) {
                stdCfgManager.setValue(BoltCfg.BCompCfg.LOCATION, encoded, timeMs,
                                       "StdCfgCompanion-setUserLocation");
            }

        } else {
            stdCfgManager.setValue(BoltCfg.BCompCfg.LOCATION_LAT, Float.MAX_VALUE, null,
                                   "StdCfgCompanion-setUserLocation");
            stdCfgManager.setValue(BoltCfg.BCompCfg.LOCATION_LON, Float.MAX_VALUE, null,
                                   "StdCfgCompanion-setUserLocation");
            byte[] bytes = new byte[0];
            stdCfgManager.setValue(BoltCfg.BCompCfg.LOCATION, bytes, null, "StdCfgCompanion-setUserLocation");
        }
    }
}
