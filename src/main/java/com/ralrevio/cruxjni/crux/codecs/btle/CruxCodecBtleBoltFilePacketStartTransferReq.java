/*
 * Static native accessors for a start-transfer request packet, addressed by the long handle from
 * create: request id, path, operation code, byte offset and zip flag.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltFilePacketStartTransferReq {
    
    public static native long create();
    
    public static native void destroy(long instance);
    
    public static native int get_req_id(long instance);

    public static native void set_req_id(long instance, int req_id);
    
    public static native byte[] get_path_as_bytes(long instance);

    /**
     * Null bytes or any exception yield "", so a failed read looks like an empty path.
     */
    public static String get_path(long instance) {
        try {
            byte[] bytes = get_path_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static native void set_path(long instance, String path);
    
    public static native int get_operation(long instance);

    public static native void set_operation(long instance, int operation);
    
    /**
     * The offset is a long, so offsets beyond the int range fit.
     */
    public static native long get_offset(long instance);

    public static native void set_offset(long instance, long offset);
    
    public static native boolean get_zip(long instance);

    public static native void set_zip(long instance, boolean zip);
    
}
