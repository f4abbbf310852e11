/*
 * Static JNI bindings that create and free a native set-status request by long handle and get or
 * set its latest workout number and workout state.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWorkoutPacketSendSetWorkoutStatusReq {
  // Construction

  public static native long create();

  public static native void destroy(long handle);

  // Methods

  public static native int get_latest_workout_num(long handle);
  public static native int get_workout_state(long handle);
  public static native void set_latest_workout_num(long handle, int value);
  public static native void set_workout_state(long handle, int value);
}
