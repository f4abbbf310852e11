/*
 * Exposes a native training-file record through a long handle. Writes come first in the class and
 * reads after, but any order of calls between create and destroy is accepted by the Java
 * declarations.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitTrainingFileMesg {
    public native static long create();
    public native static void destroy(long mesg);

    /**
     * type, manufacturer and product are int fields. timestamp, time_created and serial_number are
     * long, so a serial number such as 3000000000 can be passed without overflow.
     */
    public native static void set_type(long mesg, int type);
    public native static void set_manufacturer(long mesg, int manufacturer);
    public native static void set_timestamp(long mesg, long timestamp);
    public native static void set_product(long mesg, int product);
    public native static void set_time_created(long mesg, long time_created);
    public native static void set_serial_number(long mesg, long serial_number);

    public native static int get_manufacturer(long mesg);
    public native static int get_product(long mesg);
    public native static long get_time_created(long mesg);
    public native static long get_timestamp(long mesg);
    public native static int get_type(long mesg);
    public native static long get_serial_number(long mesg);
}
