/*
 * Wraps a native AMS processor handle, stored as a long, that the Java side both feeds and hears
 * from. createWrapper builds the handle through a native instance method from use_ancs_processor,
 * marks it owned and stores the Callback. addBtleRawData passes raw bytes in with a device id and
 * handle, and getters read player, queue and track state, decoding text from UTF-8 bytes. The
 * public final on...FromCrux methods forward events to the Callback, and the boolean ones return
 * false when there is none. destroy releases the handle once, and finalize calls it as a fallback.
 */
package com.ralrevio.cruxjni.crux.codecs.ams;

import com.ralrevio.cruxjni.CruxJniObject;

/**
 * Java interface to crux_ams_handle.
 */
public class CruxAmsProcessor implements CruxJniObject {

    /**
     * Native handle; it is 0 after destroy, and each forwarding method passes it to native code as
     * is.
     */
    private long   instance;
    /**
     * Set true by createWrapper; destroy releases the handle only when it is true.
     */
    private boolean instance_is_owned;
    /**
     * May be null; then events are ignored and the boolean hooks return false.
     */
    private Callback callback;

    @Override
    public long getBorrowedInstance() {
        // Returns what native code derives from the stored handle, as the CruxJniObject method.
        return get_borrowed_instance(instance);
    }

    /**
     * Private so that createWrapper is the only way to obtain a wrapper.
     */
    private CruxAmsProcessor() {
    }

    // ================================================================================
    // Callback -- Override to receive crux_ams_callback_f calls
    // ================================================================================

    public interface Callback {
        /**
         * The boolean defaults return false, so an implementation that does not override them
         * gives the same answer as having no callback at all.
         */
        default boolean onSendDataFromCrux(int remote_command, int error_code, byte[] data, int length) {
            return false;
        }
        default boolean onReadDataFromCrux(int entity_id, int entity_update_flags) {
            return false;
        }
        /**
         * Void defaults do nothing, so implementers override only the events they need.
         */
        default void onSupportedCommandsFromCrux(long command_flags_a, long command_flags_b) {
        }
        default void onPlayerUpdatedFromCrux(int player_attr_id, long in_entry_update_flags) {
        }
        default void onQueueUpdatedFromCrux(int queue_attr_id, long in_entry_update_flags) {
        }
        default void onTrackUpdatedFromCrux(int track_attr_id, long in_entry_update_flags) {
        }
    }

    public static CruxAmsProcessor createWrapper(long use_ancs_processor, Callback callback) {
        CruxAmsProcessor wrapper = new CruxAmsProcessor();
        // create is a non-static native, so native code receives this wrapper as its object
        // argument. The callback is assigned only afterwards, so events forwarded before then are
        // ignored.
        wrapper.instance = wrapper.create(use_ancs_processor);
        wrapper.instance_is_owned = true;
        wrapper.callback = callback;
        return wrapper;
    }

    public void destroy() {
        // Zeroing after release keeps a second call, such as the one from finalize, from releasing
        // the same handle again.
        if (instance != 0 && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Fallback for wrappers never destroyed explicitly; after an explicit destroy, the zero check
     * makes this a no-op.
     */
    @Override protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }
    /**
     * These methods pass the stored handle to private natives. The String getters go through
     * helpers that decode UTF-8 and return "" on null or failure.
     */
    public void               addBtleRawData(long device_id, int handle, byte[] bytes, int length_of_bytes) {add_btle_raw_data(instance, device_id, handle, bytes, length_of_bytes);}
    public String             getPlayerName()                                           {return get_player_name(instance);}
    public long               getPlayerPlaybackInfo()                                   {return get_player_playback_info(instance);}
    public float              getPlayerVolume()                                         {return get_player_volume(instance);}
    public long               getQueueCount()                                           {return get_queue_count(instance);}
    public long               getQueueIndex()                                           {return get_queue_index(instance);}
    public int                getQueueRepeatMode()                                      {return get_queue_repeat_mode(instance);}
    public int                getQueueShuffleMode()                                     {return get_queue_shuffle_mode(instance);}
    public        boolean           getRemoteCommandSupported(int command_id)                 {return get_remote_command_supported(instance, command_id);}
    public String             getTrackAlbum()                                           {return get_track_album(instance);}
    public String             getTrackArtist()                                          {return get_track_artist(instance);}
    public float              getTrackDuration()                                        {return get_track_duration(instance);}
    public String             getTrackTitle()                                           {return get_track_title(instance);}

    public final boolean onReadDataFromCrux(int entity_id, int entity_update_flags) {
        // Short-circuits on a null callback, so the result is false without calling anything;
        // otherwise the callback's answer is returned unchanged.
        return callback != null && callback.onReadDataFromCrux(entity_id, entity_update_flags);
    }

    public final void onPlayerUpdatedFromCrux(int player_attr_id, long in_entry_update_flags) {
        if (callback != null) {
            callback.onPlayerUpdatedFromCrux(player_attr_id, in_entry_update_flags);
        }
    }

    public final void onSupportedCommandsFromCrux(long command_flags_a, long command_flags_b) {
        if (callback != null) {
            callback.onSupportedCommandsFromCrux(command_flags_a, command_flags_b);
        }
    }

    public final boolean onSendDataFromCrux(int remote_command, int error_code, byte[] data, int length) {
        // Same rule as onReadDataFromCrux: false when no callback is set, otherwise the callback's
        // own result.
        return callback != null && callback.onSendDataFromCrux(remote_command, error_code, data, length);
    }

    /**
     * queue_attr_value is handed on as the callback's in_entry_update_flags argument.
     */
    public final void onQueueUpdatedFromCrux(int queue_attr_id, long queue_attr_value) {
        if (callback != null) {
            callback.onQueueUpdatedFromCrux(queue_attr_id, queue_attr_value);
        }
    }

    public final void onTrackUpdatedFromCrux(int track_attr_id, long in_entry_update_flags) {
        if (callback != null) {
            callback.onTrackUpdatedFromCrux(track_attr_id, in_entry_update_flags);
        }
    }

    /**
     * Declare JNI methods based on crux_ams_handle_functions (except where redundant per java language).
     */
    // ================================================================================
    // crux_ams_handle_functions
    // ================================================================================
    private native long create(long use_ancs_processor);
    private native void destroy(long instance);
    private native long get_borrowed_instance(long instance);
    private native      void add_btle_raw_data(long instance, long device_id, int handle, byte[] bytes, int length_of_bytes);
    private native byte[] get_player_name_as_bytes(long instance);
    /**
     * Decodes UTF-8 bytes; a null array, or any Exception after its stack trace is printed, yields
     * "". The try is needed because the charset-name String constructor declares
     * UnsupportedEncodingException.
     */
    private String get_player_name(long instance) {
        try {
            byte[] ams_player_name_t_as_bytes = get_player_name_as_bytes(instance);
            if (ams_player_name_t_as_bytes == null)
                return "";
            else
                return new String(ams_player_name_t_as_bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private native     long get_player_playback_info(long instance);
    private native    float get_player_volume(long instance);
    private native     long get_queue_count(long instance);
    private native     long get_queue_index(long instance);
    private native      int get_queue_repeat_mode(long instance);
    private native      int get_queue_shuffle_mode(long instance);
    private native  boolean get_remote_command_supported(long instance, int command_id);
    private native byte[] get_track_album_as_bytes(long instance);
    /**
     * Same decoding as get_player_name, so an empty album and an absent one both read as "".
     */
    private String get_track_album(long instance) {
        try {
            byte[] ams_entry_t_as_bytes = get_track_album_as_bytes(instance);
            if (ams_entry_t_as_bytes == null)
                return "";
            else
                return new String(ams_entry_t_as_bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private native byte[] get_track_artist_as_bytes(long instance);
    private String get_track_artist(long instance) {
        try {
            byte[] ams_entry_t_as_bytes = get_track_artist_as_bytes(instance);
            if (ams_entry_t_as_bytes == null)
                return "";
            else
                return new String(ams_entry_t_as_bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private native    float get_track_duration(long instance);
    private native byte[] get_track_title_as_bytes(long instance);
    private String get_track_title(long instance) {
        try {
            byte[] ams_entry_t_as_bytes = get_track_title_as_bytes(instance);
            if (ams_entry_t_as_bytes == null)
                return "";
            else
                return new String(ams_entry_t_as_bytes, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

}
