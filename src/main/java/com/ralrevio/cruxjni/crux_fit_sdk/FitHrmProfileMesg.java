/*
 * Reads and writes a heart rate monitor profile message kept natively, through the long handle
 * that create returns. All five fields use int in both directions, and destroy takes the same
 * handle.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitHrmProfileMesg {

    public static native long create();

    public static native void destroy(long handle);

    /**
     * The enabled and log_hrv fields are int, not boolean, so any int value can be written.
     */
    public static native int get_enabled(long handle);

    public static native int get_hrm_ant_id(long handle);

    public static native int get_hrm_ant_id_trans_type(long handle);

    public static native int get_log_hrv(long handle);

    public static native int get_message_index(long handle);

    public static native void set_enabled(long handle, int value);

    public static native void set_hrm_ant_id(long handle, int value);

    public static native void set_hrm_ant_id_trans_type(long handle, int value);

    public static native void set_log_hrv(long handle, int value);

    public static native void set_message_index(long handle, int value);
}
