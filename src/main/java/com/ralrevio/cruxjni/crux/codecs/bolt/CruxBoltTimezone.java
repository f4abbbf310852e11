/*
 * Static index lookups into a native time zone table: count, index from id, validity check, and id
 * from index, decoded as UTF-8 with "" on null or error.
 */
package com.ralrevio.cruxjni.crux.codecs.bolt;

public class CruxBoltTimezone {

    public static native int get_count();
    public static native int get_index(String id);
    public static native boolean is_valid(int index);
    public static native byte[] get_id_as_bytes(int index);

    public static String get_id(int index) {
        try {
            byte[] bytes = get_id_as_bytes(index);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
