package com.ralrevio.cruxjni.crux.fit;

/** FIT helpers of the native library. */
public class CruxFitUtils {

    /** The serial number as the FIT serial_number field takes it; zero or less if it can't. */
    public static native long get_fit_compatible_serial_number(String serial_number);
}
