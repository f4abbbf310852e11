/*
 * Native handle wrapper with int version and message_index fields. Get a handle from create, call
 * the accessors, then pass the handle to destroy.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitSoftwareMesg {
    public native static long create();
    public native static void destroy(long mesg);

    public native static void set_message_index(long mesg, int message_index);
    public native static void set_version(long mesg, int version);

    public native static int get_version(long mesg);
    public native static int get_message_index(long mesg);
}
