/*
 * Holds the version number of a new-session event in a native packet read and written through the
 * long handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxEventSessionNew {
  public static native long create();
  public static native void destroy(long self);

  public static native int get_version(long self);      /* int */
  public static native void set_version(long self, int wat);    /* int */

  public CruxPacketBtleTickrxEventSessionNew() {}
}
