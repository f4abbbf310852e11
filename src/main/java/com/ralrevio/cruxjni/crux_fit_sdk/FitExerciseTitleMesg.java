/*
 * Stores an exercise category, exercise name and message index natively; all six accessors and
 * destroy take the handle from create.
 */
package com.ralrevio.cruxjni.crux_fit_sdk;

public class FitExerciseTitleMesg {

    public static native long create();

    public static native void destroy(long handle);

    public static native int get_exercise_category(long handle);

    public static native int get_exercise_name(long handle);

    public static native int get_message_index(long handle);

    public static native void set_exercise_category(long handle, int value);

    public static native void set_exercise_name(long handle, int value);

    public static native void set_message_index(long handle, int value);
}
