/*
 * Wraps a native preferences store. It can be filled from a byte buffer or a file, written back to
 * bytes or a file, and queried for user, per-app and per-sensor preference sets. Each lookup or
 * register call gets a native handle and wraps it in a CruxPrefs, treating a handle of 0 as no
 * set. Encoding takes two steps: the native call builds the output, which is then read back from a
 * response object as an array of integers.
 */
package com.ralrevio.crux.product_specific.bolt;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.utility.CruxPrefs;

public class CruxBoltPrefs extends CruxObject {

    @NonNull
    private final static Logger2 log = new Logger2("CruxBoltPrefs");

    public CruxBoltPrefs() {
        initCppObj(create_cpp_obj());
    }

    public boolean decode(@NonNull byte[] data) {
        // Passes the full array length along with the data, and returns the native boolean
        // unchanged.
        return decode(mCppObj, data, data.length);
    }

    @Nullable
    public byte[] encode() {
        // The boolean returned here is ignored. Success is judged only by whether a response
        // holding an encode array can be read afterwards.
        encode(mCppObj);
        CruxResponse cruxResponse = getCruxResponse(1);
        if (cruxResponse == null) {
            log.error("encode no cruxResponse 0");
            return null;
        }

        CruxResponseArray cruxResponseArray = cruxResponse.getArray("encode");
        if (cruxResponseArray == null) {
            log.error("encode no array");
            return null;
        }

        int length = cruxResponseArray.size();
        byte[] bytes = new byte[length];
        // Each integer keeps only its low eight bits, e.g. 200 becomes -56. Null entries are left
        // as 0 in the output.
        for (int i = 0; i < length; i++) {
            Integer value = cruxResponseArray.getInteger(i);
            if (value != null) {
                bytes[i] = value.byteValue();
            }
        }
        return bytes;
    }

    @Nullable
    public CruxPrefs getAppPrefs(int appId) {
        long cppObj = get_app_prefs(mCppObj, appId);
        // A zero handle means there is no preference set for this app id, so null is returned
        // instead of a wrapper.
        return cppObj == 0L ? null : new CruxPrefs(cppObj);
    }

    @Nullable
    public CruxPrefs getUserPrefs() {
        long cppObj = get_user_prefs(mCppObj);
        return cppObj == 0L ? null : new CruxPrefs(cppObj);
    }

    @NonNull
    public int[] getProfileIds() {
        int[] rval = get_profile_ids(mCppObj);
        // A null native array becomes an empty one, so callers can iterate without a null check.
        return rval == null ? new int[0] : rval;
    }

    @Nullable
    public CruxPrefs getSensorPrefs(int sensorId) {
        long cppObj = get_sensor_prefs(mCppObj, sensorId);
        return cppObj == 0L ? null : new CruxPrefs(cppObj);
    }

    @NonNull
    public int[] getSensorIds() {
        int[] rval = get_sensor_ids(mCppObj);
        return rval == null ? new int[0] : rval;
    }

    public boolean load(@NonNull String pathName) {
        return load(mCppObj, pathName);
    }

    @Nullable
    public CruxPrefs registerAppPrefs(int appId) {
        // Follows the same zero-handle rule as the getters, returning null when the native side
        // hands back 0.
        long cppObj = register_app_prefs(mCppObj, appId);
        return cppObj == 0L ? null : new CruxPrefs(cppObj);
    }

    @Nullable
    public CruxPrefs registerUserPrefs() {
        long cppObj = register_user_prefs(mCppObj);
        return cppObj == 0L ? null : new CruxPrefs(cppObj);
    }

    @Nullable
    public CruxPrefs registerSensorPrefs(int sensorId) {
        long cppObj = register_sensor_prefs(mCppObj, sensorId);
        return cppObj == 0L ? null : new CruxPrefs(cppObj);
    }

    public boolean save(@NonNull String pathName) {
        return save(mCppObj, pathName);
    }

    @NonNull
    @Override
    protected Logger2 getLog() {
        // Builds a new Logger2 on each call rather than returning the static log.
        return new Logger2("CruxBoltPrefs");
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(cppObj);
    }

    @Override
    public String toString() {
        return "CruxBoltPrefs []";
    }

    //----------------------------------------------------------------------------
    // JNI
    //----------------------------------------------------------------------------

    private native long create_cpp_obj();

    private native boolean decode(long cppObj, byte[] data, int length);

    private native boolean encode(long cppObj);

    private native void destroy_cpp_obj(long cppObj);

    private native boolean load(long cppObj, String pathName);

    private native boolean save(long cppObj, String pathName);

    private native int[] get_profile_ids(long cppObj);

    private native long get_user_prefs(long cppObj);

    private native long get_app_prefs(long cppObj, int appId);

    private native long get_sensor_prefs(long cppObj, int sensorId);

    private native long register_user_prefs(long cppObj);

    private native long register_app_prefs(long cppObj, int appId);

    private native long register_sensor_prefs(long cppObj, int sensorId);

    private native int[] get_sensor_ids(long cppObj);

}
