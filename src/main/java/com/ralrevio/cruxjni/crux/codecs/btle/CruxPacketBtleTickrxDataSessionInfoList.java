/*
 * Reports a total session count and a transfer format code for a session list download, both ints
 * stored in a native packet behind the create handle.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxDataSessionInfoList {
  public static native long create();
  public static native void destroy(long self);

  public static native int get_total_session_count(long self);  /* int */
  public static native int get_transfer_format(long self);  /* int */     // CruxTickrxTransferFormat_t
  
  public static native void set_total_session_count(long self, int wat);/* int */
  public static native void set_transfer_format(long self, int wat);    /* int */     // CruxTickrxTransferFormat_t

  public CruxPacketBtleTickrxDataSessionInfoList() {}

}
