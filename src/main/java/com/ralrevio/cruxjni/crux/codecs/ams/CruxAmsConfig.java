package com.ralrevio.cruxjni.crux.codecs.ams;

/**
 * Java interface to crux_ams_config_handle.
 */
public class CruxAmsConfig {

    /**
     * Holds no state; all methods are static over a handle from create(), which the caller must
     * later pass to destroy().
     */
    public CruxAmsConfig() {
    }

    /**
     * Declare JNI methods based on crux_ams_config_handle_functions (except where redundant per java language).
     */
    // ================================================================================
    // crux_ams_config_handle_functions
    // ================================================================================
    public static native long create();
    public static native void destroy(long instance);
    // ================================================================================
    // crux_ams_config_handle_attributes
    // ================================================================================
    public static native boolean get_read_full_on_truncated(long instance);
    /**
     * Changes behaviour only for the handle passed in.
     */
    public static native void    set_read_full_on_truncated(long instance, boolean value);

}
