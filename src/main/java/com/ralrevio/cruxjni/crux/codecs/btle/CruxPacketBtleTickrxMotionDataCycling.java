/*
 * Exposes cycling motion readings held in a native packet: trunk angle, rider position, and time
 * spent sitting and standing, each paired with a _valid flag. The long from create is the self
 * argument of every accessor and of destroy, and no state lives in Java.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxMotionDataCycling {
  public static native long create();                                       /* long */
  public static native void destroy(long self);

  public static native int      get_trunk_angle(long self);                 /* int */
  public static native boolean  get_trunk_angle_valid(long self);           /* boolean */
  /**
   * Rider position is a CruxTickrxRiderPosition code; 0 is NA and marked invalid, while 1 is
   * UNKNOWN, so a set valid flag with position 1 still names no posture.
   */
  public static native int      get_rider_position(long self);              /* int */                       // CruxTickrxRiderPosition
  public static native boolean  get_rider_position_valid(long self);        /* boolean */
  /**
   * Sitting and standing times are DeviceTimeSeconds_t values carried as Java ints.
   */
  public static native int      get_sitting_time(long self);                /* int */                       // DeviceTimeSeconds_t
  public static native boolean  get_sitting_time_valid(long self);          /* boolean */
  public static native int      get_standing_time(long self);               /* int */                       // DeviceTimeSeconds_t
  public static native boolean  get_standing_time_valid(long self);         /* boolean */

  public static native void set_trunk_angle(long self, int wat);            /* int */
  public static native void set_trunk_angle_valid(long self, boolean wat);  /* boolean */
  public static native void set_rider_position(long self, int wat);         /* int */                       // CruxTickrxRiderPosition
  public static native void set_rider_position_valid(long self, boolean wat);/* boolean */
  public static native void set_sitting_time(long self, int wat);           /* int */                       // DeviceTimeSeconds_t
  public static native void set_sitting_time_valid(long self, boolean wat); /* boolean */
  public static native void set_standing_time(long self, int wat);          /* int */                       // DeviceTimeSeconds_t
  public static native void set_standing_time_valid(long self, boolean wat);/* boolean */

  public CruxPacketBtleTickrxMotionDataCycling() {}
}
