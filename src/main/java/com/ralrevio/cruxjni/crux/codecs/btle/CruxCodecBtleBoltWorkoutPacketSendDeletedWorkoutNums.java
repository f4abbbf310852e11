/*
 * Static JNI bindings for a native packet with an int request id and workout_nums, which crosses
 * as a long rather than as an array.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWorkoutPacketSendDeletedWorkoutNums {
  // Construction

  public static native long create();

  public static native void destroy(long handle);

  // Methods

  public static native int get_req_id(long handle);
  public static native long get_workout_nums(long handle);
  public static native void set_req_id(long handle, int value);
  public static native void set_workout_nums(long handle, long value);
}
