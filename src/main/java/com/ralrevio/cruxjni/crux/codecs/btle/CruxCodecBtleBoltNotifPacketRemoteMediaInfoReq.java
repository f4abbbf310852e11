/*
 * Static natives over a handle from create for a remote media info request. It holds an int
 * request id and three string fields, each read through a UTF-8 decoding wrapper. The flag,
 * duration, playback and volume values pass as plain primitives. destroy frees the handle.
 */
package com.ralrevio.cruxjni.crux.codecs.btle;

public class CruxCodecBtleBoltNotifPacketRemoteMediaInfoReq {

    public static native long create();
    public static native void destroy(long instance);

    public static native int get_request_id(long instance);
    public static native void set_request_id(long instance, int req_id);

    /**
     * Decodes the native bytes as UTF-8; a null array, or any exception, which is printed, yields
     * an empty string, as the two string getters below also do.
     */
    public static String get_media_source(long instance) {
        try {
            byte[] bytes = get_media_source_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_media_source_as_bytes(long instance);
    public static native void set_media_source(long instance, String media_source);

    /**
     * Empty string on null or on failure, the same as get_media_source.
     */
    public static String get_track_title(long instance) {
        try {
            byte[] bytes = get_track_title_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_track_title_as_bytes(long instance);
    public static native void set_track_title(long instance, String track_title);

    /**
     * Empty string on null or on failure, the same as the other string getters.
     */
    public static String get_artist_name(long instance) {
        try {
            byte[] bytes = get_artist_name_as_bytes(instance);
            return bytes == null ? "" : new String(bytes, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }
    public static native byte[] get_artist_name_as_bytes(long instance);
    public static native void set_artist_name(long instance, String artist_name);

    public static native boolean get_is_music(long instance);
    public static native void set_is_music(long instance, boolean is_music);

    /**
     * Duration and position are longs while rate and volume are ints; none of them is
     * range-checked in Java.
     */
    public static native long get_track_duration_sec(long instance);
    public static native void set_track_duration_sec(long instance, long track_duration_sec);

    /**
     * Playback state is an unannotated int, so lint does not check it;
     * CruxCodecBtleBoltNotifRemoteMediaPlaybackState.toString turns any unlisted value into
     * UNKNOWN_ followed by the number.
     */
    public static native int get_playback_state(long instance);
    public static native void set_playback_state(long instance, int playback_state);

    public static native long get_playback_position_sec(long instance);
    public static native void set_playback_position_sec(long instance, long playback_positition_sec);

    public static native int get_playback_rate(long instance);
    public static native void set_playback_rate(long instance, int playback_rate);

    public static native int get_volume(long instance);
    public static native void set_volume(long instance, int volume);
}
