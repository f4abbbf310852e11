/*
 * Wraps a native aero processor for biking that is reached through a long handle, and exposes each
 * native function two ways: as a static JNI call that takes the handle, and as an instance method
 * that supplies it. A wrapper comes from createWrapper, which creates a new native processor, or
 * from an existing handle marked as owned or borrowed. Only owned handles are freed, by destroy or
 * at finalization. Samples arrive through addInstant and addDynamicPressureInput, and settings
 * through the operating mode, wsf, Honeywell raw flag and zero-wind offset setters. calculate and
 * poll each take a timestamp, and nested classes hold the int codes for operating mode, data
 * validity and wind zone.
 */
package com.ralrevio.cruxjni.crux.derived_data.processors;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Compute air speed and wind speed relative to ground speed for biking.
 */
@SuppressWarnings("all")
public class CruxDerivedDataProcessorAero implements CruxJniObject
{
    /**
     * Returns the raw native handle while this wrapper keeps ownership; for an owned wrapper the
     * value is 0 after destroy, and the native object it pointed to has been freed.
     */
    @Override
    public long getBorrowedInstance()
    {
        return this.instance;
    }

    /**
     * Adopts a handle made elsewhere, so destroy or finalization of this wrapper frees it; the
     * same handle must not also be freed by its maker or wrapped as owned a second time.
     */
    public static CruxDerivedDataProcessorAero createWrapperFromOwnedInstance(long instance)
    {
        CruxDerivedDataProcessorAero wrapper = new CruxDerivedDataProcessorAero();
        wrapper.instance = instance;
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    /**
     * Destroy leaves a borrowed handle alone, so whoever owns it must keep it alive for as long as
     * this wrapper is used.
     */
    public static CruxDerivedDataProcessorAero createWrapperFromBorrowedInstance(long instance)
    {
        CruxDerivedDataProcessorAero wrapper = new CruxDerivedDataProcessorAero();
        wrapper.instance = instance;
        wrapper.instance_is_owned = false;
        return wrapper;
    }

    /**
     * Native processor address held as a long; 0 means there is none or it has been freed.
     */
    private long instance;
    /**
     * Decides whether destroy may free the handle; only the factory that builds the wrapper sets
     * it.
     */
    private boolean instance_is_owned;

    /**
     * Private, so every wrapper comes from a factory and has its ownership flag set.
     */
    private CruxDerivedDataProcessorAero()
    {
    }

    /**
     * Creates a fresh native processor through create and owns it.
     */
    public static CruxDerivedDataProcessorAero createWrapper()
    {
        CruxDerivedDataProcessorAero wrapper = new CruxDerivedDataProcessorAero();
        wrapper.instance = create();
        wrapper.instance_is_owned = true;
        return wrapper;
    }

    public void destroy()
    {
        // Both checks make destroy repeatable: a borrowed handle is never freed, and zeroing the
        // handle after the first free turns a second destroy, or the one from finalize, into a
        // no-op.
        if (this.instance != 0 && this.instance_is_owned)
        {
            destroy(this.instance);
            this.instance = 0;
        }
    }

    /**
     * Frees an owned handle if destroy was never called, but the garbage collector chooses when,
     * so an explicit destroy is the only predictable release.
     */
    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        destroy();
    }

    //region Types

    public static class CruxDerivedDataProcessorAeroOperatingMode
    {
        /**
         * Codes for setOperatingMode; UNKNOWN is 255, apart from the 0 to 2 range used by the
         * named modes.
         */
        public static final int MEASURE_WIND_SPEED = 0;
        public static final int VIRTUAL_POWER = 1;
        public static final int CDA_TESTING = 2;
        public static final int UNKNOWN = 255;

        /**
         * Source-only marker for int parameters that take these constants; it is gone after
         * compilation and checks nothing at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxDerivedDataProcessorAeroOperatingModeEnum
        {
        }
    }

    public static class CruxDerivedDataProcessorAeroDataValidity
    {
        /**
         * Reasons a result counts as valid or not; the result record reports validity as a long
         * through get_data_validity_bitmask.
         */
        public static final int BIT_VALID = 0;                                          // All data checks out OK.
        public static final int BIT_INVALID_INITIALIZING = 1;                           // Algorithm is still initializing.
        public static final int BIT_INVALID_AIR_SPEED_BELOW_THRESHOLD = 2;              // Computed air speed is below the valid threshold.
        public static final int BIT_INVALID_SPEED_DATA_TIMEOUT = 3;                     // Speed sensor data has timed out.
        public static final int BIT_INVALID_TEMPERATURE_DATA_TIMEOUT = 4;               // Temperature data has timed out.
        public static final int BIT_INVALID_DYNAMIC_PRESSURE_DATA_TIMEOUT = 5;          // Dynamic pressure data has timed out.
        public static final int BIT_INVALID_STATIC_PRESSURE_TIMEOUT = 6;                // Static pressure data has timed out.
        public static final int BIT_INVALID_ROAD_SPEED_BELOW_THRESHOLD = 7;             // Road speed is below the minimum speed threshold.
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxDerivedDataProcessorAeroDataValidityEnum
        {
        }
    }

    public static class CruxDerivedDataProcessorAeroWindZone
    {
        /**
         * Zones run from strongest tailwind at 0 to strongest headwind at 4, so a larger code
         * means more wind against the rider; UNKNOWN sits apart at 255.
         */
        public static final int HARD_TAIL = 0;                                          // High Tailwind
        public static final int LIGHT_TAIL = 1;                                         // Tailwind
        public static final int NEUTRAL = 2;                                            // Mixed winds or light crosswind
        public static final int LIGHT_HEAD = 3;                                         // Headwind
        public static final int HARD_HEAD = 4;                                          // High Headwind
        public static final int UNKNOWN = 255;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxDerivedDataProcessorAeroWindZoneEnum
        {
        }
    }

    //endregion

    //region JNI Methods

    public static native long create();

    public static native void destroy(long instance);

    /**
     * Feeds one instantaneous speed sample in metres per second, tagged with its sensor type and a
     * millisecond timestamp.
     */
    public static native void add_instant(long instance, long timestamp_minus_half_elapsed_utc_ms, int sensor_type, float speed_instant_mps);

    /**
     * Runs the computation for the given millisecond time and returns the native long unchanged.
     */
    public static native long calculate(long instance, long timestamp_utc_ms);

    /**
     * The long is passed through as is; its name matches the native type that
     * CruxDerivedDataProcessorAeroDynamicPressureInput creates, fills and destroys.
     */
    public static native void add_dynamic_pressure_input(long instance, long crux_data_processor_aero_input_dynamic_pressure_input_p);

    public static native void set_operating_mode(long instance, @CruxDerivedDataProcessorAeroOperatingMode.CruxDerivedDataProcessorAeroOperatingModeEnum int operating_mode);

    public static native int get_operating_mode(long instance);

    public static native void set_wsf(long instance, float wsf);

    public static native float get_wsf(long instance);

    public static native float get_wsf_algo_version(long instance);

    /**
     * Returns true if input is to be interpreted as raw Honeywell units.
     */
    public static native boolean get_input_unit_honeywell_raw(long instance);

    /**
     * Set to true to supply pressure input to this aero processor as raw Honeywell units,
     * set to false to supply it as normalised pressure.
     */
    public static native void set_input_unit_honeywell_raw(long instance, boolean input_unit_honeywell_raw);

    /**
     * Sets the zero-wind offset correction of the device.
     */
    public static native void set_device_zero_wind_offset(long instance, float device_zero_wind_offset);

    /**
     * Hands a millisecond time to the native processor without a new sample.
     */
    public static native void poll(long instance, long time_utc_ms);

    //endregion

    //region Methods

    public void addInstant(long timestamp_minus_half_elapsed_utc_ms,
                           int sensor_type,
                           float speed_instant_mps)
    {
        // Like every instance method below, this forwards to the static native call with this
        // wrapper's handle, which is 0 once an owned wrapper has been destroyed.
        add_instant(instance, timestamp_minus_half_elapsed_utc_ms, sensor_type, speed_instant_mps);
    }

    /**
     * The argument goes unchanged into the timestamp_utc_ms parameter of the native calculate.
     */
    public long calculate(long timestamp_minus_half_elapsed_hub_ms)
    {
        return calculate(instance, timestamp_minus_half_elapsed_hub_ms);
    }

    public void addDynamicPressureInput(long crux_data_processor_aero_input_dynamic_pressure_input_p)
    {
        add_dynamic_pressure_input(instance, crux_data_processor_aero_input_dynamic_pressure_input_p);
    }

    public void setOperatingMode(@CruxDerivedDataProcessorAeroOperatingMode.CruxDerivedDataProcessorAeroOperatingModeEnum int operating_mode)
    {
        set_operating_mode(instance, operating_mode);
    }

    public @CruxDerivedDataProcessorAeroOperatingMode.CruxDerivedDataProcessorAeroOperatingModeEnum
    int getOperatingMode()
    {
        return get_operating_mode(instance);
    }

    /**
     * wsf is kept on the native side; getWsf reads it back, and getWsfAlgoVersion reports a
     * separate float.
     */
    public void setWsf(float wsf)
    {
        set_wsf(instance, wsf);
    }

    public float getWsf()
    {
        return get_wsf(instance);
    }

    public float getWsfAlgoVersion()
    {
        return get_wsf_algo_version(instance);
    }

    /**
     * Reads back the flag set by setInputUnitHoneywellRaw, which chooses between raw Honeywell
     * units and normalised pressure for pressure input.
     */
    public boolean getInputUnitHoneywellRaw()
    {
        return get_input_unit_honeywell_raw(instance);
    }

    public void setInputUnitHoneywellRaw(boolean input_unit_honeywell_raw)
    {
        set_input_unit_honeywell_raw(this.instance, input_unit_honeywell_raw);
    }

    /**
     * Stores the zero-wind offset correction on the native processor.
     */
    public void setDeviceZeroWindOffset(float device_zero_wind_offset)
    {
        set_device_zero_wind_offset(this.instance, device_zero_wind_offset);
    }

    /**
     * Forwards the time to the static poll with this wrapper's handle.
     */
    public void poll(long timestamp_minus_half_elapsed_hub_ms)
    {
        poll(instance, timestamp_minus_half_elapsed_hub_ms);
    }

    //endregion
}
