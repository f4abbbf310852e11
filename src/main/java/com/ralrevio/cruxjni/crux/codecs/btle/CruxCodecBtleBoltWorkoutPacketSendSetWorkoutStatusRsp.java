/*
 * Static JNI bindings that create and free a native packet by long handle and get or set its
 * integer result.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWorkoutPacketSendSetWorkoutStatusRsp {
  // Construction

  public static native long create();

  public static native void destroy(long handle);

  // Methods

  public static native int get_result(long handle);
  public static native void set_result(long handle, int value);
}
