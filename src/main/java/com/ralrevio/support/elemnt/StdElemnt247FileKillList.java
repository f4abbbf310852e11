/*
 * Keeps a persistent set of uploaded 247 FIT file names, stored as keys in a preference store, and
 * picks which of them may be deleted for a given device token. The cloud pusher adds names after a
 * successful upload, and deregister removes them. Selection keeps names that start with the token
 * and lack "-65535". It sorts them by the day code and file number parsed from names shaped like
 * token-day.num.fit, and drops every name from the most recent day.
 */
package com.ralrevio.support.elemnt;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

public class StdElemnt247FileKillList {

    private static final String TAG = "StdElemnt247FileKillList";

    /**
     * Only the keys matter; registerFilename stores true for each of them.
     */
    private final Prefs mPrefs;

    public StdElemnt247FileKillList(Context context) {
        mPrefs = new Prefs(context, "B247FileKillList");
    }

    public void registerFilename(@NonNull String filename) {
        Log.v(TAG, "registerFilename", filename);
        mPrefs.putBoolean(filename, true);
    }

    public void deregister(@NonNull String filename) {
        Log.v(TAG, "deregister", filename);
        mPrefs.remove(filename);
    }

    /**
     * Returns the first candidate after sorting, which has the lowest day code and file number.
     */
    public String getFilenameToDelete(@NonNull String elemntBleToken) {
        return getFilenamesToDelete(elemntBleToken).get(0);
    }

    @NonNull
    private Array<String> getFilenamesToDelete(@NonNull String elemntBleToken) {
        // Every key in the store is a candidate name.
        return getFilenamesToDelete(mPrefs.getAll().keySet(), elemntBleToken);
    }

    @NonNull
    public static Array<String> getFilenamesToDelete(@NonNull Set<String> filenames,
                                                     final @NonNull String elemntBleToken) {

        Array<String> filenamesToDelete = new Array<>();

        for (String filename : filenames) {
            // Skip all 65535 files and all non matching element ble tokens
            if (filename.startsWith(elemntBleToken) && !filename.contains("-65535"))
                filenamesToDelete.add(filename);
        }

        Collections.sort(filenamesToDelete, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                int lhsSortInt = getDayCodeFileNumSortInt(lhs, elemntBleToken);
                int rhsSortInt = getDayCodeFileNumSortInt(rhs, elemntBleToken);
                // Sorts in ascending order, so older days come first and the last entry has the
                // most recent day.
                return lhsSortInt - rhsSortInt;
            }
        });

        // Keep all files of the most recent day
        String lastFile = filenamesToDelete.getLast();
        if (lastFile != null) {
            // Element 0 of the parsed pair is the day code; file numbers are ignored here, so
            // every file of that day is kept.
            int lastDayCode = getDayCodeFileNum(lastFile, elemntBleToken)[0];
            Iterator<String> it = filenamesToDelete.iterator();
            while (it.hasNext()) {
                int dayCode = getDayCodeFileNum(it.next(), elemntBleToken)[0];
                if (lastDayCode == dayCode) {
                    it.remove();
                }
            }
        }

        return filenamesToDelete;
    }

    private static int[] getDayCodeFileNum(@NonNull String filename,
                                           @NonNull String elemntBleToken) {

        // For example, with token AB, "AB-123.4.fit" becomes "123.4" and then splits into day 123
        // and file 4.
        String name = filename.replace(elemntBleToken + "-", "");
        name = name.replace(".fit", "");
        String split[] = name.split("\\.");
        // Any other shape yields {0, 0}, which sorts before any name with a positive day code.
        if (split.length != 2) {
            Log.e(TAG, "getDayCodeFileNum invalid filename", filename);
            return new int[]{0, 0};
        }

        return new int[]{Convert.toInt(split[0], 0), Convert.toInt(split[1], 0)};
    }

    private static int getDayCodeFileNumSortInt(String filename,
                                                @NonNull String elemntBleToken) {
        int[] dfc = getDayCodeFileNum(filename, elemntBleToken);
        // For example, day 123 and file 4 give 123 * 1000 + 4 = 123004.
        return dfc[0] * 1000 + dfc[1]; // Assumes fewer than 1000 files per day
    }
}
