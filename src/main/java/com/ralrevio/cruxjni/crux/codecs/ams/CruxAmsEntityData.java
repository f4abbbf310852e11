/*
 * Exposes a native AMS entity data record through static functions over a raw long handle, which
 * create returns and destroy releases. Four text fields (appname, title, album and artist) are
 * read as native byte arrays and turned into Strings by helpers of the same shape. Repeat,
 * shuffle, queue index and count, volume and duration are read and written directly.
 */
package com.ralrevio.cruxjni.crux.codecs.ams;

/**
 * Java interface to crux_ams_entity_data_handle.
 */
public class CruxAmsEntityData {

    /**
     * Holds no state; callers keep the handle from create and pass it to every call.
     */
    public CruxAmsEntityData() {
    }

    /**
     * Declare JNI methods based on crux_ams_entity_data_handle_functions (except where redundant per java language).
     */
    // ================================================================================
    // crux_ams_entity_data_handle_functions
    // ================================================================================
    public static native  long create();
    public static native  void destroy(long instance);

    // ================================================================================
    // crux_ams_entity_data_handle_attributes
    // ================================================================================

    public static native byte[] get_appname_as_bytes(long instance);
    /**
     * Decodes the bytes as UTF-8, and null yields "". The try is required because the charset-name
     * String constructor declares UnsupportedEncodingException. It also turns any Exception from
     * the native getter into "" after printing the stack trace.
     */
    public static String get_appname(long instance) {
        try {
            byte[] appname_as_bytes = get_appname_as_bytes(instance);
            if (appname_as_bytes == null)
                return "";
            else
                return new String(appname_as_bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native byte[] get_title_as_bytes(long instance);
    /**
     * Same decoding rules as get_appname: null or an exception gives "", and malformed UTF-8 bytes
     * become replacement characters rather than errors.
     */
    public static String get_title(long instance) {
        try {
            byte[] title_as_bytes = get_title_as_bytes(instance);
            if (title_as_bytes == null)
                return "";
            else
                return new String(title_as_bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native byte[] get_album_as_bytes(long instance);
    /**
     * Same rules as get_appname, so an empty result does not distinguish a missing album from an
     * empty one.
     */
    public static String get_album(long instance) {
        try {
            byte[] album_as_bytes = get_album_as_bytes(instance);
            if (album_as_bytes == null)
                return "";
            else
                return new String(album_as_bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native byte[] get_artist_as_bytes(long instance);
    public static String get_artist(long instance) {
        try {
            byte[] artist_as_bytes = get_artist_as_bytes(instance);
            if (artist_as_bytes == null)
                return "";
            else
                return new String(artist_as_bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native     int get_repeat(long instance);

    public static native     int get_shuffle(long instance);

    /**
     * Queue index and count use long while repeat and shuffle use int, so these setters accept
     * values beyond the int range.
     */
    public static native    long get_queue_index(long instance);

    public static native    long get_queue_count(long instance);

    public static native   float get_volume(long instance);

    public static native   float get_duration(long instance);

    public static native   void set_repeat(long instance, int repeat);

    public static native   void set_shuffle(long instance, int shuffle);

    public static native   void set_queue_index(long instance, long index);

    public static native   void set_queue_count(long instance, long count);

    public static native   void set_volume(long instance, float volume);

    public static native   void set_duration(long instance, float duration);

}
