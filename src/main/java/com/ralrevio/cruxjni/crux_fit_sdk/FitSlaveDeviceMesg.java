/*
 * Native handle wrapper holding int manufacturer and product fields. The setters call the handle
 * p, but it is the same long from create.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitSlaveDeviceMesg {
    public native static long create();
    public native static void destroy(long mesg);

    public native static void set_manufacturer(long p, int manufacturer);
    public native static void set_product(long p, int product);

    public native static int get_manufacturer(long mesg);
    public native static int get_product(long mesg);
}
