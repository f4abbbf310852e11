/*
 * Describes one session download in a native packet reached through the create handle: its size,
 * its transfer format code and its absolute start time in seconds.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxDataSession {
  public static native long create();
  public static native void destroy(long self);

  /**
   * Size and start time are Java longs while the format code is an int; none of the three has a
   * _valid flag.
   */
  public static native long get_size(long self);                        /* long */
  public static native int  get_transfer_format(long self);             /* int */     // CruxTickrxTransferFormat_t
  public static native long get_start_abs_time_sec(long self);          /* long */    // AbsoluteSecondsTimestamp_t

  public static native void set_size(long self, long wat);              /* long */
  public static native void set_transfer_format(long self, int wat);    /* int */     // CruxTickrxTransferFormat_t
  public static native void set_start_abs_time_sec(long self, long wat);/* long */    // AbsoluteSecondsTimestamp_t
  
  public CruxPacketBtleTickrxDataSession() {}
}
