/*
 * Reads and writes a field description message kept natively through the handle that create
 * returns. All eight fields travel as int in both directions, including offset and scale, so no
 * fractional value can be passed through these accessors.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitFieldDescriptionMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_developer_data_index(long handle);

    public static native int get_field_definition_number(long handle);

    public static native int get_fit_base_type_id(long handle);

    public static native int get_fit_base_unit_id(long handle);

    public static native int get_native_field_num(long handle);

    public static native int get_native_mesg_num(long handle);

    /**
     * Offset and scale are stored as plain ints; nothing on the Java side applies them to any
     * other value.
     */
    public static native int get_offset(long handle);

    public static native int get_scale(long handle);

    /**
     * Setters return nothing and check nothing, so the developer data index and field definition
     * number are forwarded as given.
     */
    public static native void set_developer_data_index(long handle, int value);

    public static native void set_field_definition_number(long handle, int value);

    public static native void set_fit_base_type_id(long handle, int value);

    public static native void set_fit_base_unit_id(long handle, int value);

    public static native void set_native_field_num(long handle, int value);

    public static native void set_native_mesg_num(long handle, int value);

    public static native void set_offset(long handle, int value);

    public static native void set_scale(long handle, int value);
}
