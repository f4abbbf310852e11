/*
 * Wraps a native diagnostic record held as a raw long handle. It exposes an error code and eleven
 * boolean fault flags, each read through its own static JNI call on the handle. Its ownership
 * handling matches CruxKickrBikeMduDiagData: createWrapper owns what native create returns for
 * another raw handle, and the owned or borrowed factories decide whether destroy and finalize
 * release it. getMduError returns codes from CruxKickrBikeMduDiagDataError.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxKickrBikeMduDiagDataShift implements CruxJniObject {
    /**
     * Set true only by createWrapper and createWrapperFromOwnedInstance. Destroy releases the
     * handle only when this is true.
     */
    private boolean instance_is_owned;
    /**
     * Raw native handle passed to every query. An owned wrapper resets it to 0 after destroy.
     */
    private long    instance;

    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxKickrBikeMduDiagDataShift createWrapperFromOwnedInstance(long _instance) {
        CruxKickrBikeMduDiagDataShift wrapper = new CruxKickrBikeMduDiagDataShift();
        wrapper.instance = _instance;
        wrapper.instance_is_owned  = true;
        return wrapper;
    }

    public static CruxKickrBikeMduDiagDataShift createWrapperFromBorrowedInstance(long _instance) {
        CruxKickrBikeMduDiagDataShift wrapper = new CruxKickrBikeMduDiagDataShift();
        wrapper.instance = _instance;
        wrapper.instance_is_owned  = false;
        return wrapper;
    }

    private CruxKickrBikeMduDiagDataShift() {}

    /**
     * Creates a new native object from other_raw, and the wrapper owns the result. other_raw
     * itself is not kept.
     */
    public static CruxKickrBikeMduDiagDataShift createWrapper(long other_raw) {
        CruxKickrBikeMduDiagDataShift wrapper = new CruxKickrBikeMduDiagDataShift();
        wrapper.instance = create(other_raw);

        wrapper.instance_is_owned  = true;
        return wrapper;
    }


    /**
     * Guarded by both ownership and nonzero. Zeroing afterwards makes repeat calls and the
     * finalizer harmless.
     */
    public void destroy() {
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    /**
     * Named with an underscore because a no-argument clone() returning long would clash with
     * Object.clone(). The raw handle is returned unwrapped.
     */
    public long clone_() {
        return clone(instance);
    }

    /**
     * Shares the error-code set with CruxKickrBikeMduDiagData, so
     * CruxKickrBikeMduDiagDataError.toString can name either result.
     */
    public @CruxKickrBikeMduDiagDataError.CruxKickrBikeMduDiagDataErrorEnum
    int getMduError() {
        return get_mdu_error(instance);
    }

    /**
     * Each flag getter is a single native query on the handle, with no caching on the Java side.
     */
    public boolean hasError5VoltHigh() {
        return has_error_5_volt_high(instance);
    }

    public boolean hasError5VoltLow() {
        return has_error_5_volt_low(instance);
    }

    public boolean hasErrorBoardOverTemp() {
        return has_error_board_over_temp(instance);
    }

    public boolean hasErrorBrakeOverTemp() {
        return has_error_brake_over_temp(instance);
    }

    public boolean hasErrorCoilError() {
        return has_error_coil_error(instance);
    }

    public boolean hasErrorEncoderError() {
        return has_error_encoder_error(instance);
    }

    public boolean hasErrorHardwareError() {
        return has_error_hardware_error(instance);
    }

    public boolean hasErrorMissingCalib() {
        return has_error_missing_calib(instance);
    }

    public boolean hasErrorSoftwareError() {
        return has_error_software_error(instance);
    }

    public boolean hasErrorSupplyVoltageHigh() {
        return has_error_supply_voltage_high(instance);
    }

    public boolean hasErrorSupplyVoltageLow() {
        return has_error_supply_voltage_low(instance);
    }


    // JNI calls
    public static native long    create(long   other_raw);
    /**
     * Unguarded native release. The instance method destroy is the path that checks ownership and
     * zero first.
     */
    public static native void    destroy(long   instance);

    public static native long    clone(long     instance);
    public static native int     get_mdu_error(long instance);
    public static native boolean has_error_5_volt_high(long instance);
    public static native boolean has_error_5_volt_low(long instance);
    public static native boolean has_error_board_over_temp(long instance);
    public static native boolean has_error_brake_over_temp(long instance);
    public static native boolean has_error_coil_error(long instance);
    public static native boolean has_error_encoder_error(long instance);
    public static native boolean has_error_hardware_error(long instance);
    public static native boolean has_error_missing_calib(long instance);
    public static native boolean has_error_software_error(long instance);
    public static native boolean has_error_supply_voltage_high(long instance);
    public static native boolean has_error_supply_voltage_low(long instance);
}
