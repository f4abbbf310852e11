/*
 * Static JNI accessors for a native dynamic pressure input record reached through a long handle,
 * with no Java wrapper: create allocates one and destroy frees it. The setters fill its up time in
 * milliseconds, a raw Honeywell reading and a pressure in N/m².
 */
package com.ralrevio.cruxjni.crux.derived_data.processors;

@SuppressWarnings("all")
public class CruxDerivedDataProcessorAeroDynamicPressureInput
{
    // The constructors
    public static native long create(); /* crux_data_processor_aero_input_dynamic_pressure_input_t * */

    // The destructors
    public static native void destroy(long instance /* crux_data_processor_aero_input_dynamic_pressure_input_t * */);

    // The methods
    public static native long get_up_time_ms(long instance /* crux_data_processor_aero_input_dynamic_pressure_input_t * */);

    /**
     * The raw reading is a long kept apart from the float pressure below; the aero processor's
     * Honeywell raw flag says which unit it expects.
     */
    public static native long get_honeywell_raw(long instance /* crux_data_processor_aero_input_dynamic_pressure_input_t * */);

    public static native float get_dynamic_pressure_np_m2(long instance /* crux_data_processor_aero_input_dynamic_pressure_input_t * */);

    public static native void set_up_time_ms(long instance /* crux_data_processor_aero_input_dynamic_pressure_input_t * */, long up_time_ms);

    public static native void set_honeywell_raw(long instance /* crux_data_processor_aero_input_dynamic_pressure_input_t * */, long honeywell_raw);

    public static native void set_dynamic_pressure_np_m2(long instance /* crux_data_processor_aero_input_dynamic_pressure_input_t * */, float dynamic_pressure_np_m2);
}
