/*
 * Wraps one native bike profile and caches Java wrappers for its dimensions and its front and rear
 * gear configs. getDimensions and getGearCfg create each wrapper on first use and keep it in a
 * lock-guarded holder, so repeated calls return the same object. commit then hands the native
 * handles of whichever wrappers exist to the profile, with 0 for any never fetched. Scalar fields
 * such as name, brake location, product type and cloud id go straight to native code without
 * caching.
 */
package com.ralrevio.crux.product_specific.kickr_bike;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.ralrevio.common.log.Log;
import com.ralrevio.crux.CruxObject;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;

public class CruxKickrBikeProfileCfg extends CruxObject {

    private static final String TAG = "CruxKickrBikeProfileCfg";

    /**
     * Package-private, so only code in this package, such as the profile manager, turns a native
     * profile handle into a wrapper; create_cpp_obj builds this object's own native handle from
     * it.
     */
    CruxKickrBikeProfileCfg(long cppObj) {
        initCppObj(create_cpp_obj(cppObj));
    }

    @UiThread
    public void commit() {
        Log.v(TAG, "commit");

        // The handle is read before the lock is taken; the cached wrappers are read and written
        // only inside synchronized (ML).
        long cppObj = mCppObj; // Synchronized - MUST LOCK

        synchronized (ML) {
            // Parts never fetched are sent as 0 instead of a handle. Dimensions pass their C
            // handle and gear configs a borrowed instance.
            commit(cppObj,
                    ML.dimensions != null ? ML.dimensions.getCObj() : 0,
                    ML.gearCfgFront != null ? ML.gearCfgFront.getBorrowedInstance() : 0,
                    ML.gearCfgRear != null ? ML.gearCfgRear.getBorrowedInstance() : 0
            );
        }
    }

    public int getBrakeLocation() {
        return get_brake_location(mCppObj);
    }

    // true=success
    public boolean setBrakeLocation(int brakeLocation) {
        return set_brake_location(mCppObj, brakeLocation);
    }


    // Never returns null
    public @NonNull CruxKickrBikeDimensions getDimensions() {
        long cppObj = mCppObj; // Synchronized - MUST LOCK

        synchronized (ML) {
            // Wraps the native dimensions once; later calls return the cached object, whose handle
            // is what commit passes on.
            if (ML.dimensions == null) {
                ML.dimensions = new CruxKickrBikeDimensions(get_dimensions(cppObj));
            }
            return ML.dimensions;
        }
    }

    // Never returns null
    public @NonNull CruxBikeGearCfg getGearCfg(boolean front) {
        long cppObj = mCppObj; // Synchronized - MUST LOCK

        synchronized (ML) {
            // Front and rear configs are cached in separate slots, so each side is fetched from
            // native code at most once per wrapper.
            if (front) {
                if (ML.gearCfgFront == null) {
                    ML.gearCfgFront = new CruxBikeGearCfg(get_gear_cfg(cppObj, true));
                }
                return ML.gearCfgFront;
            } else {
                if (ML.gearCfgRear == null) {
                    ML.gearCfgRear = new CruxBikeGearCfg(get_gear_cfg(cppObj, false));
                }
                return ML.gearCfgRear;
            }
        }
    }

    public @NonNull String getId() {
        return get_id(mCppObj);
    }

    public @NonNull String getName(boolean longName) {
        return get_name(mCppObj, longName);
    }

    public int getShiftingCfgType() {
        return get_shifting_cfg_type(mCppObj);
    }

    public void setShiftingCfgType(int shiftingCfgType) {
        set_shifting_cfg_type(mCppObj, shiftingCfgType);
    }

    public void setName(@NonNull String name, boolean longName) {
        Log.v(TAG, "setName", name, "longName=" + longName);
        set_name(mCppObj, name, longName);
    }

    public int getWahooProductType() {
        return get_wahoo_product_type(mCppObj);
    }

    public void setWahooProductType(int wahooProductType) {
        set_wahoo_product_type(mCppObj, wahooProductType);
    }

    public long getCloudId() {
        return get_cloud_id(mCppObj);
    }

    public void setCloudId(long cloudId) {
        set_cloud_id(mCppObj, cloudId);
    }

    @Override
    public @NonNull String toString() {
        // Uses the long form of the name, so printing this object calls into native code.
        return "CruxKickrBikeProfileCfg [" + getName(true) + "]";
    }

    /*
     * End of public api
     */

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObj) {
        destroy_cpp_obj(mCppObj);
    }

    //
    // PRIVATE
    //

    @GuardedBy("ML")
    private final MustLock ML = new MustLock(); // Synchronized - MUST LOCK

    /**
     * Holds the lazily created wrappers; every access in this class goes through synchronized
     * (ML).
     */
    private static final class MustLock {
        CruxKickrBikeDimensions dimensions;
        CruxBikeGearCfg gearCfgFront;
        CruxBikeGearCfg gearCfgRear;
    }

    /**
     * Exposes the native profile handle for CruxKickrBikeProfileManager.commit, which passes it on
     * after this object's own commit has run.
     */
    long getCObj() {
        return get_c_obj(mCppObj);
    }

    private native long get_cloud_id(long cppObj);

    private native void set_cloud_id(long cppObj, long cloudId);

    private native long get_c_obj(long cppObj);

    private native void commit(long cppObj, long dims, long gearCfgFront, long gearCfgRear);

    private native long create_cpp_obj(long cppObj);

    private native void destroy_cpp_obj(long cppObj);

    private native long get_dimensions(long cppObj);

    private native String get_name(long cppObj, boolean longName);

    private native void set_name(long cppObj, @NonNull String name, boolean longName);

    private native long get_gear_cfg(long cppObj, boolean front);

    private native String get_id(long cppObj);

    private native int get_brake_location(long cppObj);

    private native boolean set_brake_location(long cppObj, int brakeLocation);

    private native int get_shifting_cfg_type(long cppObj);

    private native void set_shifting_cfg_type(long cppObj, int shiftingCfgType);

    private native int get_wahoo_product_type(long cppObj);

    private native void set_wahoo_product_type(long cppObj, int wahooProductType);
}
