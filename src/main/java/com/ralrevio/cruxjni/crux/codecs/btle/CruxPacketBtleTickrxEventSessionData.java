/*
 * Carries one chunk of downloaded session data with its length, sequence number and end marker in
 * a native event packet behind the long handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxEventSessionData {
  public static native long  create();
  public static native void  destroy(long self);

  /**
   * The array and its length come from separate calls, so compare them before taking either as the
   * chunk size.
   */
  public static native byte[]   get_data(long self);            /* byte[] */
  public static native int      get_data_len(long self);        /* int */
  public static native boolean  get_end(long self);             /* boolean */
  public static native int      get_sequence(long self);        /* int */

  public static native void set_data(long self, byte[] wat);    /* byte[] */
  public static native void set_data_len(long self, int wat);   /* int */
  public static native void set_end(long self, boolean wat);    /* boolean */
  public static native void set_sequence(long self, int wat);   /* int */
  
  public CruxPacketBtleTickrxEventSessionData() {}
}
