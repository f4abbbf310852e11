/*
 * Native handle wrapper exposing int message_index and high_value fields. The handle comes from
 * create, and destroy ends its use.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitSpeedZoneMesg {
    public native static long create();
    public native static void destroy(long mesg);

    public native static int get_message_index(long mesg);
    public native static void set_high_value(long mesg, int high_value);
    public native static void set_message_index(long mesg, int message_index);

    public native static int get_high_value(long mesg);
}
