/*
 * Static JNI bindings for a native packet addressed by a long handle. It has the same integer,
 * flag and bssid fields as the network data event, plus an ssid. The ssid is written as a String
 * but read back as bytes, which get_ssid decodes as UTF-8. The caller owns the handle from create
 * until destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketWifiNetworkStatusEvent {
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
  public static native byte[] get_bssid(long handle);
  public static native void set_wifi_id(long handle, int value);
  public static native void set_level(long handle, int value);
  public static native void set_is_saved(long handle, boolean value);
  public static native void set_is_available(long handle, boolean value);
  public static native void set_is_connected(long handle, boolean value);
  public static native void set_has_auth_error(long handle, boolean value);
  public static native void set_security_type(long handle, int value);
  public static native void set_bssid(long handle, byte[] value);


  public static String get_ssid(long handle) {
    try {
      byte[] data = get_ssid_as_bytes(handle);
      // A null byte array, or any caught exception from the native read or the decode, returns an
      // empty string, so a failure looks the same as an empty ssid.
      if (data == null) return "";
      return new String(data, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  /**
   * The setter takes a String, while reads go through the byte-array getter below.
   */
  public static native void set_ssid(long handle, String value);
  public static native byte[] get_ssid_as_bytes(long handle);
}
