/*
 * Static JNI bindings that create and free a native V2 data packet by long handle and get or set
 * its request id, remaining count, workout number and repeat count.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWorkoutPacketSendWorkoutDataV2 {
  // Construction

  public static native long create();

  public static native void destroy(long handle);

  // Methods

  public static native int get_req_id(long handle);
  public static native int get_remaining_count(long handle);
  public static native int get_workout_num(long handle);
  public static native int get_repeat_count(long handle);
  /**
   * values crosses as a long rather than as an array, unlike the int fields beside it.
   */
  public static native long get_values(long handle);
  public static native void set_req_id(long handle, int value);
  public static native void set_remaining_count(long handle, int value);
  public static native void set_workout_num(long handle, int value);
  public static native void set_repeat_count(long handle, int value);
  public static native void set_values(long handle, long value);
}
