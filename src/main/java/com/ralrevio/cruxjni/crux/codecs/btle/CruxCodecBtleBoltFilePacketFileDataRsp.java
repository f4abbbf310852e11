/*
 * Static native accessors for a file-data response packet, reached through the long handle from
 * create. It holds a request id, a sequence number and a blob transfer result code, all plain ints
 * with no range check on the Java side.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltFilePacketFileDataRsp {
    
    public static native long create();
    
    public static native void destroy(long instance);
    
    public static native int get_req_id(long instance);

    public static native void set_req_id(long instance, int req_id);
    
    public static native int get_sequence(long instance);

    public static native void set_sequence(long instance, int sequence);
    
    public static native int get_blob_transfer_result(long instance);

    public static native void set_blob_transfer_result(long instance, int blob_transfer_result);
    
}
