/*
 * Static JNI bindings for a native packet object addressed by a long handle. create returns the
 * handle, each getter and setter reads or writes one field through it, and destroy releases it.
 * Nothing here frees the handle automatically, so the caller owns it from create until destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketWifiNetworkDataEvent {
  // Construction

  public static native long create();

  public static native void destroy(long handle);

  // Methods

  public static native int get_wifi_id(long handle);
  public static native int get_level(long handle);
  public static native boolean get_is_saved(long handle);
  public static native boolean get_is_available(long handle);
  public static native boolean get_is_connected(long handle);
  public static native boolean get_has_auth_error(long handle);
  public static native int get_security_type(long handle);
  /**
   * The bssid crosses as a raw byte array, not as a decoded string.
   */
  public static native byte[] get_bssid(long handle);
  public static native void set_wifi_id(long handle, int value);
  public static native void set_level(long handle, int value);
  public static native void set_is_saved(long handle, boolean value);
  public static native void set_is_available(long handle, boolean value);
  public static native void set_is_connected(long handle, boolean value);
  public static native void set_has_auth_error(long handle, boolean value);
  public static native void set_security_type(long handle, int value);
  public static native void set_bssid(long handle, byte[] value);
}
