/*
 * Holds one instantaneous speed reading and its _valid flag for elliptical motion data, kept in a
 * native packet behind the long handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxMotionDataElliptical {
  public static native long create();                                               /* long */
  public static native void destroy(long self);

  /**
   * Read the speed only when get_inst_speed_valid returns true.
   */
  public static native int      get_inst_speed(long self);                          /* int */
  public static native boolean  get_inst_speed_valid(long self);                    /* boolean */

  public static native void set_inst_speed(long self, int wat);                     /* int */
  public static native void set_inst_speed_valid(long self, boolean wat);           /* boolean */

  public CruxPacketBtleTickrxMotionDataElliptical() {}
}
