/*
 * Exposes running motion readings held in a native packet: vertical oscillation in millimeters,
 * ground contact time in milliseconds, and jerk on three axes, all reached through the long handle
 * that create returns. Each group of readings has one _valid flag.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxMotionDataRunning {
  public static native long create();                                               /* long */
  public static native void destroy(long self);

  /**
   * get_vo_valid guards get_vertical_oscillation_mm and get_gct_valid guards
   * get_ground_contact_time_ms; here each flag is declared before its value, unlike the other
   * motion classes.
   */
  public static native boolean  get_vo_valid(long self);                            /* boolean */
  public static native int      get_vertical_oscillation_mm(long self);             /* int */                   // Millimeters_t
  public static native boolean  get_gct_valid(long self);                           /* boolean */
  public static native int      get_ground_contact_time_ms(long self);              /* int */                   // Milliseconds_t
  /**
   * One flag covers all three jerk axes, so x, y and z are used together or not at all; they are
   * longs while the other readings are ints.
   */
  public static native boolean  get_jerk_valid(long self);                          /* boolean */
  public static native long     get_jerk_x(long self);                              /* long */
  public static native long     get_jerk_y(long self);                              /* long */
  public static native long     get_jerk_z(long self);                              /* long */

  public static native void set_vo_valid(long self, boolean wat);                   /* boolean */
  public static native void set_vertical_oscillation_mm(long self, int wat);        /* int */                   // Millimeters_t
  public static native void set_gct_valid(long self, boolean wat);                  /* boolean */
  public static native void set_ground_contact_time_ms(long self, int wat);         /* int */                   // Milliseconds_t
  public static native void set_jerk_valid(long self, boolean wat);                 /* boolean */
  public static native void set_jerk_x(long self, long wat);                        /* long */
  public static native void set_jerk_y(long self, long wat);                        /* long */
  public static native void set_jerk_z(long self, long wat);                        /* long */

  public CruxPacketBtleTickrxMotionDataRunning() {}
}
