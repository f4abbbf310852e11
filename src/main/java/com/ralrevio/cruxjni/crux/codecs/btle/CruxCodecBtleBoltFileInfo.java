/*
 * Static native accessors for one file or folder entry, addressed by the long handle from create.
 * Besides path, type, size and update time in seconds, it carries optional CRC32 and MD5 values,
 * each paired with a has_ flag. Nothing in this class frees a handle except an explicit destroy
 * call.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltFileInfo {
    
    public static native long create();
    
    public static native void destroy(long instance);
    
    public static native byte[] get_path_as_bytes(long instance);

    /**
     * Null bytes and any exception both become "", after the exception's stack trace is printed.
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
    
    public static native boolean get_is_file(long instance);

    public static native void set_is_file(long instance, boolean is_file);
    
    public static native long get_size(long instance);

    public static native void set_size(long instance, long size);
    
    public static native long get_update_time_sec(long instance);

    public static native void set_update_time_sec(long instance, long update_time_sec);
    
    public static native boolean get_has_crc32(long instance);

    public static native void set_has_crc32(long instance, boolean has_crc32);
    
    /**
     * A long holds every unsigned 32-bit checksum; for example, 0xFFFFFFFF reads as 4294967295,
     * where an int would show -1. This getter does not consult get_has_crc32.
     */
    public static native long get_crc32(long instance);

    public static native void set_crc32(long instance, long crc32);
    
    public static native boolean get_has_md5(long instance);

    public static native void set_has_md5(long instance, boolean has_md5);
    
    public static native byte[] get_md5_as_bytes(long instance);

    /**
     * Same "" fallback as get_path, so an unset MD5 and a failed decode look alike.
     */
    public static String get_md5(long instance) {
        try {
            byte[] bytes = get_md5_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static native void set_md5(long instance, String md5);
    
}
