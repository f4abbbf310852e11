/*
 * Static JNI bindings for a native packet with an ssid and an integer id, used through a long
 * handle from create until destroy.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWifiPacketWifiNetworkNameEvent {
  // Construction

  public static native long create();
  public static native void destroy(long handle);

  // Methods

  public static String get_ssid(long handle) {
    try {
      byte[] data = get_ssid_as_bytes(handle);
      if (data == null) return "";
      // Malformed UTF-8 bytes become replacement characters rather than throwing. A null array or
      // any caught exception gives an empty string.
      return new String(data, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static native byte[] get_ssid_as_bytes(long handle);
  public static native int get_id(long handle);
  public static native void set_ssid(long handle, String value);
  public static native void set_id(long handle, int value);
}
