/*
 * Native handle wrapper for int sport and sub_sport fields. The setters name the handle p; it is
 * the same long from create.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitSportMesg {
    public native static long create();
    public native static void destroy(long mesg);

    public native static void set_sport(long p, int sport);
    public native static void set_sub_sport(long p, int sub_sport);

    public native static int get_sport(long mesg);
    public native static int get_sub_sport(long mesg);
}
