/*
 * Static JNI bindings that create and free a native request packet by long handle and get or set
 * its workout number, cat and cdt ints.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWorkoutPacketSendGetWorkoutDataReqV1 {
  // Construction

  public static native long create();

  public static native void destroy(long handle);

  // Methods

  public static native int get_workout_num(long handle);
  public static native int get_cat(long handle);
  public static native int get_cdt(long handle);
  public static native void set_workout_num(long handle, int value);
  public static native void set_cat(long handle, int value);
  public static native void set_cdt(long handle, int value);
}
