/*
 * Static native functions over a C++ struct held as a long handle: create yields the handle, the
 * get/set pairs access its two int fields, and destroy releases it.
 */
package com.ralrevio.cruxjni.crux.codecs.ant;

/**
 * struct CruxCodecAntShiftingAntplusFunctionSetEvent
 */
public class CruxCodecAntShiftingAntplusFunctionSetEvent {
    public static native long create();

    public static native void destroy(long instance);

    public static native int get_function_set_event_type(long instance);

    public static native void set_function_set_event_type(long instance, int event_type);

    public static native int get_button_event_type(long instance);

    public static native void set_button_event_type(long instance, int button_action);

}
