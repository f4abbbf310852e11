/*
 * Carries one part of activity calibration data for an activity type in a native packet reached by
 * the long handle from create. The part number and the data each come with their own _valid flag.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxDataCalibration {
  public static native long create();
  public static native void destroy(long self);

  public static native int      get_activity_type(long self);          /* int */     // CruxTickrxActivityType
  public static native int      get_calibration_part(long self);        /* int */
  public static native boolean  get_calibration_part_valid(long self);  /* boolean */
  /**
   * Length and bytes have separate getters and setters, so callers set both to match the array
   * they pass and compare them when reading.
   */
  public static native int      get_calibration_data_length(long self); /* int */
  public static native boolean  get_calibration_data_valid(long self);  /* boolean */
  public static native byte[]   get_calibration_data(long self);        /* byte[] */

  public static native void set_activity_type(long self, int wat);          /* int */     // CruxTickrxActivityType
  public static native void set_calibration_part(long self, int wat);       /* int */
  public static native void set_calibration_part_valid(long self, boolean wat); /* boolean */
  public static native void set_calibration_data_length(long self, int wat); /* int */
  public static native void set_calibration_data_valid(long self, boolean wat); /* boolean */
  public static native void set_calibration_data(long self, byte[]wat);     /* byte[] */
  
  public CruxPacketBtleTickrxDataCalibration() {}
}
