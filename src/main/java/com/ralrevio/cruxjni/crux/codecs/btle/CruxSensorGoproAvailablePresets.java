/*
 * Holds only a preset group count for a native available-presets record, read and written through
 * the long handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxSensorGoproAvailablePresets {
  public static native long create();
  public static native void destroy(long self);

  public static native int get_preset_group_count(long self);           /* int */
  public static native void set_preset_group_count(long self, int wat); /* int */

  public CruxSensorGoproAvailablePresets() {}
}
