/*
 * Fronts a native GPS position-assist state machine and relays file fetch and push requests to a
 * Java Callback. The nested classes define int codes for states and for the events fed to
 * handleEvent, together with a time in milliseconds and a parameter. onPushFileFromCrux takes
 * names as raw UTF-8 byte arrays, turns them into strings and passes them to the callback. When no
 * callback is held, both forwarding methods report false. Release follows the owned-handle
 * pattern, and getBorrowedInstance asks native code for the handle rather than returning the
 * field.
 */
package com.ralrevio.cruxjni.crux.product_specific.bolt;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;

public class CruxBoltGpsPosAssistSm implements CruxJniObject {

    /**
     * Int codes for the machine's states.
     */
    public static class CruxBoltGpsPosAssistSmState {
        public static final int READY      = 0;
        public static final int FETCH_FILE = 1;
        public static final int PUSH_FILE  = 2;
        public static final int RECOVERY   = 3;

        /**
         * Source-retention marker for ints that hold these codes. The compiler does not enforce
         * it, so any int is accepted.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltGpsPosAssistSmStateEnum {
        }
    }

    /**
     * Codes accepted as handleEvent's gps_pos_assist_event argument, which carries the marker
     * below.
     */
    public static class CruxBoltGpsPosAssistSmEvent {
        public static final int ON_ENTRY                         = 0;
        public static final int ON_POLL                          = 1;
        public static final int ON_NETWORK_AVAILABILITY_CHANGED  = 2;
        public static final int ON_CONNECTION_STATE_CHANGED      = 3;
        public static final int FETCH_FILE_OK                    = 4;
        public static final int FETCH_FILE_FAIL                  = 5;
        public static final int PUSH_OK                          = 6;
        public static final int PUSH_FAIL                        = 7;
        public static final int START_NOW                        = 8;
        public static final int ON_FILE_TRANSFER_PUSH_PROGRESS   = 9;
        public static final int ON_GPS_POS_ASSIST_REQUESTED_CHANGED = 10;
        public static final int ON_HW_VERSION_CHANGED            = 11;
        public static final int ON_SW_VERSION_CHANGED            = 12;
        public static final int ON_APP_PROFILE                   = 13;

        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxBoltGpsPosAssistSmEventEnum {
        }
    }

    /**
     * The defaults return false, so implementers override only the requests they handle. A missing
     * override answers the same as a missing callback.
     */
    public interface Callback {

        default boolean onFetchFileFromCrux(boolean ota, int filesetType) {
            return false;
        }

        default boolean onPushFileFromCrux(boolean ota,
                                     int filesetType,
                                     String boltFilesetName,
                                     String boltImageFilename) {
            return false;
        }
    }

    /**
     * Native state-machine handle; destroy zeroes it after release.
     */
    private long     instance;
    private boolean  instance_is_owned;
    /**
     * Target of the forwarding methods. While it is null they return false without decoding
     * anything further.
     */
    private Callback callback;

    @Override
    public long getBorrowedInstance() {
        // Unlike the data wrappers, the handle given out comes from a native call on instance, not
        // from the field itself.
        return get_borrowed_instance(instance);
    }

    private CruxBoltGpsPosAssistSm() {
    }

    public void destroy() {
        // The zero and ownership checks keep repeated destroy calls and borrowed handles from
        // freeing anything.
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs the same guarded release, so an explicit destroy followed by collection frees only
        // once.
        destroy();
    }

    /**
     * Static lookup by fileset type. null bytes or a decode failure become "".
     */
    public static String get_filename(int filesetType) {
        try {
            byte[] b_ = get_filename_as_bytes(filesetType);
            return b_ != null ? new String(b_, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native int get_fetch_push_timeout_sec(int type);

    public int getState() {
        return get_state(instance);
    }

    /**
     * ticks_ms and event_param pass through unchanged. The boolean comes from the native machine.
     */
    public boolean handleEvent(long ticks_ms,
                               @CruxBoltGpsPosAssistSmEvent.CruxBoltGpsPosAssistSmEventEnum int gps_pos_assist_event,
                               long event_param) {
        return handle_event(instance, ticks_ms, gps_pos_assist_event, event_param);
    }

    /**
     * Decodes the UTF-8 names and forwards them to the callback, if any.
     */
    public final boolean onPushFileFromCrux( boolean fromOta,
                                             int filesetType,
                                             byte[] boltFilesetName_,
                                             byte[] boltImageFilename_ ) {
        
        // A null array becomes a null string, unlike the getters that return "", so callbacks must
        // accept null names.
        String boltFilesetName_String = boltFilesetName_ != null ? new String(boltFilesetName_, StandardCharsets.UTF_8) : null;

        String boltImageFilename_String = boltImageFilename_ != null ? new String(boltImageFilename_, StandardCharsets.UTF_8) : null;
        
        // Example: with no callback this returns false even when both names decoded.
        return callback != null ? callback.onPushFileFromCrux(fromOta, filesetType, boltFilesetName_String, boltImageFilename_String) : false;
    }

    /**
     * No conversion is needed here, so the arguments go straight to the callback.
     */
    public final boolean onFetchFileFromCrux(boolean ota, int filesetType) {
        return callback != null ? callback.onFetchFileFromCrux(ota, filesetType) : false;
    }

    /**
     * These natives are instance methods, unlike the static ones in the data wrappers, yet they
     * still take the handle explicitly.
     */
    private native void destroy(long instance);

    private native long get_borrowed_instance(long instance);

    private native int get_state(long instance);

    private native boolean handle_event(long instance,
                                        long ticks_ms,
                                        @CruxBoltGpsPosAssistSmEvent.CruxBoltGpsPosAssistSmEventEnum int gps_pos_assist_event,
                                        long event_param);

    public static native byte[] get_filename_as_bytes(int filesetType);

}
