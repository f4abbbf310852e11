/*
 * Holds one preset setting's id, int value and caption flag in a native record, each paired with a
 * has_ flag, through the long handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxSensorGoproPresetSetting {
  /**
   * The constructor is declared first here, but as in the other classes it carries no state, since
   * every member is static.
   */
  public CruxSensorGoproPresetSetting() {}
  public static native long create();
  public static native void destroy(long self);

  public static native int      get_id(long self);
  public static native boolean  get_has_id(long self);
  public static native boolean  get_has_value(long self);
  public static native int      get_value(long self);
  public static native boolean  get_has_is_caption(long self);
  public static native boolean  get_is_caption(long self);

  public static native void set_id(long self, int wat);
  public static native void set_has_id(long self, boolean wat);
  public static native void set_has_value(long self, boolean wat);
  public static native void set_value(long self, int wat);
  public static native void set_has_is_caption(long self, boolean wat);
  public static native void set_is_caption(long self, boolean wat);
}
