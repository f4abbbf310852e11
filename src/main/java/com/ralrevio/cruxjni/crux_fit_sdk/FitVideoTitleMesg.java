/*
 * Native handle wrapper with int message_count and message_index fields. Its accessor shape
 * matches FitVideoDescriptionMesg.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitVideoTitleMesg {
    public native static long create();
    public native static void destroy(long mesg);

    public native static void set_message_count(long mesg, int message_count);
    public native static void set_message_index(long mesg, int message_index);

    public native static int get_message_index(long mesg);
    public native static int get_message_count(long mesg);
}
