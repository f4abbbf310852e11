package com.ralrevio.cruxjni.crux.fit;

/** The names that the native library gives its FIT enum values; null for an unknown value. */
public class CruxFitStrings {

    public static native String get_workout_type(int workout_type);

    public static native String get_workout_type_group(int workout_type_group);

    public static native String get_track_cfg_type(int track_cfg_type);
}
