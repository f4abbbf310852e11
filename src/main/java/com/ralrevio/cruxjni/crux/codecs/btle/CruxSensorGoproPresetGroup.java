/*
 * Holds a preset group value, icon, preset count and can-add-preset flag in a native record behind
 * the long handle from create, with has_ flags for can-add-preset, id and icon.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxSensorGoproPresetGroup {
  public static native long create();
  public static native void destroy(long self);

  public static native int get_preset_group(long self);
  public static native boolean get_has_can_add_preset(long self);
  /**
   * This class has no get_id; the group value is read with get_preset_group, and the preset count
   * has no has_ flag.
   */
  public static native boolean get_has_id(long self);
  public static native boolean get_has_icon(long self);
  public static native boolean get_can_add_preset(long self);
  public static native int get_icon(long self);
  public static native int get_preset_count(long self);

  public static native void set_preset_group(long self, int wat);
  public static native void set_has_can_add_preset(long self, boolean wat);
  public static native void set_has_id(long self, boolean wat);
  public static native void set_has_icon(long self, boolean wat);
  public static native void set_can_add_preset(long self, boolean wat);
  public static native void set_icon(long self, int wat);
  public static native void set_preset_count(long self, int wat);

  public CruxSensorGoproPresetGroup() {}
}
