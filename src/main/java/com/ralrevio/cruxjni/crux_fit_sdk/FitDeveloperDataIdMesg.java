/*
 * Exposes the fields of a native developer data id message through the long handle that create
 * returns. The application version is passed as long in both directions; the index and
 * manufacturer id are int.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitDeveloperDataIdMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native long get_application_version(long handle);

    public static native int get_developer_data_index(long handle);

    public static native int get_manufacturer_id(long handle);

    public static native void set_application_version(long handle, long value);

    public static native void set_developer_data_index(long handle, int value);

    public static native void set_manufacturer_id(long handle, int value);
}
