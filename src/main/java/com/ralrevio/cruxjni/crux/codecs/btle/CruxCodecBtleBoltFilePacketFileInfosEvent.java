/*
 * Static native accessors for a file-infos event packet, addressed by the long handle from create.
 * Its boolean options share their names with fields of CruxCodecBtleBoltFilePacketGetFileInfosReq.
 * It carries the base folder path as a string and exposes its entries through a long value. Only
 * the path gets a Java-side conversion; everything else passes straight to native code.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltFilePacketFileInfosEvent {
    
    public static native long create();
    
    public static native void destroy(long instance);
    
    public static native int get_req_id(long instance);

    public static native void set_req_id(long instance, int req_id);
    
    public static native byte[] get_base_folder_path_as_bytes(long instance);

    /**
     * Decodes the path bytes as UTF-8. Null and any exception both give "", so an unset path and
     * an empty one cannot be told apart.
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
    
    /**
     * Typed long like the handles that create returns; what it refers to, and who frees it, is
     * decided in native code.
     */
    public static native long get_file_infos(long instance);

    public static native void set_file_infos(long instance, long file_infos);
    
    public static native boolean get_include_folders(long instance);

    public static native void set_include_folders(long instance, boolean include_folders);
    
    public static native boolean get_include_files(long instance);

    public static native void set_include_files(long instance, boolean include_files);
    
    /**
     * This class has only the has_ flags for the update time and the name filters; it does not
     * expose the filter values themselves.
     */
    public static native boolean get_has_updated_after(long instance);

    public static native void set_has_updated_after(long instance, boolean has_updated_after);
    
    public static native boolean get_has_name_contains(long instance);

    public static native void set_has_name_contains(long instance, boolean has_name_contains);
    
    public static native boolean get_has_name_regex(long instance);

    public static native void set_has_name_regex(long instance, boolean has_name_regex);
    
    public static native boolean get_has_name_match(long instance);

    public static native void set_has_name_match(long instance, boolean has_name_match);
    
    public static native boolean get_return_crc32(long instance);

    public static native void set_return_crc32(long instance, boolean return_crc32);
    
    public static native boolean get_return_md5(long instance);

    public static native void set_return_md5(long instance, boolean return_md5);
    
    public static native boolean get_return_zipped(long instance);

    public static native void set_return_zipped(long instance, boolean return_zipped);
    
}
