/*
 * Static native accessors for a start-transfer response packet, addressed by the long handle from
 * create. Besides request id, result and operation, it reports zip and push-response support
 * flags. It also holds the size as a long, plus a sequence number and a blob transfer result.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltFilePacketStartTransferRsp {
    
    public static native long create();
    
    public static native void destroy(long instance);
    
    public static native int get_req_id(long instance);

    public static native void set_req_id(long instance, int req_id);
    
    /**
     * A plain int with no check on the Java side; any value passes through.
     */
    public static native int get_result(long instance);

    public static native void set_result(long instance, int result);
    
    public static native int get_operation(long instance);

    public static native void set_operation(long instance, int operation);
    
    public static native boolean get_push_supports_rsps(long instance);

    public static native void set_push_supports_rsps(long instance, boolean push_supports_rsps);
    
    public static native boolean get_zip(long instance);

    public static native void set_zip(long instance, boolean zip);
    
    /**
     * Size is a long, wide enough for counts past 2147483647.
     */
    public static native long get_size(long instance);

    public static native void set_size(long instance, long size);
    
    public static native int get_sequence(long instance);

    public static native void set_sequence(long instance, int sequence);
    
    public static native int get_blob_transfer_result(long instance);

    public static native void set_blob_transfer_result(long instance, int blob_transfer_result);
    
}
