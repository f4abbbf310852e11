/*
 * Static JNI bindings that create and free a native blob transfer response by long handle and get
 * or set its request id, transfer result and sequence number.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltWorkoutPacketBlobTransferRsp {
  // Construction

  public static native long create();

  public static native void destroy(long handle);

  // Methods

  public static native int get_req_id(long handle);
  public static native int get_blob_transfer_result(long handle);
  public static native int get_sequence(long handle);
  public static native void set_req_id(long handle, int value);
  public static native void set_blob_transfer_result(long handle, int value);
  public static native void set_sequence(long handle, int value);
}
