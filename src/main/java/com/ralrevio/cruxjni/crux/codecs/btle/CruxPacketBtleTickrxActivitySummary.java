/*
 * Exposes a natively held activity summary to Java through static JNI accessors keyed by a long
 * handle. create returns the handle, every getter and setter takes it as self, and destroy takes
 * it as well. No state lives on the Java side, so nothing here depends on an instance. Readings
 * that may be absent, average heart rate and motion count, come with a paired _valid flag.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxActivitySummary {
  public static native long create();                                               /* long */
  public static native void destroy(long self);

  /**
   * Returns a CruxTickrxActivityType code; CruxTickrxActivityType.toString turns it into a name,
   * for example 6 gives RUNNING and 9 gives UNKNOWN_9.
   */
  public static native int     get_activity_type(long self);                        /* int */                                   // CruxTickrxActivityType
  public static native long    get_duration_sec(long self);                         /* long */                                  // DeviceTimeSeconds_t
  /**
   * Check this flag before using get_avg_bpm; motion count below follows the same pairing with
   * get_motion_count_valid.
   */
  public static native boolean get_avg_bpm_valid(long self);                        /* boolean */
  public static native int     get_avg_bpm(long self);                              /* int */                                   // BeatsPerMinute_t
  public static native boolean get_motion_count_valid(long self);                   /* boolean */
  public static native long    get_motion_count(long self);                         /* long */                                  // MotionCount_t
  public static native long    get_start_abs_time_sec(long self);                   /* long */                                  // AbsoluteTimestampSeconds_t
  public static native int     get_flags(long self);                                /* int */                                   // CruxTickrxActivityFlags

  public static native void set_activity_type(long self, int wat);                  /* int */                                   // CruxTickrxActivityType
  public static native void set_duration_sec(long self, long wat);                  /* long */                                  // DeviceTimeSeconds_t
  public static native void set_avg_bpm_valid(long self, boolean wat);              /* boolean */
  public static native void set_avg_bpm(long self, int wat);                        /* int */                                   // BeatsPerMinute_t
  public static native void set_motion_count_valid(long self, boolean wat);         /* boolean */
  public static native void set_motion_count(long self, long wat);                  /* long */                                  // MotionCount_t
  public static native void set_start_abs_time_sec(long self, long wat);            /* long */                                  // AbsoluteTimestampSeconds_t
  public static native void set_flags(long self, int wat);                          /* int */                                   // CruxTickrxActivityFlags

  /**
   * The empty constructor carries no state, since every member of the class is static.
   */
  public CruxPacketBtleTickrxActivitySummary() {}
}
