/*
 * Static JNI getters and setters for a native aero result record reached through a long handle,
 * with no Java wrapper object, so each create must be paired with a destroy. The record holds air
 * speed, wind speed and wind-adjusted speed in metres per second, a wind grade power ratio, a wind
 * zone, a data validity bitmask and an up time in milliseconds.
 */
package com.ralrevio.cruxjni.crux.derived_data.processors;

@SuppressWarnings("all")
public class CruxDerivedDataProcessorAeroResult
{
    // The constructors
    public static native long create(); /* crux_data_processor_aero_result_t * */

    // The destructors
    public static native void destroy(long instance /* crux_data_processor_aero_result_t * */);

    // The methods
    public static native float get_air_speed_mps(long instance /* crux_data_processor_aero_result_t * */);

    public static native float get_wind_speed_mps(long instance /* crux_data_processor_aero_result_t * */);

    public static native float get_wind_adjusted_speed_mps(long instance /* crux_data_processor_aero_result_t * */);

    public static native float get_wind_grade_power_ratio(long instance /* crux_data_processor_aero_result_t * */);

    /**
     * The wind zone comes back as an int, the same type the CruxDerivedDataProcessorAeroWindZone
     * constants use.
     */
    public static native int get_wind_zone(long instance /* crux_data_processor_aero_result_t * */);

    /**
     * Validity is a long bitmask; the BIT_ names in CruxDerivedDataProcessorAeroDataValidity list
     * the reasons it can report.
     */
    public static native long get_data_validity_bitmask(long instance /* crux_data_processor_aero_result_t * */);

    public static native long get_up_time_ms(long instance /* crux_data_processor_aero_result_t * */);

    /**
     * Each setter writes one field of the record in place and leaves the other fields as they
     * were.
     */
    public static native void set_air_speed_mps(long instance /* crux_data_processor_aero_result_t * */, float air_speed_mps);

    public static native void set_wind_speed_mps(long instance /* crux_data_processor_aero_result_t * */, float wind_speed_mps);

    public static native void set_wind_adjusted_speed_mps(long instance /* crux_data_processor_aero_result_t * */, float wind_adjusted_speed_mps);

    public static native void set_wind_grade_power_ratio(long instance /* crux_data_processor_aero_result_t * */, float wind_grade_power_ratio);

    public static native void set_wind_zone(long instance /* crux_data_processor_aero_result_t * */, int wind_zone);

    public static native void set_data_validity_bitmask(long instance /* crux_data_processor_aero_result_t * */, long data_validity_bitmask);

    public static native void set_up_time_ms(long instance /* crux_data_processor_aero_result_t * */, long up_time_ms);
}
