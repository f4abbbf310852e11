/*
 * Wraps a native abort request whose only field is the async operation, a CruxTickrxAsyncOperation
 * code such as 0x02 for SESSION_DOWNLOAD, reached through the long handle from create.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxPacketBtleTickrxDataAbort {
  public static native long create();
  public static native void destroy(long self);

  public static native int get_async_operation(long self);          /* int */   // CruxTickrxAsyncOperation
  public static native void set_async_operation(long self, int wat);/* int */   // CruxTickrxAsyncOperation

  public CruxPacketBtleTickrxDataAbort() {}
}
