/*
 * Wraps a native diagnostic record held as a raw long handle. It exposes an error code plus eight
 * boolean fault flags, each read by a separate static JNI call that takes the handle. Wrappers
 * come from createWrapper, which owns whatever native create returns for another raw handle, or
 * from the owned and borrowed factories. Both destroy and finalize release the handle only for
 * owned wrappers. The code from getMduError uses the constants in CruxKickrBikeMduDiagDataError.
 */
package com.ralrevio.cruxjni.crux.product_specific.kickr_bike;

import com.ralrevio.cruxjni.CruxJniObject;

public class CruxKickrBikeMduDiagData implements CruxJniObject {
    /**
     * Decides whether destroy hands the handle to the native destroy. Only createWrapper and
     * createWrapperFromOwnedInstance set it true.
     */
    private boolean instance_is_owned;
    private long    instance;

    /**
     * Returns the handle without giving up ownership; it reads 0 after an owned wrapper is
     * destroyed.
     */
    public long getBorrowedInstance() {
        return instance;
    }

    public static CruxKickrBikeMduDiagData createWrapperFromOwnedInstance(long _instance) {
        CruxKickrBikeMduDiagData wrapper = new CruxKickrBikeMduDiagData();
        wrapper.instance = _instance;
        wrapper.instance_is_owned  = true;
        return wrapper;
    }

    public static CruxKickrBikeMduDiagData createWrapperFromBorrowedInstance(long _instance) {
        CruxKickrBikeMduDiagData wrapper = new CruxKickrBikeMduDiagData();
        wrapper.instance = _instance;
        wrapper.instance_is_owned  = false;
        return wrapper;
    }

    private CruxKickrBikeMduDiagData() {}

    /**
     * Builds a new native object from other_raw through create. The wrapper owns that result, and
     * it neither stores other_raw nor takes ownership of it.
     */
    public static CruxKickrBikeMduDiagData createWrapper(long other_raw) {
        CruxKickrBikeMduDiagData wrapper = new CruxKickrBikeMduDiagData();
        wrapper.instance = create(other_raw);

        wrapper.instance_is_owned  = true;
        return wrapper;
    }


    /**
     * Clears instance after releasing, so a later call, including the one from finalize, does
     * nothing. Borrowed wrappers skip the release entirely.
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
     * A no-argument clone() returning long would clash with Object.clone(), hence the underscore.
     * The returned raw handle comes back unwrapped.
     */
    public long clone_() {
        return clone(instance);
    }

    public @CruxKickrBikeMduDiagDataError.CruxKickrBikeMduDiagDataErrorEnum
    int getMduError() {
        return get_mdu_error(instance);
    }

    /**
     * Each flag getter is one native query on the current handle, and no value is cached on the
     * Java side.
     */
    public boolean hasErrorHardwareFaultPin() {
        return has_error_hardware_fault_pin(instance);
    }

    public boolean hasErrorInverterOverload() {
        return has_error_inverter_overload(instance);
    }

    public boolean hasErrorOverTemp() {
        return has_error_over_temp(instance);
    }

    public boolean hasErrorPhaseAOverload() {
        return has_error_phase_a_overload(instance);
    }

    public boolean hasErrorPhaseBOverload() {
        return has_error_phase_b_overload(instance);
    }

    public boolean hasErrorPhaseCOverload() {
        return has_error_phase_c_overload(instance);
    }

    public boolean hasErrorVbusOverVoltage() {
        return has_error_vbus_over_voltage(instance);
    }

    public boolean hasErrorVbusUnderVoltage() {
        return has_error_vbus_under_voltage(instance);
    }


    // JNI calls
    public static native long    create(long    other_raw);
    public static native void    destroy(long   instance);

    public static native long    clone(long     instance);
    public static native int     get_mdu_error(long instance);
    public static native boolean has_error_hardware_fault_pin(long instance);
    public static native boolean has_error_inverter_overload(long instance);
    public static native boolean has_error_over_temp(long instance);
    public static native boolean has_error_phase_a_overload(long instance);
    public static native boolean has_error_phase_b_overload(long instance);
    public static native boolean has_error_phase_c_overload(long instance);
    public static native boolean has_error_vbus_over_voltage(long instance);
    public static native boolean has_error_vbus_under_voltage(long instance);
}
