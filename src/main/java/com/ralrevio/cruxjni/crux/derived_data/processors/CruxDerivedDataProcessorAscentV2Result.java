/*
 * Static JNI getters and setters for a native ascent result record reached through a long handle;
 * create allocates it and destroy frees it, and no wrapper does this automatically. The record
 * holds an elapsed delta in milliseconds, ascent and descent over that delta in metres, a vertical
 * speed and a grade.
 */
package com.ralrevio.cruxjni.crux.derived_data.processors;

@SuppressWarnings("all")
public class CruxDerivedDataProcessorAscentV2Result
{
    // The constructors
    public static native long create(); /* crux_data_processor_ascent_result_t * */

    // The destructors
    public static native void destroy(long instance /* crux_data_processor_ascent_result_t * */);

    // The methods
    public static native long get_delta_ms(long instance /* crux_data_processor_ascent_result_t * */);

    /**
     * Ascent and descent are separate fields rather than a single signed change.
     */
    public static native float get_delta_ascent_m(long instance /* crux_data_processor_ascent_result_t * */);

    public static native float get_delta_descent_m(long instance /* crux_data_processor_ascent_result_t * */);

    public static native float get_vert_speed_mps(long instance /* crux_data_processor_ascent_result_t * */);

    public static native float get_grade_deg(long instance /* crux_data_processor_ascent_result_t * */);

    /**
     * Each setter writes one field in place and leaves the other fields as they were.
     */
    public static native void set_delta_ms(long instance /* crux_data_processor_ascent_result_t * */, long delta_ms);

    public static native void set_delta_ascent_m(long instance /* crux_data_processor_ascent_result_t * */, float delta_ascent_m);

    public static native void set_delta_descent_m(long instance /* crux_data_processor_ascent_result_t * */, float delta_descent_m);

    public static native void set_vert_speed_mps(long instance /* crux_data_processor_ascent_result_t * */, float vert_speed_mps);

    public static native void set_grade_deg(long instance /* crux_data_processor_ascent_result_t * */, float grade_deg);
}
