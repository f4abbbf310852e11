/*
 * Wraps a native location object holding latitude and longitude in degrees, with optional absolute
 * time, altitude and horizontal and vertical accuracy, and converts it to and from a byte format.
 * The constructor creates the native object through create_c_obj and hands its handle to
 * initCppObj; every accessor then reaches it through cObj. Each public accessor and codec method
 * first calls checkLoadCrux and, when that fails, falls back to 0, null, false, an empty array or
 * a no-op instead of calling native code. Optional fields are read as a has_/get_ pair, so an
 * unset field comes back as null rather than as a default number.
 */
package com.ralrevio.crux.location;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.CruxObject;

/**
 * Wrapper of CPLocation.
 */
public class CruxLocation extends CruxObject {

    @NonNull
    private static final String TAG = "CruxLocation";


    /**
     * Zero-length result shared by every failing encode call, so callers never receive null; being
     * empty, it cannot be changed through any reference.
     */
    @NonNull
    private static final byte[] EMPTY = new byte[0];

    /**
     * Returns the native handle that the constructor passes to initCppObj and every later native
     * call receives as cppObj.
     */
    private static native long create_c_obj(double latDeg, double lonDeg);

    /**
     * Decode from old CPLocation format used in @GhostRecord.
     */
    private static native boolean decode(long cppObj, byte[] data, int length);

    /**
     * Encode to old CPLocation format used in @GhostRecord.
     */
    @Nullable
    private static native byte[] encode(long cppObj);

    /**
     * Frees the native object; it is only called from onDestroyCppObj.
     */
    private static native void destroy_c_obj(long cppObj);

    private static native double get_lat_deg(long cppObj);

    private static native double get_lon_deg(long cppObj);

    /**
     * Presence check paired with get_abs_time_sec, whose primitive return cannot signal an unset
     * value.
     */
    private static native boolean has_abs_time_sec(long cppObj);

    private static native long get_abs_time_sec(long cppObj);

    private static native void set_abs_tims_sec(long cppObj, long absTimeSec);

    private static native boolean has_altitude_m(long cppObj);

    private static native float get_altitude_m(long cppObj);

    private static native void set_altitude_m(long cppObj, double altitudeM);

    private static native boolean has_hor_acc_m(long cppObj);

    private static native float get_hor_acc_m(long cppObj);

    private static native void set_hor_acc_m(long cppObj, float horAccM);

    private static native boolean has_vert_acc_m(long cppObj);

    private static native float get_vert_acc_m(long cppObj);

    private static native void set_vert_acc_m(long cppObj, float vertAccM);

    /**
     * Create a location to encode.
     */
    public CruxLocation(double latDeg, double lonDeg) {
        // When the native library cannot be loaded no native object is made; each method below
        // repeats the check before touching the handle.
        if (CruxObject.checkLoadCrux()) {
            initCppObj(create_c_obj(latDeg, lonDeg));
        }
    }

    /**
     * Decode from old CPLocation format used in @GhostRecord.
     */
    public boolean decode(@NonNull byte[] data) {
        // Returns false without reading data when the library is missing.
        if (!checkLoadCrux()) return false;
        // The array length is passed alongside the array so the native side knows how many bytes
        // to read.
        return decode(cObj(), data, data.length);
    }

    /**
     * Encode to old CPLocation format used in @GhostRecord.
     */
    @NonNull
    public byte[] encode() {
        if (!checkLoadCrux()) return EMPTY;
        // The native encoder may return null; that case is mapped to EMPTY to keep the @NonNull
        // contract.
        byte[] bytes = encode(cObj());
        return bytes != null ? bytes : EMPTY;
    }

    public double getLatDeg() {
        // A missing library yields 0, which cannot be told apart from a real latitude of 0.
        if (!checkLoadCrux()) return 0;
        return get_lat_deg(cObj());
    }

    public double getLonDeg() {
        if (!checkLoadCrux()) return 0;
        return get_lon_deg(cObj());
    }

    @Nullable
    public Long getAbsTimeMs() {
        // Time is stored in whole seconds, so the milliseconds value always ends in 000: 1500 s
        // becomes 1500000 ms; an unset time or a missing library stays null.
        final Long absTimeSec = getAbsTimeSec();
        return absTimeSec != null ? absTimeSec * 1000 : null;
    }

    /**
     * Convenience.
     */
    public long getAbsTimeMs(long defVal) {
        // defVal covers both an unset time and a missing library.
        final Long absTimeMs = getAbsTimeMs();
        return absTimeMs != null ? absTimeMs : defVal;
    }

    @Nullable
    public Long getAbsTimeSec() {
        if (!checkLoadCrux()) return null;
        // Unset fields return null instead of whatever value the native getter would produce.
        if (!has_abs_time_sec(cObj())) return null;
        return get_abs_time_sec(cObj());
    }

    /**
     * Set absolute time in seconds.
     */
    public void setAbsTimeSec(long absTimeSec) {
        // Silently does nothing when the library is missing, so a later getAbsTimeSec still
        // returns null.
        if (!checkLoadCrux()) return;
        set_abs_tims_sec(cObj(), absTimeSec);
    }

    @Nullable
    public Float getAltitudeM() {
        if (!checkLoadCrux()) return null;
        // Same has/get pattern as the time: null when altitude was never set.
        if (!has_altitude_m(cObj())) return null;
        return get_altitude_m(cObj());
    }

    /**
     * Set altitude in metres.
     */
    public void setAltitudeM(double altitudeM) {
        if (!checkLoadCrux()) return;
        set_altitude_m(cObj(), altitudeM);
    }

    @Nullable
    public Float getHorAccM() {
        if (!checkLoadCrux()) return null;
        // Null when horizontal accuracy was never set or the library is missing.
        if (!has_hor_acc_m(cObj())) return null;
        return get_hor_acc_m(cObj());
    }

    /**
     * Set horizontal accuracy in metres.
     */
    public void setHorAccM(float horAccM) {
        if (!checkLoadCrux()) return;
        set_hor_acc_m(cObj(), horAccM);
    }

    @Nullable
    public Float getVertAccM() {
        if (!checkLoadCrux()) return null;
        // Null when vertical accuracy was never set or the library is missing.
        if (!has_vert_acc_m(cObj())) return null;
        return get_vert_acc_m(cObj());
    }

    /**
     * Set vertical accuracy in metres.
     */
    public void setVertAccM(float vertAccM) {
        if (!checkLoadCrux()) return;
        set_vert_acc_m(cObj(), vertAccM);
    }

    @Override
    @NonNull
    protected String TAG() {
        return TAG;
    }

    @Override
    @NonNull
    public String toString() {
        // Each getter makes its own native call; unset optional fields print as "null" and time is
        // shown in seconds.
        return "CruxLocation "
                + "[ lat=" + getLatDeg()
                + " lon=" + getLonDeg()
                + " time=" + getAbsTimeSec()
                + " alt=" + getAltitudeM()
                + " horAcc=" + getHorAccM()
                + "]";
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_c_obj(cObj());
    }

    /**
     * Returns the native handle kept in the inherited mCppObj field.
     */
    private long cObj() {
        return mCppObj;
    }
}
