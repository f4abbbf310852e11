/*
 * Provides two helpers for sensor and file-query code. One is a comparator that sorts sensors by
 * signal strength in bands of 10. The other builds a native file query for a given uuid from an
 * Intent's extras. The builder reads every extra first and then applies each one to the query
 * wrapper. It returns null when no base folder path is supplied.
 */
package com.ralrevio.support.stdsensors;

import android.content.Intent;

import com.ralrevio.common.log.Log;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxBoltFileQuery;

import java.util.Comparator;

public class StdSensorUtils {

    private static final String TAG = "StdSensorUtils";

    /**
     * Sorts the strongest band first. An RSSI of 0 counts as invalid and is mapped to
     * Integer.MIN_VALUE, so such sensors sort after every real reading; its band still saturates
     * to Integer.MIN_VALUE when cast back to int.
     */
    public static class RssiComparator implements Comparator<StdSensor> {

        @Override
        public int compare(StdSensor lhs, StdSensor rhs) {
            int lhsRssi = lhs.getRssi();
            int lhsSortRssi = lhsRssi != 0 ? lhsRssi : Integer.MIN_VALUE; // 0 = invalid

            int rhsRssi = rhs.getRssi();
            int rhsSortRssi = rhsRssi != 0 ? rhsRssi : Integer.MIN_VALUE; // 0 = invalid

            // Readings are rounded to the nearest multiple of 10 before comparing. For example,
            // -67 becomes -6.7, which rounds to -7, giving the -70 band. Both -64 and -65 round to
            // -6 (Math.round rounds half up), giving the -60 band, so those two compare equal and
            // both sort ahead of -67.
            double lhsRssiTens = lhsSortRssi / 10.0d;
            double lhsRoundedRssi = 10.0d * Math.round(lhsRssiTens);
            int lhsRssiBand = (int) lhsRoundedRssi;

            double rhsRssiTens = rhsSortRssi / 10.0d;
            double rhsRoundedRssi = 10.0d * Math.round(rhsRssiTens);
            int rhsRssiBand = (int) rhsRoundedRssi;

            // Passing rhs first reverses the natural int order, which is what puts higher (less
            // negative) bands first.
            return Integer.compare(rhsRssiBand, lhsRssiBand);  // highest RSSI bands first
        }
    }

    public static CruxBoltFileQuery getQueryFromIntent(String uuid, Intent intent) {

        String baseFolderPath = intent.getStringExtra("baseFolderPath");

        // The base folder path is the only required extra; without it no wrapper is created and
        // callers must handle null.
        if (baseFolderPath == null) {
            Log.e(TAG, "getQueryFromIntent no baseFolderPath");
            return null;
        }

        // INPUT
        boolean includeFiles = intent.getIntExtra("includeFiles", 0) > 0;
        // Each flag is sent as an int and counts as true only when positive; a missing extra
        // defaults to 0 and so to false.
        boolean includeFolders = intent.getIntExtra("includeFolders", 0) > 0;
        boolean returnCrc32 = intent.getIntExtra("returnCrc32", 0) > 0;
        boolean returnMd5 = intent.getIntExtra("returnMd5", 0) > 0;
        boolean returnZipped = intent.getIntExtra("returnZipped", 0) > 0;
        // A missing maxDepth extra defaults to 1.
        int maxDepth = intent.getIntExtra("maxDepth", 1);
        int updatedAfterAbsTimeSec = intent.getIntExtra("updatedAfterAbsTimeSec", 0);
        String nameContains = intent.getStringExtra("nameContains");
        String nameMatch = intent.getStringExtra("nameMatch");

        CruxBoltFileQuery cruxBoltFileQuery = CruxBoltFileQuery.createWrapper(uuid);
        cruxBoltFileQuery.setBaseFolderPath(baseFolderPath);
        cruxBoltFileQuery.setIncludeFiles(includeFiles);
        cruxBoltFileQuery.setIncludeFolders(includeFolders);
        cruxBoltFileQuery.setMaxDepth(maxDepth);
        // Name filters are set only when the extra is present, so an absent extra leaves the
        // wrapper's own default in place.
        if (nameContains != null) cruxBoltFileQuery.setNameContains(nameContains);
        if (nameMatch != null) cruxBoltFileQuery.setNameMatch(nameMatch);

        cruxBoltFileQuery.setReturnCrc32(returnCrc32);
        cruxBoltFileQuery.setReturnMd5(returnMd5);
        cruxBoltFileQuery.setReturnZipped(returnZipped);

        // A value of 0, including a missing extra, means no time filter is set at all.
        if (updatedAfterAbsTimeSec > 0) {
            cruxBoltFileQuery.setUpdatedAfterAbsTimeSec(updatedAfterAbsTimeSec);
        }

        return cruxBoltFileQuery;
    }
}
