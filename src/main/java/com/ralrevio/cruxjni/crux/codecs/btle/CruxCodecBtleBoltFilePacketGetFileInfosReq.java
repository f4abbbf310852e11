/*
 * Static native accessors for a get-file-infos request packet, addressed by the long handle from
 * create. It holds a base folder path, include switches, a depth limit and an update-time
 * threshold in seconds. It also holds three name filters and flags asking for checksums or zipped
 * output. Each string field is read through a byte-array native plus a Java wrapper that decodes
 * UTF-8 and falls back to "" on null or error.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltFilePacketGetFileInfosReq {
    
    public static native long create();
    
    public static native void destroy(long instance);
    
    public static native int get_req_id(long instance);

    public static native void set_req_id(long instance, int req_id);
    
    public static native byte[] get_base_folder_path_as_bytes(long instance);

    /**
     * Returns "" both when native code yields null and when decoding throws; in the second case it
     * also prints the stack trace.
     */
    public static String get_base_folder_path(long instance) {
        try {
            byte[] bytes = get_base_folder_path_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static native void set_base_folder_path(long instance, String base_folder_path);
    
    public static native boolean get_include_folders(long instance);

    public static native void set_include_folders(long instance, boolean include_folders);
    
    public static native boolean get_include_files(long instance);

    public static native void set_include_files(long instance, boolean include_files);
    
    public static native int get_max_depth(long instance);

    public static native void set_max_depth(long instance, int max_depth);
    
    /**
     * Seconds are held in a long, so values past the int limit of 2147483647 fit.
     */
    public static native long get_updated_after_abs_time_sec(long instance);

    public static native void set_updated_after_abs_time_sec(long instance, long updated_after_abs_time_sec);
    
    public static native byte[] get_name_contains_as_bytes(long instance);

    /**
     * Same null-and-error fallback to "" as the path getter, so here an empty filter cannot be
     * told from an unset one.
     */
    public static String get_name_contains(long instance) {
        try {
            byte[] bytes = get_name_contains_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    /**
     * Takes a Java String directly; the conversion to bytes happens in native code.
     */
    public static native void set_name_contains(long instance, String name_contains);
    
    public static native byte[] get_name_regex_as_bytes(long instance);

    /**
     * Returns the pattern only as text; nothing here compiles it or checks it as a regular
     * expression.
     */
    public static String get_name_regex(long instance) {
        try {
            byte[] bytes = get_name_regex_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static native void set_name_regex(long instance, String name_regex);
    
    public static native byte[] get_name_match_as_bytes(long instance);

    /**
     * Same "" fallback as the other string getters.
     */
    public static String get_name_match(long instance) {
        try {
            byte[] bytes = get_name_match_as_bytes(instance);
            if (bytes == null) return "";
            return new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    
    public static native void set_name_match(long instance, String name_match);
    
    public static native boolean get_return_crc32(long instance);

    public static native void set_return_crc32(long instance, boolean return_crc32);
    
    public static native boolean get_return_md5(long instance);

    public static native void set_return_md5(long instance, boolean return_md5);
    
    public static native boolean get_return_zipped(long instance);

    public static native void set_return_zipped(long instance, boolean return_zipped);
    
}
