/*
 * Static JNI bindings that create and free a native status response by long handle and get or set
 * its hardware state, connection state, level and two flags.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketWifiStatusRsp {
  // Construction

  public static native long create();

  public static native void destroy(long handle);

  // Methods

  public static native int get_hardware_state(long handle);
  public static native boolean get_is_allowed(long handle);
  public static native int get_connection_state(long handle);
  public static native int get_level(long handle);
  public static native boolean get_is_scanning(long handle);
  /**
   * The setters mirror the getters field for field and pass values through unchecked on the Java
   * side.
   */
  public static native void set_hardware_state(long handle, int value);
  public static native void set_is_allowed(long handle, boolean value);
  public static native void set_connection_state(long handle, int value);
  public static native void set_level(long handle, int value);
  public static native void set_is_scanning(long handle, boolean value);
}
