package com.ralrevio.support.elemnt;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Plain int codes rather than an enum. The IntDef below lets lint flag any other value passed
 * where the annotation is used.
 */
public class StdElemntRestoreResult {

    // The ELEMNT has started the process of restoring System Settings. When complete the System Settings will be ok/not-ok.
    public static final int STARTED_OK = 0;

    // The System Settings restore has completed successfully.
    public static final int SUCCESS = 1;

    // The System Settings restore has failed as the ELEMNT's lack of a Settings Processor.
    public static final int NO_PROCESSOR = 2;

    // The System Settings restore has failed due to the BLE connection being lost.
    public static final int CONNECTION_LOST = 3;

    // The System Settings restore has failed due to an FS_ERROR.
    public static final int FS_ERROR = 4;

    // The System Settings restore has failed while trying to download the System Settings file.
    public static final int DOWNLOAD_FAILED = 5;

    // The System Settings restore has been requested while one is already in progress.
    public static final int RESTORE_IN_PROGRESS = 6;

    // Xfer of Settings file from phone to Elemnt failed
    public static final int TRANSFER_FAILED = 7;

    // Remote Wahoo Settings Restore not supported
    public static final int NOT_SUPPORTED = 8;

    /**
     * Kept at 0xff (255), well apart from 0 to 8, so codes added after NOT_SUPPORTED do not
     * collide with it.
     */
    public static final int UNKNOWN = 0xff;

    /**
     * SOURCE retention means the check exists only at lint time, so any int still compiles. Each
     * new code must also be added here.
     */
    @IntDef({STARTED_OK, SUCCESS, NO_PROCESSOR, CONNECTION_LOST, FS_ERROR, DOWNLOAD_FAILED, RESTORE_IN_PROGRESS, TRANSFER_FAILED, NOT_SUPPORTED, UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface StdElemntRestoreResultEnum {
    }

}
