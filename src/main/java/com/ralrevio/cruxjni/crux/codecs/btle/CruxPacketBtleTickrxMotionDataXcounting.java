/*
 * Exposes X_COUNTING motion readings from a native packet: moving time, time held in correct and
 * in incorrect position, and device orientation. Each reading has its own _valid flag, and all of
 * them are addressed by the long handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxMotionDataXcounting {
  public static native long create();                                               /* long */
  public static native void destroy(long self);

  public static native int      get_moving_time(long self);                         /* int */
  public static native boolean  get_moving_time_valid(long self);                   /* boolean */
  /**
   * The position flags drop held_time from their names, so get_correct_position_valid pairs with
   * get_correct_position_held_time and get_incorrect_position_valid with
   * get_incorrect_position_held_time.
   */
  public static native int      get_correct_position_held_time(long self);          /* int */
  public static native boolean  get_correct_position_valid(long self);              /* boolean */
  public static native int      get_incorrect_position_held_time(long self);        /* int */
  public static native boolean  get_incorrect_position_valid(long self);            /* boolean */
  /**
   * Orientation is a CruxTickrxOrientation code from 0 to 6, for example 5 for FACE_UP; 0 is NA
   * and marked invalid.
   */
  public static native int      get_device_orientation(long self);                   /* int */                       // CruxTickrxOrientation
  public static native boolean  get_device_orientation_valid(long self);            /* boolean */

  public static native void set_moving_time(long self, int wat);                    /* int */
  public static native void set_moving_time_valid(long self, boolean wat);          /* boolean */
  public static native void set_correct_position_held_time(long self, int wat);     /* int */
  public static native void set_correct_position_valid(long self, boolean wat);     /* boolean */
  public static native void set_incorrect_position_held_time(long self, int wat);   /* int */
  public static native void set_incorrect_position_valid(long self, boolean wat);   /* boolean */
  public static native void set_device_orientation(long self, int wat);             /* int */                       // CruxTickrxOrientation
  public static native void set_device_orientation_valid(long self, boolean wat);   /* boolean */

  public CruxPacketBtleTickrxMotionDataXcounting() {}
}
