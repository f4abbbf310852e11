/*
 * Asks native code whether a file on disk is still a valid EPO file at the current wall-clock
 * time, and requires a worker thread to do so.
 */
package com.ralrevio.crux.utility;

import androidx.annotation.NonNull;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.CruxObject;

import java.io.File;

public class CruxEpo {

    static {
        // Runs once, when the class is first initialised; the returned load status is ignored
        // here.
        CruxObject.checkLoadCrux();
    }

    public static boolean isEpoFileValid(@NonNull File epoFile) {
        // Fails the thread assertion if called from a non-worker thread.
        ThreadChecker.assertWorker();
        return is_epo_file_valid(TimeInstant.nowMs(), epoFile.getPath());
    }

    private static native boolean is_epo_file_valid(long now_ms, String file_path);
}
