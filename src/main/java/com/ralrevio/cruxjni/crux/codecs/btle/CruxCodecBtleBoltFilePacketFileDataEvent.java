/*
 * Static native accessors for a file-data event packet, keyed by the long handle from create; it
 * carries a request id and a data length, both as int.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltFilePacketFileDataEvent {
    
    public static native long create();
    
    public static native void destroy(long instance);
    
    public static native int get_req_id(long instance);

    public static native void set_req_id(long instance, int req_id);
    
    public static native int get_data_len(long instance);

    public static native void set_data_len(long instance, int data_len);
    
}
