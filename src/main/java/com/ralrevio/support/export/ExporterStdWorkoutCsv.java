/*
 * Writes every sample of a finished workout as one CSV row, either synchronously or through a
 * background task that relays progress. exportSync reads the column titles from string resources,
 * declares the columns on a CsvLogger builder and builds the logger. It then loops over the
 * samples, setting cells by column title and ending each row with newLine, and closes the logger
 * at the end. In nice mode, selected data types map to titled columns, some scaled to per-minute
 * units; otherwise each data type is written under its own name.
 */
package com.ralrevio.support.export;

import android.content.Context;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.CsvLogger;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.R;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class for exporting a past workout into CSV format.
 */
public class ExporterStdWorkoutCsv {

    private static final String TAG = "ExporterStdWorkoutCsv";

    /**
     * Always exports in nice mode. onExportFailed fires instead of onExportComplete when
     * exportSync returned early because the logger could not be built.
     */
    public static void exportAsync(final Context context,
                                   final StdWorkout workout,
                                   final File csvLoggerFile,
                                   final Exporter.ExportListener listener) {

        // Wraps exportSync the same way as the XML exporter: progress from the background run goes
        // through publishProgress, and the Boolean result goes to notifyExportResult.
        final AsyncTask<Void,Integer,Boolean> task = new AsyncTask<Void,Integer,Boolean>(TAG, "exportAsync") {

            @Override
            protected Boolean onBackground(Void[] params) {
                // The fourth argument fixes nice mode. The private listener's empty
                // onExportComplete leaves completion reporting to onComplete.
                return exportSync(context, workout, csvLoggerFile, true, new Exporter.ExportListener() {
                    @Override
                    public void onExportProgress(int percentComplete, int position, int total) {
                        publishProgress(percentComplete, position, total);
                    }
                    @Override
                    public void onExportComplete() {

                    }
                });
            }

            @Override
            protected void onProgressUpdate(Integer... progress) {
                listener.onExportProgress(progress[0], progress[1], progress[2]);
            }

            @Override
            protected void onComplete(Boolean result, boolean cancelled) {
                Exporter.notifyExportResult(listener, result);
            }
        };

        task.start();
    }

    /**
     * Writes one row per sample. The three time and active columns are always present. niceCsv
     * adds nine fixed value columns; otherwise there is one column per CruxDataType, titled by its
     * name. listener may be null. If the logger cannot be built, the error is logged and the
     * method returns false.
     */
    public static boolean exportSync(final Context context,
                                  final StdWorkout workout,
                                  final File csvLoggerFile,
                                  final boolean niceCsv,
                                  final Exporter.ExportListener listener) {
        final int sampleCount = workout.getSampleCount();

        final AtomicInteger percent = new AtomicInteger(0);

        final CsvLogger.Builder builder = new CsvLogger.Builder(csvLoggerFile, false);


        // All titles are resolved up front because they serve both as header names and as the keys
        // later passed to setCell, so each cell is set with the same string its column was added
        // with.
        final String timeStampTitleUnix = context.getString(R.string.csv_export_titles_time_stamp_unix_ms);
        final String timeStampTitle = context.getString(R.string.csv_export_titles_time_stamp_hh_mm_ss_mmm);
        final String activeTitle = context.getString(R.string.csv_export_titles_active_t_f);
        final String latTitle = context.getString(R.string.csv_export_titles_latitude_deg);
        final String longTitle = context.getString(R.string.csv_export_titles_longitude_deg);
        final String hrTitle = context.getString(R.string.csv_export_titles_heartrate_bpm);
        final String speedTitle = context.getString(R.string.csv_export_titles_speed_mps);
        final String distanceTitle = context.getString(R.string.csv_export_titles_distance_m);
        final String crankCadenceTitle = context.getString(R.string.csv_export_titles_crank_cadence_rpm);
        final String runCadenceTitle = context.getString(R.string.csv_export_titles_run_cadence_steps_min);
        final String elevationTitle = context.getString(R.string.csv_export_titles_elevation_m);
        final String powerTitle = context.getString(R.string.csv_export_titles_power_watts);

        // These three columns come first in both modes.
        builder.addColumn(timeStampTitleUnix);
        builder.addColumn(timeStampTitle);
        builder.addColumn(activeTitle);

        if (niceCsv) {
            builder.addColumn(latTitle);
            builder.addColumn(longTitle);
            builder.addColumn(hrTitle);
            builder.addColumn(speedTitle);
            builder.addColumn(distanceTitle);
            builder.addColumn(crankCadenceTitle);
            builder.addColumn(runCadenceTitle );
            builder.addColumn(elevationTitle);
            builder.addColumn(powerTitle);
        } else {
            // Raw mode adds one column per data type, in VALUES order, named by name().
            for (CruxDataType cruxDataType : CruxDataType.VALUES) {
                final String name = cruxDataType.name();
                if (name != null) {
                    builder.addColumn(name);
                }
            }
        }

        final CsvLogger csv;
        try {
            // If building fails, the method returns false before any sample is read, so
            // exportAsync reports a failure.
            csv = builder.build();
        } catch (IOException e) {
            Log.e(TAG, "exportSync IOException", e);

            e.printStackTrace();
            return false;
        }

        workout.loop(new StdSample.Looper() {
            @Override
            public boolean onStdSample(int i, StdSample stdSample) {
                // Integer arithmetic truncates, so sample 37 of 200 gives 3700 / 200 = 18. Unlike
                // in the XML exporter, the listener here is optional.
                final int currentPercentage = (int) (100 * i / sampleCount);
                if (percent.getAndSet(currentPercentage) != currentPercentage) {
                    if (listener != null) {
                        listener.onExportProgress(currentPercentage, i, sampleCount);
                    }
                }

                long timeMs = stdSample.getTimeMs();

                // A new formatter is created for each sample. The pattern separates milliseconds
                // with a colon, as in 14:05:09:042.
                final SimpleDateFormat sd = new SimpleDateFormat("HH:mm:ss:SSS", Locale.US);
                final TimeInstant ti = TimeInstant.fromMillisecondsSinceRef(timeMs);

                csv.setCell(timeStampTitleUnix, timeMs);
                csv.setCell(timeStampTitle, ti.format(sd));
                csv.setCell(activeTitle, stdSample.isActive());

                // Every data type is checked, and a null value leaves that cell unset for the row.
                for (CruxDataType cruxDataType : CruxDataType.VALUES) {
                    final Double value = stdSample.getValue(cruxDataType);
                    if (value != null) {

                        if (niceCsv) {

                            // In nice mode, types without a case here are dropped. Heart rate and
                            // both cadences are multiplied by 60 to match the per-minute units in
                            // their titles, so 2.5 becomes 150.
                            switch (cruxDataType) {
                                case LAT:
                                    csv.setCell(latTitle, value);
                                    break;
                                case LON:
                                    csv.setCell(longTitle, value);
                                    break;
                                case HEARTRATE:
                                    csv.setCell(hrTitle, value*60.0);
                                    break;
                                case SPEED:
                                    csv.setCell(speedTitle, value);
                                    break;
                                case DISTANCE:
                                    csv.setCell(distanceTitle, value);
                                    break;
                                case CADENCE_BIKE:
                                    csv.setCell(crankCadenceTitle, value*60.0);
                                    break;
                                case CADENCE_RUN:
                                    csv.setCell(runCadenceTitle, value*60.0);
                                    break;
                                case ELEVATION:
                                    csv.setCell(elevationTitle, value);
                                    break;
                                case POWER:
                                    csv.setCell(powerTitle, value);
                                    break;

                            }
                        } else {
                            final String name = cruxDataType.name();
                            if (name != null) {
                                csv.setCell(name, value);
                            }
                        }
                    }
                }
                // Ends the current row; the cells set above belong to this sample only.
                csv.newLine();
                return true;
            }
        });

        // Closes the logger after the last row, and the method then reports success.
        csv.close();
        return true;
    }

}
