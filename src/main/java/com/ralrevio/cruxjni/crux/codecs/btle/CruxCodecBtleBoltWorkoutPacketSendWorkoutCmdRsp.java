/*
 * Static JNI bindings that create and free a native packet by long handle and get or set its int
 * cmd and status.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWorkoutPacketSendWorkoutCmdRsp {
  // Construction

  public static native long create();

  public static native void destroy(long handle);

  // Methods

  public static native int get_cmd(long handle);
  public static native int get_status(long handle);
  public static native void set_cmd(long handle, int value);
  public static native void set_status(long handle, int value);
}
