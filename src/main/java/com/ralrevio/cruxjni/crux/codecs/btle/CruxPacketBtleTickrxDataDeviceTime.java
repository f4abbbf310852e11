/*
 * Stores a single device time in seconds, a DeviceTimeSeconds_t carried as a Java long, inside a
 * native packet addressed by the handle that create returns and destroy takes.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxDataDeviceTime {
  public static native long create();                                               /* long */
  public static native void destroy(long self);

  public static native long get_device_time(long self);                             /* long */                        // DeviceTimeSeconds_t
  public static native void set_device_time(long self, long wat);                   /* long */                        // DeviceTimeSeconds_t

  public CruxPacketBtleTickrxDataDeviceTime() {}
}
