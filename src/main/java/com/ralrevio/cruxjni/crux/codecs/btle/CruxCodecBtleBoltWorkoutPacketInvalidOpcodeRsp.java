/*
 * Static JNI bindings that create and free a native packet by long handle and get or set its
 * single invalid_opcode int.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWorkoutPacketInvalidOpcodeRsp {
  // Construction

  public static native long create();

  public static native void destroy(long handle);

  // Methods

  public static native int get_invalid_opcode(long handle);
  public static native void set_invalid_opcode(long handle, int value);
}
