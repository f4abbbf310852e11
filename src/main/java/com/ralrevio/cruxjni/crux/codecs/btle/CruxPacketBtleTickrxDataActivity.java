/*
 * Holds the current and sent activity types of a native activity packet, read and written through
 * the long handle that create returns.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxDataActivity {
  public static native long  create();
  public static native void destroy(long self);

  /**
   * Both values are CruxTickrxActivityType codes; sent is paired with get_sent_valid, while
   * current has no flag.
   */
  public static native int      get_current(long self);            /* int */ // CruxTickrxActivityType
  public static native int      get_sent(long self);               /* int */ // CruxTickrxActivityType
  public static native boolean  get_sent_valid(long self);         /* boolean */

  public static native void set_current(long self, int wat);       /* int */ // CruxTickrxActivityType
  public static native void set_sent(long self, int wat);          /* int */ // CruxTickrxActivityType
  public static native void set_sent_valid(long self, boolean wat);/* boolean */

  public CruxPacketBtleTickrxDataActivity() {}
}
