/*
 * Int result codes for a log sync, a contiguous run from NONE at 0 to WORKOUT_STARTED at 16, with
 * the name lookup done in native code.
 */
package com.ralrevio.crux.product_specific.rnnr;

import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxLogSyncResult {

    static {
        // Runs once when the class is initialized, so it has completed before the first call to
        // the native toString.
        CruxObject.checkLoadCrux();
    }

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

    public static final int DELETE_FILES_REQ_FAILED = 11;
    public static final int DELETE_FILES_FAILED = 12;
    public static final int DELETE_FILES_TIMEOUT = 13;

    /**
     * SUCCESS is 14, not the last code, because RECOVERY_TIMEOUT and WORKOUT_STARTED follow it.
     */
    public static final int SUCCESS = 14;

    public static final int RECOVERY_TIMEOUT = 15;
    public static final int WORKOUT_STARTED = 16;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxLogSyncResultEnum {}


    /**
     * Native: the text for each code comes from the native side, so the numbering above must stay
     * in step with it.
     */
    public static native String toString(@CruxLogSyncResult.CruxLogSyncResultEnum int self);

}
