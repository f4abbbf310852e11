/*
 * Exposes one automatic spin-down result through KickrAdvanced.AutoSpindownResult by reading
 * fields from a native copy of the result. Each getter asks the native object again and scales the
 * integer it returns. The timestamp is the exception: it is worked out once, stored in mTimestamp
 * and reused. Both construction and destruction first call checkLoadCrux. If the library is not
 * loaded, the constructor creates no native object and destruction skips destroy_cpp_obj.
 */
package com.ralrevio.crux.product_specific.advanced_trainer;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Kickr;
import com.ralrevio.connector.capabilities.KickrAdvanced;
import com.ralrevio.crux.CruxObject;

public class CruxAutoSpindownResultsPacket extends CruxObject implements KickrAdvanced.AutoSpindownResult {

    private static final String TAG = "CruxAutoSpindownResultsPacket";

    private TimeInstant mTimestamp;

    public CruxAutoSpindownResultsPacket(long cppObjPtr) {
        // On failure the constructor returns before initCppObj, so mTimestamp stays null.
        if (!checkLoadCrux()) {
            Log.e(TAG, "CruxAutoSpindownResultsPacket CRUX_NOT_OK");
            return;
        }

        initCppObj(create_cpp_obj_from_c_obj(cppObjPtr));
        // The native timestamp is subtracted from the current wall-clock time to give an absolute
        // instant. For example, if the value read back is 2500 and nowMs is 100000, the instant is
        // 100000 - 2500 = 97500 ms.
        TimeInstant timeInstantPiMs = TimeInstant.fromMillisecondsSinceRef(get_timestamp(mCppObj));
        mTimestamp = TimeInstant.fromMs(TimeInstant.nowMs() - timeInstantPiMs.asMillisecondsSinceRef());
    }

    @Override
    public TimeInstant getTimestamp() {
        // When the constructor did not set it, the same calculation runs here on first use. The
        // result then depends on when getTimestamp is first called, and it is cached from then on.
        if (mTimestamp != null) {
            return mTimestamp;
        }
        TimeInstant timeInstantPiMs = TimeInstant.fromMillisecondsSinceRef(get_timestamp(mCppObj));
        mTimestamp = TimeInstant.fromMs(TimeInstant.nowMs() - timeInstantPiMs.asMillisecondsSinceRef());
        return mTimestamp;
    }

    @Override
    public float getSpindownTimeMs() {
        return (float) get_spindown_time_ms(mCppObj);
    }

    @Override
    public float getCovarianceMatrix() {
        // The native value is in thousandths. The int-to-float cast happens before the division,
        // so 1234 gives 1.234 rather than 1.
        return (float) get_covariance_matrix(mCppObj) / 1000;
    }

    @Override
    public float getTemperatureC() {
        // The native value is in hundredths of a degree, so 2345 gives 23.45 °C.
        return (float) get_temperature_c_100(mCppObj) / 100;
    }

    @Override
    public Kickr.BikeTrainerMode getTrainerMode() {
        final Kickr.BikeTrainerMode mode = Kickr.BikeTrainerMode.fromCode(get_bike_trainer_mode(mCppObj));
        // A code that fromCode does not recognise gives NONE rather than null, so callers such as
        // toString can call methods on the result.
        return (mode != null) ? mode : Kickr.BikeTrainerMode.NONE;
    }

    @Override
    public String toString() {
        // Every field here is a native read, apart from a timestamp that is already cached.
        return "CruxAutoSpindownResultsPacket[ " + getTimestamp() + " | " + getSpindownTimeMs() + " | " + getCovarianceMatrix() + " | " + getTemperatureC() + " | " + getTrainerMode().toString() + " ]";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected void onDestroyCppObj(long cppObjPtr) {
        if (!checkLoadCrux()) {
            Log.e(TAG, "onDestroyCppObj CRUX_NOT_OK");
            return;
        }
        destroy_cpp_obj(cppObjPtr);
    }

    private native long create_cpp_obj_from_c_obj(long c_objPtr);

    private native void destroy_cpp_obj(long cppObjPtr);

    private native long get_timestamp(long cppObjPtr);

    private native long get_spindown_time_ms(long cppObjPtr);

    private native long get_covariance_matrix(long cppObjPtr);

    private native long get_temperature_c_100(long cppObjPtr);

    private native int get_bike_trainer_mode(long cppObjPtr);
}
