/*
 * Wraps a native preset record behind the long handle from create: a custom name, several int and
 * boolean fields, and a has_ flag for each of them except the name and the setting count. Only
 * get_custom_name has a Java body, which turns the native bytes into a String; every other member
 * is a direct native call.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxSensorGoproPreset {
  public static native long create();
  public static native void destroy(long self);
  
  /**
   * Decodes the bytes from get_custom_name_as_bytes as UTF-8, so the bytes 0x48 0x69 give Hi, and
   * a null array gives the empty string.
   */
  public static String get_custom_name(long self) {
    try {
      final byte[] bs = get_custom_name_as_bytes(self);
      return (bs == null) ? "" : new String(bs, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  public static native byte[] get_custom_name_as_bytes(long self);
  public static native boolean get_has_title_id(long self);
  public static native boolean get_has_title_number(long self);
  public static native boolean get_has_user_defined(long self);
  public static native boolean get_has_id(long self);
  public static native boolean get_has_mode(long self);
  public static native boolean get_has_is_modified(long self);
  public static native boolean get_has_icon(long self);
  public static native boolean get_has_is_fixed(long self);
  public static native int get_title_id(long self);
  public static native int get_title_number(long self);
  public static native boolean get_user_defined(long self);
  public static native int get_id(long self);
  public static native int get_mode(long self);
  public static native boolean get_is_modified(long self);
  public static native int get_icon(long self);
  public static native boolean get_is_fixed(long self);
  public static native int get_setting_count(long self);

  /**
   * The setter takes a String directly while the getter goes through bytes, so writes skip the
   * UTF-8 decoding done in get_custom_name.
   */
  public static native void set_custom_name(long self, String wat);
  public static native void set_has_title_id(long self, boolean wat);
  public static native void set_has_title_number(long self, boolean wat);
  public static native void set_has_user_defined(long self, boolean wat);
  public static native void set_has_id(long self, boolean wat);
  public static native void set_has_mode(long self, boolean wat);
  public static native void set_has_is_modified(long self, boolean wat);
  public static native void set_has_icon(long self, boolean wat);
  public static native void set_has_is_fixed(long self, boolean wat);
  public static native void set_title_id(long self, int wat);
  public static native void set_title_number(long self, int wat);
  public static native void set_user_defined(long self, boolean wat);
  public static native void set_id(long self, int wat);
  public static native void set_mode(long self, int wat);
  public static native void set_is_modified(long self, boolean wat);
  public static native void set_icon(long self, int wat);
  public static native void set_is_fixed(long self, boolean wat);
  public static native void set_setting_count(long self, int wat);

  public CruxSensorGoproPreset() {}
}
