/*
 * Exposes a native navigator configuration object as static functions over a long handle, with no
 * wrapper object or ownership tracking. A caller gets a handle from create, reads and writes
 * weights and a folder path through it, and must pass it to destroy itself. The folder path goes
 * in as a Java String and comes back as bytes decoded as UTF-8.
 */
package com.ralrevio.cruxjni.crux_route;

public class CruxRouteNavigatorCfg {
    
    // ////////////////////////////////////////////////////////////////
    // Native Method(s)
    
    public static native long create();
    
    /**
     * Nothing else in this class frees the handle, so every create needs a matching destroy.
     */
    public static native void destroy(long instance);
    
    public static native float get_bike_weight_kg(long instance);
    
    public static native byte[] get_cfg_folder_path_as_bytes(long instance);
    
    public static native float get_user_weight_kg(long instance);
    
    public static native void set_bike_weight_kg(long instance,
            float bike_weight_kg);
    
    public static native void set_cfg_folder_path(long instance,
            String cfg_folder_path);
    
    public static native void set_user_weight_kg(long instance,
            float user_weight_kg);

    // ////////////////////////////////////////////////////////////////
    // Method(s)
    
    public static String get_cfg_folder_path(long instance) {
        // Decodes the native bytes as UTF-8, and returns "" when the bytes are null or when any
        // exception is thrown, after printing its stack trace.
        try {
            byte[] bytes = get_cfg_folder_path_as_bytes(instance);
            return (bytes == null) ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
   
}
