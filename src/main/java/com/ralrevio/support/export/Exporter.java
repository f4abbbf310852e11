/*
 * Chooses and starts workout exporters, and holds the pieces they share: the listener contract,
 * the mapping of a Boolean result onto completion or failure, and timestamp formatting. export
 * hands one format to its exporter's exportAsync, while exportAllFormats writes several formats
 * into one folder with a logging listener. Background exporters such as ExporterGpx call
 * notifyExportResult when their task ends, and ExporterDateFmt.fmt whenever they write a time.
 */
package com.ralrevio.support.export;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicReference;

public class Exporter {

    private static final String TAG = "Exporter";

    /**
     * Each case calls an exportAsync, so this returns at once and the listener hears the outcome
     * later. GPX gets GMT times ending in Z, and TCX for ShareSiteType.STRAVA gets times with
     * their offset. A type matched by no case writes nothing and calls no listener method.
     */
    public static void export(Context ctx, StdWorkout w, StdExportType type, File f, ExportListener listener) {
        switch (type) {
            case CSV:
                ExporterStdWorkoutCsv.exportAsync(ctx, w, f, listener);
                break;
            case GPX:
                ExporterGpx.exportAsync(w, f, ExporterDateFmt.UTC_AS_Z, listener);
                break;
            case PWX:
                ExporterPwx.exportAsync(w, f, listener);
                break;
            case TCX_STRAVA:
                ExporterTcx.exportAsync(w, f, ExporterDateFmt.APPEND_GMT_OFFSET, ShareSiteType.STRAVA, listener);
                break;
        }

    }

    /**
     * Writes six formats into dir as export.* files, one after another, with one logging listener
     * shared by all and each boolean result ignored. Only the MyFitnessPal export runs in the
     * background, so its callbacks log whatever format name is current when they fire.
     */
    public static void exportAllFormats(StdWorkout w, File dir) {
        // Set before each export call so the shared listener can tag its log lines with the format
        // being written.
        final AtomicReference<String> exporter = new AtomicReference<>();
        final ExportListener o = new ExportListener() {
            @Override
            public void onExportProgress(int percentComplete, int sampleNum, int numSamples) {
                Log.d(TAG, "onExportProgress", exporter.get(), percentComplete);
            }

            @Override
            public void onExportComplete() {
                Log.d(TAG, "onExportComplete", exporter.get());
            }
        };

        exporter.set("GPX");
        ExporterGpx.exportSync(w, new File(dir, "export.gpx"), ExporterDateFmt.UTC_AS_Z, o);
        exporter.set("MFP");
        ExporterMyFitnessPal.exportAsync(w, new File(dir, "export.mmf.json"), "access_token", o);
        exporter.set("PWX");
        ExporterPwx.exportSync(w, new File(dir, "export.pwx"), o);
        exporter.set("RUNKEEP");
        ExporterRunKeeper.exportSync(w, new File(dir, "export.rk.json"), o);
        exporter.set("RUNXML");
        ExporterRunXml.exportSync(w, new File(dir, "export.run.xml"), o);
        exporter.set("TCX-Strava");
        ExporterTcx.exportSync(w, new File(dir, "export.strava.tcx.xml"), ExporterDateFmt.APPEND_GMT_OFFSET, ShareSiteType.STRAVA, o);
    }

    /**
     * How exportAsync ends: onExportComplete when exportSync wrote the file (written is true),
     * else onExportFailed.
     */
    static void notifyExportResult(ExportListener listener, Boolean written) {
        // A null result counts as failure, the same as false, so a task that produced no value
        // still ends in onExportFailed.
        if (Boolean.TRUE.equals(written)) {
            listener.onExportComplete();
        } else {
            listener.onExportFailed();
        }
    }

    public interface ExportListener {
        void onExportProgress(int percentComplete, int sampleNum, int numSamples);

        void onExportComplete();

        /**
         * Called by exportAsync instead of onExportComplete when the file could not be written
         * whole; exportSync reports that by its result instead.
         */
        default void onExportFailed() {}
    }

    public static class ExporterDateFmt {

        /**
         * Time followed by its offset, formatted with the pattern ZZZZZ.
         */
        public static final int APPEND_GMT_OFFSET = 0;

        public static final int UTC_AS_Z = 1;

        /**
         * Unlike UTC_AS_Z, the time is not converted to GMT before the literal Z is appended.
         */
        public static final int LOCAL_TIME_AS_Z = 2;

        /**
         * Source-only marker for int parameters that take one of the constants above; it is gone
         * at run time.
         */
        @Retention(RetentionPolicy.SOURCE)
        public @interface ExporterDateFmtEnum {
        }

        public static String fmt(TimeInstant t, @ExporterDateFmtEnum int dateFmt) {
            switch (dateFmt) {
                case APPEND_GMT_OFFSET:
                    return t.format("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
                case UTC_AS_Z:
                    return t.format("yyyy-MM-dd'T'HH:mm:ss'Z'", TimeZone.getTimeZone("GMT"));
                case LOCAL_TIME_AS_Z:
                    return t.format("yyyy-MM-dd'T'HH:mm:ss'Z'");
                default:
                    // Any other value is reported through Log.assert_ and then formatted like
                    // APPEND_GMT_OFFSET.
                    Log.assert_(dateFmt);
                    return t.format("yyyy-MM-dd'T'HH:mm:ssZZZZZ");
            }
        }
    }
}
