/*
 * Wraps a native file-sync state machine for the JVM. createWrapper builds the native object and
 * stores its handle in a long, and every instance method hands that handle to a native function.
 * Callers drive the machine by feeding integer event codes through handleEvent, then read back
 * state and result codes, which the nested constant classes name and can turn into text. The
 * byte-array on*FromCrux methods decode UTF-8 and forward to the Callback given at creation.
 * Static functions create, query and destroy separate sync-entry handles that this class does not
 * keep, and destroy, also run from finalize, releases the native object at most once.
 */
package com.ralrevio.cruxjni.crux_bxca;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;

/**
 * No sync logic lives on the Java side; all behaviour sits behind the native handle kept in
 * instance.
 */
public class Crux247FileSyncSm implements CruxJniObject {

    /**
     * Returns whatever the native side reports for the stored handle; after destroy the handle is
     * 0, and 0 is what gets passed.
     */
    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    // -----------------------------------------------------------------------------

    public static class Crux247FileSyncSmState {
        /**
         * State codes run 0 to 3 in order. getState returns the native int unchanged, so these
         * names are only meaningful while they match the native numbering.
         */
        public static final int _01_WAIT_CONNECT = 0;
        public static final int _02_PRE_START_DELAY = 1;
        public static final int _03_WAIT_FILE_INFOS_RSP = 2;
        public static final int _04_PULL_FILE = 3;

        /**
         * Gets the text through state_to_string, which already yields "" when native returns null
         * or decoding throws. An unknown code such as 9 therefore gives "" or whatever text native
         * supplies for it.
         */
        public static String toString(@Crux247FileSyncSmStateEnum int state) {
            String s = state_to_string(state);
            return s != null ? s : "NULL";
        }

        /**
         * This marker is kept in source only, so it lets lint flag ints outside these four codes
         * where a state is expected and has no effect at run time.
         */
        @IntDef({
                _01_WAIT_CONNECT,
                _02_PRE_START_DELAY,
                _03_WAIT_FILE_INFOS_RSP,
                _04_PULL_FILE,
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface Crux247FileSyncSmStateEnum {
        }
    }

    // -----------------------------------------------------------------------------

    public static class Crux247FileSyncSmEvent {
        /**
         * Event codes 0 to 11 go in the event argument of handleEvent. Java forwards the value
         * without a check, so only the native side decides how each one is handled.
         */
        public static final int STATE_ENTRY = 0;

        public static final int POLL = 1;

        public static final int CONNECTED = 2;
        public static final int CONNECTION_LOST = 3;

        public static final int FILE_INFOS_RSP_OK = 4;
        public static final int FILE_INFOS_RSP_FAIL = 5;

        public static final int PULL_FILE_OK = 6;
        public static final int PULL_FILE_FAIL = 7;
        public static final int PULL_FILE_PROGRESS = 8;

        public static final int START_SYNC = 9;

        public static final int WORKOUT_NOT_LIVE = 10;
        public static final int WORKOUT_LIVE = 11;

        @IntDef({
                STATE_ENTRY,
                POLL,
                CONNECTED,
                CONNECTION_LOST,
                FILE_INFOS_RSP_OK,
                FILE_INFOS_RSP_FAIL,
                PULL_FILE_OK,
                PULL_FILE_FAIL,
                PULL_FILE_PROGRESS,
                START_SYNC,
                WORKOUT_NOT_LIVE,
                WORKOUT_LIVE
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface Crux247FileSyncSmEventEnum {
        }
    }

    // -----------------------------------------------------------------------------

    public static class Crux247FileSyncSmResult {
        /**
         * Result codes are read through getResult. The values jump from 10 to 14, so SUCCESS,
         * NO_FILES and WORKOUT_STARTED keep 14, 15 and 16, and SUCCESS and WORKOUT_STARTED share
         * those numbers with CruxLogSyncSmResult.
         */
        public static final int NONE = 0;

        public static final int BAD_ARGS = 1;
        public static final int ALLOC_FAILED = 2;

        public static final int FILE_ERROR = 3;

        public static final int CONNECTION_LOST = 4;

        public static final int FETCH_FILE_INFOS_REQ_FAILED = 5;
        public static final int FETCH_FILE_INFOS_RSP_FAILED = 6;
        public static final int FETCH_FILE_INFOS_RSP_TIMEOUT = 7;

        public static final int PULL_FILE_REQ_FAILED = 8;
        public static final int PULL_FILE_FAILED = 9;
        public static final int PULL_FILE_TIMEOUT = 10;

        public static final int SUCCESS = 14;

        public static final int NO_FILES = 15;

        public static final int WORKOUT_STARTED = 16;

        /**
         * Returns the native name for the code through result_to_string, or an empty string when
         * native has none or decoding fails.
         */
        public static String toString(@Crux247FileSyncSmResultEnum int result) {
            String s = result_to_string(result);
            return s != null ? s : "NULL";
        }

        @IntDef({
                NONE,
                BAD_ARGS,
                ALLOC_FAILED,
                FILE_ERROR,
                CONNECTION_LOST,
                FETCH_FILE_INFOS_REQ_FAILED,
                FETCH_FILE_INFOS_RSP_FAILED,
                FETCH_FILE_INFOS_RSP_TIMEOUT,
                PULL_FILE_REQ_FAILED,
                PULL_FILE_FAILED,
                PULL_FILE_TIMEOUT,
                SUCCESS,
                NO_FILES,
                WORKOUT_STARTED
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface Crux247FileSyncSmResultEnum {
        }
    }

    // -----------------------------------------------------------------------------

    public interface Callback {

        /**
         * Every Callback method has a default that returns false. An implementation overrides only
         * the notifications it needs, and the rest report false to the caller of the matching
         * on*FromCrux method.
         */
        default boolean onProgressFromCrux(String baseFileName, int numFiles, boolean completed) {
            return false;
        }

        default boolean onSyncCompleteFromCrux(int result) {
            return false;
        }

        default boolean onFileInfosFromCrux(boolean success,
                                            String rildayFileName) {
            return false;
        }

        //-----------------------------------------------------------------------------

        default boolean onPullFileFromCrux(boolean success, long index, String base,
                                           String local) {
            return false;
        }
    }

    /**
     * Set once in createWrapper and may be null. In that case each forwarding method still decodes
     * its arrays and then returns false.
     */
    private Callback callback;

    /**
     * Decodes the UTF-8 bytes, keeping null as null rather than "", then forwards. For example, a
     * null name with numFiles 3 reaches the callback as (null, 3, completed).
     */
    public final boolean onProgressFromCrux(byte[] baseFileName, int numFiles, boolean completed) {
        final String baseFileNameS = (baseFileName != null) ? new String(baseFileName, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onProgressFromCrux(baseFileNameS, numFiles, completed): false;
    }

    public final boolean onSyncCompleteFromCrux(int result) {
        return (callback != null) ? callback.onSyncCompleteFromCrux(result) : false;
    }

    public final boolean onFileInfosFromCrux(boolean success, byte[] rildayFileName) {
        final String rildayFileNameS = (rildayFileName != null) ? new String(rildayFileName, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onFileInfosFromCrux(success, rildayFileNameS) : false;
    }

    /**
     * Both arrays are decoded independently, so either may arrive null while the other is a
     * string; index passes through as a long.
     */
    public final boolean onPullFileFromCrux(boolean success, long index, byte[] base, byte[] local) {
        final String baseS = (base != null) ? new String(base, StandardCharsets.UTF_8) : null;
        final String localS = (local != null) ? new String(local, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onPullFileFromCrux(success, index, baseS, localS): false;
    }


    // -----------------------------------------------------------------------------

    private long instance;
    /**
     * True for every object made by createWrapper, the only user of the private constructor.
     * destroy calls the native destroy only when this is set.
     */
    private boolean instance_is_owned;

    private Crux247FileSyncSm() {
    }

    /**
     * The String arguments go to native unchanged. Whatever long create returns, including 0, is
     * stored without checks.
     */
    public static Crux247FileSyncSm createWrapper(/*!<DONT_CHECK_WRAPPER>!*/
                                                  long context,/*!<DONT_CHECK_WRAPPER>!*/
                                                  String base,/*!<DONT_CHECK_WRAPPER>!*/
                                                  String deviceName,/*!<DONT_CHECK_WRAPPER>!*/
                                                  Callback callback) {
        /*!<DONT_CHECK_WRAPPER>!*/
        final Crux247FileSyncSm instance = new Crux247FileSyncSm();
        instance.instance = instance.create(context, base, deviceName);/*!<DONT_CHECK_WRAPPER>!*/
        instance.instance_is_owned = true;
        instance.callback = callback;
        return instance;
    }

    /**
     * Zeroing the handle after the native destroy makes any later call, including the one from
     * finalize, skip the native call, so the object is released at most once.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // Runs destroy when the garbage collector finalizes the wrapper. A wrapper nobody
        // destroyed still has its native object released, though at an unpredictable time, and
        // calling destroy directly avoids that wait.
        destroy();
    }

    public static native
    @Nullable
    byte[] crux_247_file_sync_entry_get_file_name_as_bytes(long entry);

    /**
     * Returns "" both when native gives null and when decoding throws, so callers cannot tell a
     * missing name from an empty one.
     */
    public static String crux_247_file_sync_entry_get_file_name(long entry) {
        try {
            final byte[] bs = crux_247_file_sync_entry_get_file_name_as_bytes(entry);
            return (bs == null) ? "" : new String(bs, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static native
    @Nullable
    byte[] crux_247_file_sync_entry_get_base_file_name_as_bytes(long entry);

    public static String crux_247_file_sync_entry_get_base_file_name(long entry) {
        try {
            final byte[] bs = crux_247_file_sync_entry_get_base_file_name_as_bytes(entry);
            return (bs == null) ? "" : new String(bs, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // ---------------------------------------------------------------------------------------------

    public static native long crux_247_file_sync_entry_create_with_components(
            String dir, String base, long fileSize);

    /**
     * Each create function returns a raw entry handle that this class neither stores nor destroys.
     * The caller keeps it and hands it to crux_247_file_sync_entry_destroy.
     */
    public static native long crux_247_file_sync_entry_create_finding_size(
            String dir, String baseWithoutSuffix);

    public static native long crux_247_file_sync_entry_create(
            String dirWithSuffix, long fileSize);

    public static native void crux_247_file_sync_entry_destroy(long entry);

    // ---------------------------------------------------------------------------------------------

    public static native void crux_247_file_sync_entry_set_file_size(long entry,
                                                                     long fileSize);

    public static native long crux_247_file_sync_entry_get_file_size(long entry);

    // ---------------------------------------------------------------------------------------------

    // BEGIN JNI DECLARATIONS
    private native long create(long wrapper, String base, String deviceName);

    private native void destroy(long instance);

    private native long get_borrowed_instance(long instance);

    private native long get_local_synced_files(long instance);

    private native int get_state(long instance);

    private native int get_result(long instance);

    private native boolean handle_event(long instance, long source, int event, long obj);

    public static native
    @Nullable
    byte[] state_to_string_as_bytes(
            @Crux247FileSyncSmState.Crux247FileSyncSmStateEnum int state);

    public static String state_to_string(
            @Crux247FileSyncSmState.Crux247FileSyncSmStateEnum int state) {
        try {
            final byte[] bs = state_to_string_as_bytes(state);
            return (bs == null) ? "" : new String(bs, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the native long unchanged; no decoding and no change of ownership happens here.
     */
    public long getLocalSyncedFiles() {
        return get_local_synced_files(instance);
    }

    public int getResult() {
        return get_result(instance);
    }

    public int getState() {
        return get_state(instance);
    }

    /**
     * Passes source, event and obj straight to native with the stored handle and returns its
     * boolean. Nothing here checks the event against the IntDef at run time.
     */
    public boolean handleEvent(
            long source,
            @Crux247FileSyncSmEvent.Crux247FileSyncSmEventEnum int event,
            long obj) {
        return handle_event(instance, source, event, obj);
    }

    public static native
    @Nullable
    byte[] result_to_string_as_bytes(
            @Crux247FileSyncSmResult.Crux247FileSyncSmResultEnum int result);

    public static String result_to_string(
            @Crux247FileSyncSmResult.Crux247FileSyncSmResultEnum int result) {
        try {
            final byte[] bs = result_to_string_as_bytes(result);
            return (bs == null) ? "" : new String(bs, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    // END JNI DECLARATIONS

}
