/*
 * Static JNI bindings for a native response packet used by long handle. It carries the request's
 * workout number, cat and cdt ints, plus a double value and a has_value flag.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWorkoutPacketSendGetWorkoutDataRspV1 {
  // Construction

  public static native long create();

  public static native void destroy(long handle);

  // Methods

  public static native int get_workout_num(long handle);
  public static native int get_cat(long handle);
  public static native int get_cdt(long handle);
  public static native double get_value(long handle);
  /**
   * has_value has its own setter, and the Java side never derives it from value.
   */
  public static native boolean get_has_value(long handle);
  public static native void set_workout_num(long handle, int value);
  public static native void set_cat(long handle, int value);
  public static native void set_cdt(long handle, int value);
  public static native void set_value(long handle, double value);
  public static native void set_has_value(long handle, boolean value);
}
