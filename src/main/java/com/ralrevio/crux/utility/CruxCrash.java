package com.ralrevio.crux.utility;

/**
 * A test crash asked for by adb. The native library's own crash is not to be had (its stand-in
 * answers zero), so the crash is thrown here.
 */
public class CruxCrash {

    public static void crash() {
        throw new AssertionError("adb initiated test crash CRUX");
    }
}
