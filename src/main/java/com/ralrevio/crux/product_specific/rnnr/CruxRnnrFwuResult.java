/*
 * Int result codes 0 to 27 in one contiguous run, grouped by step. First come generic errors and
 * connection loss. Then version, package, file-info, push and delete steps each have request,
 * response or run failure and timeout codes. After those come verify, install and final outcomes,
 * and native code supplies the names.
 */
package com.ralrevio.crux.product_specific.rnnr;

import com.ralrevio.crux.CruxObject;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CruxRnnrFwuResult {

    static {
        // Runs at class initialization, so it has completed before the first call to the native
        // toString.
        CruxObject.checkLoadCrux();
    }

    public static final int NONE = 0;

    public static final int BAD_ARGS = 1;
    public static final int ALLOC_FAILED = 2;
    public static final int FILE_ERROR = 3;

    public static final int CONNECTION_LOST = 4;

    public static final int FETCH_VERSION_REQ_FAILED = 5;
    public static final int FETCH_VERSION_RSP_FAILED = 6;
    public static final int FETCH_VERSION_RSP_DECODE_FAILED = 7;
    public static final int FETCH_VERSION_RSP_TIMEOUT = 8;

    public static final int FETCH_PACKAGE_REQ_FAILED = 9;
    public static final int FETCH_PACKAGE_RSP_FAILED = 10;
    public static final int FETCH_PACKAGE_RSP_TIMEOUT = 11;

    public static final int FETCH_FILE_INFOS_REQ_FAILED = 12;
    public static final int FETCH_FILE_INFOS_RSP_FAILED = 13;
    public static final int FETCH_FILE_INFOS_RSP_TIMEOUT = 14;

    public static final int PUSH_PACKAGE_REQ_FAILED = 15;
    public static final int PUSH_PACKAGE_FAILED = 16;
    public static final int PUSH_PACKAGE_TIMEOUT = 17;

    public static final int DELETE_FILES_REQ_FAILED = 18;
    public static final int DELETE_FILES_FAILED = 19;
    public static final int DELETE_FILES_TIMEOUT = 20;

    public static final int VERIFY_TIMEOUT = 21;
    public static final int VERIFY_FAIL = 22;
    public static final int INSTALL_TIMEOUT = 23;
    /**
     * SUCCESS is 24, not the last code: UP_TO_DATE, WORKOUT_STARTED and RECOVERY_TIMEOUT follow
     * it, so a check for values at or above SUCCESS would take those in too.
     */
    public static final int SUCCESS = 24;

    public static final int UP_TO_DATE = 25;
    public static final int WORKOUT_STARTED = 26;
    public static final int RECOVERY_TIMEOUT = 27;

    @Retention(RetentionPolicy.SOURCE)
    public @interface CruxRnnrFwuResultEnum {}


    /**
     * Native: the names come from native code, so the numbering above must stay in step with it.
     */
    public static native String toString(@CruxRnnrFwuResult.CruxRnnrFwuResultEnum int self);

}
