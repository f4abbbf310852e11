/*
 * Holds a seconds count and a flag word for a keep-alive packet kept natively behind the long
 * handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxDataKeepAlive {
  public static native long create();
  public static native void destroy(long self);

  /**
   * Seconds come back as an int here, unlike the long used in CruxPacketBtleTickrxDataDeviceTime,
   * although both are tagged DeviceTimeSeconds_t.
   */
  public static native int get_seconds(long self);                                  /* int */                           // DeviceTimeSeconds_t
  public static native int get_flags(long self);                                    /* int */                           // CruxTickrxKeepAliveFlags

  public static native void set_seconds(long self, int wat);                        /* int */                           // DeviceTimeSeconds_t
  public static native void set_flags(long self, int wat);                          /* int */                           // CruxTickrxKeepAliveFlags

  public CruxPacketBtleTickrxDataKeepAlive() {}

}
