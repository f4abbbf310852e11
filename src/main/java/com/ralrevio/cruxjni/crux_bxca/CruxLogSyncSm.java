/*
 * Wraps a native log-sync state machine. createWrapper creates the native object and keeps its
 * handle in a long that every instance method passes to a native call. The owner feeds integer
 * events through handleEvent and reads back the state code, a state string and a sync type code,
 * all named by the nested constant classes. The byte-array on*FromCrux methods decode UTF-8,
 * keeping null as null, and forward to the Callback given at creation, returning false when there
 * is none. destroy, also called from finalize, frees the native object at most once and leaves the
 * handle at 0.
 */
package com.ralrevio.cruxjni.crux_bxca;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.ralrevio.cruxjni.CruxJniObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;

/**
 * State text comes from native through getStateString for the current state only. This class has
 * no static code-to-name helpers.
 */
public class CruxLogSyncSm implements CruxJniObject {

    @Override
    public long getBorrowedInstance() {
        return get_borrowed_instance(instance);
    }

    // -----------------------------------------------------------------------------

    public static class CruxLogSyncSmState {
        /**
         * Seven states numbered 0 to 6. getState returns the native int unchanged, so these names
         * hold only while the native numbering matches.
         */
        public static final int _01_WAIT_CONNECT     = 0;
        public static final int _02_PRE_START_DELAY  = 1;
        public static final int _03_RECOVERY         = 2;
        public static final int _04_FILE_INFO        = 3;
        public static final int _05_PULL_FILES       = 4;
        public static final int _06_DELETE_FILES     = 5;
        public static final int _07_SYNC_COMPLETE    = 6;

        /**
         * COUNT is 7, one past _07_SYNC_COMPLETE (6), and is left out of the IntDef so lint
         * rejects it where a state is expected. For example, an array of length COUNT has one slot
         * for each state index 0 to 6.
         */
        public static final int COUNT                = 7;

        @IntDef({
                _01_WAIT_CONNECT,
                _02_PRE_START_DELAY,
                _03_RECOVERY,
                _04_FILE_INFO,
                _05_PULL_FILES,
                _06_DELETE_FILES,
                _07_SYNC_COMPLETE
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxLogSyncSmStateEnum {}

    }

    // -----------------------------------------------------------------------------

    public static class CruxLogSyncSmEvent {
        /**
         * Event codes 0 to 15 for handleEvent, forwarded without a check. Their numbers differ
         * from the file-sync events with similar names (START_SYNC is 11 here and 9 there), so the
         * two sets are not interchangeable.
         */
        public static final int ON_ENTRY                   = 0;
        public static final int ON_POLL                    = 1;
        public static final int ON_CONNECT                 = 2;
        public static final int ON_CONNECT_LOST            = 3;
        public static final int FILE_INFO_OK               = 4;
        public static final int FILE_INFO_FAIL             = 5;
        public static final int PULL_FILES_OK              = 6;
        public static final int PULL_FILES_FAIL            = 7;
        public static final int DELETE_FILES_OK            = 8;
        public static final int DELETE_FILES_FAIL          = 9;
        public static final int PULL_FILES_PROGRESS        = 10;
        public static final int START_SYNC                 = 11;
        public static final int ON_INTERACTION             = 12;
        public static final int START_TIME_ALARM           = 13;
        public static final int WORKOUT_NOT_ACTIVE         = 14;
        public static final int WORKOUT_ACTIVE             = 15;

        @IntDef({
                ON_ENTRY,
                ON_POLL,
                ON_CONNECT,
                ON_CONNECT_LOST,
                FILE_INFO_OK,
                FILE_INFO_FAIL,
                PULL_FILES_OK,
                PULL_FILES_FAIL,
                DELETE_FILES_OK,
                DELETE_FILES_FAIL,
                PULL_FILES_PROGRESS,
                START_SYNC,
                ON_INTERACTION,
                START_TIME_ALARM,
                WORKOUT_NOT_ACTIVE,
                WORKOUT_ACTIVE
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxLogSyncSmEventEnum {}
    }

    // -----------------------------------------------------------------------------

    public static class CruxLogSyncSmResult {

        /**
         * Codes 0 to 16 with no gaps. Names shared with Crux247FileSyncSmResult keep the same
         * values, for example SUCCESS 14, while 11 to 13 and 15 are delete and recovery outcomes
         * here.
         */
        public static final int NONE                             = 0;
        public static final int BAD_ARGS                         = 1;
        public static final int ALLOC_FAILED                     = 2;
        public static final int FILE_ERROR                       = 3;
        public static final int CONNECTION_LOST                  = 4;
        public static final int FETCH_FILE_INFOS_REQ_FAILED      = 5;
        public static final int FETCH_FILE_INFOS_RSP_FAILED      = 6;
        public static final int FETCH_FILE_INFOS_RSP_TIMEOUT     = 7;
        public static final int PULL_FILE_REQ_FAILED             = 8;
        public static final int PULL_FILE_FAILED                 = 9;
        public static final int PULL_FILE_TIMEOUT                = 10;
        public static final int DELETE_FILES_REQ_FAILED          = 11;
        public static final int DELETE_FILES_FAILED              = 12;
        public static final int DELETE_FILES_TIMEOUT             = 13;
        public static final int SUCCESS                          = 14;
        public static final int RECOVERY_TIMEOUT                 = 15;
        public static final int WORKOUT_STARTED                  = 16;

        /**
         * The listing order differs from the numbering, with RECOVERY_TIMEOUT before SUCCESS. This
         * is harmless because IntDef checks membership only.
         */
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
                DELETE_FILES_REQ_FAILED,
                DELETE_FILES_FAILED,
                DELETE_FILES_TIMEOUT,
                RECOVERY_TIMEOUT,
                SUCCESS,
                WORKOUT_STARTED
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxLogSyncSmResultEnum {}
    }

    // -----------------------------------------------------------------------------

    public static class CruxLogSyncType {
        /**
         * Four type codes, 0 to 3. getType returns the native int unchanged. onFileInfoFromCrux
         * and onSyncCompleteFromCrux pass ints named type and sourceType, but nothing here ties
         * them to these values.
         */
        public final static int APP = 0;
        public final static int CRASH = 1;
        public final static int WORKOUT = 2;
        public final static int COMPLETE = 3;

        @IntDef({
                APP,
                CRASH,
                WORKOUT,
                COMPLETE
        })
        @Retention(RetentionPolicy.SOURCE)
        public @interface CruxLogSyncTypeEnum {}
    }

    // -----------------------------------------------------------------------------

    public interface Callback {
        /**
         * Each default returns false, so implementers override only the notifications they use and
         * the rest report false back.
         */
        default boolean onFileInfoFromCrux(boolean success,
                                           String local,
                                           int type) {
            return false;
        }
        default boolean onProgressFromCrux(String baseFileName,
                                           int numFiles,
                                           int filesComplete,
                                           int localFileSize,
                                           boolean completed) {
            return false;
        }
        default boolean onPullFilesFromCrux(boolean success,
                                            String local) {
            return false;
        }
        default boolean onDeleteFilesFromCrux(boolean success,
                                              String local) {
            return false;
        }
        default boolean onSyncCompleteFromCrux(int result,
                                               String zccFileName,
                                               int sourceType) {
            return false;
        }
    }

    /**
     * Set once in createWrapper and possibly null. The forwarding methods decode their arrays
     * first and return false when it is null.
     */
    private Callback callback;

    public final boolean onFileInfoFromCrux(boolean success, byte[] local, int type) {
        final String localS = (local != null) ? new String(local, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onFileInfoFromCrux(success, localS, type) : false;
    }

    /**
     * The three counts pass through as ints without checks. For example, numFiles 5 and
     * filesComplete 2 reach the callback as given, along with the decoded name or null.
     */
    public final boolean onProgressFromCrux(byte[] baseFileName, int numFiles, int filesComplete, int localFileSize, boolean completed) {
        final String baseFileNameS = (baseFileName != null) ? new String(baseFileName, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onProgressFromCrux(baseFileNameS, numFiles, filesComplete, localFileSize, completed): false;
    }

    public final boolean onPullFilesFromCrux(boolean success, byte[] local) {
        final String localS = (local != null) ? new String(local, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onPullFilesFromCrux(success, localS) : false;
    }

    public final boolean onDeleteFilesFromCrux(boolean success, byte[] local) {
        final String localS = (local != null) ? new String(local, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onDeleteFilesFromCrux(success, localS) : false;
    }

    /**
     * result and sourceType pass through untouched. Only zccFileName is decoded, and a null array
     * becomes a null string, not "".
     */
    public final boolean onSyncCompleteFromCrux(int result, byte[] zccFileName, int sourceType) {
        final String zccFileNameS = (zccFileName != null) ? new String(zccFileName, StandardCharsets.UTF_8) : null;
        return (callback != null) ? callback.onSyncCompleteFromCrux(result, zccFileNameS, sourceType): false;
    }

    // -----------------------------------------------------------------------------

    private long instance;
    /**
     * Set true by createWrapper, the only user of the private constructor. destroy calls the
     * native destroy only when it is true.
     */
    private boolean instance_is_owned;

    private CruxLogSyncSm() {
    }

    /**
     * The arguments go to native create unchanged, and the returned handle is stored without
     * checks, so a 0 result yields a wrapper whose calls all pass 0.
     */
    public static CruxLogSyncSm createWrapper(/*!<DONT_CHECK_WRAPPER>!*/ long wrapper,
                                              /*!<DONT_CHECK_WRAPPER>!*/ String base,
                                              /*!<DONT_CHECK_WRAPPER>!*/ String name,
                                              /*!<DONT_CHECK_WRAPPER>!*/ Callback callback) {
        /*!<DONT_CHECK_WRAPPER>!*/ final CruxLogSyncSm instance = new CruxLogSyncSm();
        instance.instance = instance.create(wrapper, base, name);/*!<DONT_CHECK_WRAPPER>!*/
        instance.instance_is_owned = true;
        instance.callback = callback;
        return instance;
    }

    /**
     * Zeroing the handle after the native destroy makes later calls, including the one from
     * finalize, skip it, so the native object is freed at most once.
     */
    public void destroy() {
        if ((instance != 0) && instance_is_owned) {
            destroy(instance);
            instance = 0;
        }
    }

    /**
     * Lets the garbage collector release the native object of a wrapper nobody destroyed, at an
     * unpredictable time; calling destroy directly is prompter.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroy();
    }

    // BEGIN JNI DECLARATIONS
    private native long create(long wrapper, String base, String deviceName);

    private native void destroy(long instance);

    private native long get_borrowed_instance(long instance);

    private native int get_state(long instance);

    private native int get_type(long instance);

    /**
     * Supplies the raw bytes of the current state's text, which get_state_string decodes.
     */
    private native
    @Nullable
    byte[] get_state_string_as_bytes(long instance);

    /**
     * The last argument keeps the name unused but is still passed through to native unchanged.
     */
    private native boolean handle_event(long instance,
                                        long source,
                                        @CruxLogSyncSmEvent.CruxLogSyncSmEventEnum int event,
                                        long unused);

    public int getState() {
        return get_state(instance);
    }

    public int getType() {
        return get_type(instance);
    }

    /**
     * Returns "" when native gives null or decoding throws, so a missing state name and an empty
     * one look the same to callers.
     */
    private String get_state_string(long instance) {
        try {
            final byte[] bs = get_state_string_as_bytes(instance);
            return (bs != null) ? new String(bs, "UTF-8") : "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
    public String getStateString() {
        return get_state_string(instance);
    }

    /**
     * Forwards the event with the stored handle and returns the native boolean; after destroy that
     * handle is 0 and is still passed.
     */
    public boolean handleEvent(long source,
                               @CruxLogSyncSmEvent.CruxLogSyncSmEventEnum int event,
                               long unused) {
        return handle_event(instance, source, event, unused);
    }
    // END JNI DECLARATIONS

}
