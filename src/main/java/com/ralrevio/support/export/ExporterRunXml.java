/*
 * Serializes one finished workout to an XML run document through the XmlPull serializer, either on
 * a background task or synchronously. exportAsync wraps exportSync and relays its progress.
 * exportSync opens the file, writes the fixed header elements and the start time, then passes the
 * same serializer to exportLapsRunXml for the snapshot and per-sample lists, and finally writes
 * the whole-workout summary. The helper writes only inside a sportsData tag that is already open,
 * so the call order in exportSync is what nests the elements. Progress is reported only from the
 * per-sample loops. Timestamps go through getXsdDateTimeAppendGMTOffset, which rewrites the zone
 * offset into colon form.
 */
package com.ralrevio.support.export;

import android.util.Xml;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlSerializer;

/**
 * Class for exporting a past workout in Run XML format.
 */
public class ExporterRunXml {

    /**
     * Used for log output and as the first argument when the background task is built.
     */
    private static final String TAG = "ExporterRunXml";

    /**
     * Runs exportSync on the library's AsyncTask. Once the task ends, onExportComplete is called
     * if exportSync wrote the file, else onExportFailed. The cancelled flag is never read.
     */
    public static void exportAsync(final StdWorkout workout, final File runXmlFile, final Exporter.ExportListener listener) {
        // The Boolean result carries exportSync's return value into onComplete. The Integer
        // progress values are the three listener arguments, packed in order.
        final AsyncTask<Void,Integer,Boolean> task = new AsyncTask<Void,Integer,Boolean>(TAG, "exportAsync") {

            @Override
            protected Boolean onBackground(Void[] params) {
                // A private listener is passed instead of the caller's, so progress raised during
                // the background loops goes through publishProgress rather than straight to the
                // caller. Its onExportComplete is left empty because completion is reported once,
                // in onComplete.
                return exportSync(workout, runXmlFile, new Exporter.ExportListener() {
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
                // Unpacks the array in the order publishProgress received it: percent, sample
                // index, sample count.
                listener.onExportProgress(progress[0], progress[1], progress[2]);
            }

            @Override
            protected void onComplete(Boolean result, boolean cancelled) {
                Exporter.notifyExportResult(listener, result);
            }
        };
        // Nothing runs until start. The method returns at once, and the result arrives only
        // through the listener.
        task.start();
    }

    /**
     * Writes the whole document synchronously and never calls onExportComplete. An IOException is
     * printed and makes the result false. Elements under sportsData follow call order: template,
     * goal, userInfo, startTime, the three snapShotList elements, extendedDataList, then
     * runSummary.
     */
    public static boolean exportSync(final StdWorkout workout, final File runXmlFile, final Exporter.ExportListener listener) {
        // The whole-workout period supplies duration, distance, calories and heart rate for
        // runSummary.
        final StdPeriod workoutPeriod = workout.getWorkout();

        Log.d(TAG, "export", workout, runXmlFile);

        // try-with-resources closes the stream on every path, including when a serializer call
        // throws partway and leaves a partial file behind.
        try (final FileOutputStream out = new FileOutputStream(runXmlFile)) {

            XmlSerializer serializer = Xml.newSerializer();

            // Requests indented output through the standard XmlPull feature name; only the
            // whitespace between elements changes.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            serializer.setOutput(out, "UTF-8");
            // Writes the XML declaration with UTF-8 encoding and standalone set to yes, matching
            // the encoding given to setOutput.
            serializer.startDocument("UTF-8", true);

            // Root element. Every later element is nested inside it until the matching endTag just
            // before endDocument.
            serializer.startTag("", "sportsData");

            {
                // Fixed template block; its content never depends on the workout.
                serializer.startTag("", "template");
                serializer.startTag("", "templateName");
                serializer.text("Basic");
                serializer.endTag("", "templateName");
                serializer.endTag("", "template");
            }

            {
                // goal is written with empty type, unit and value attributes, so the element is
                // present even though no goal data is exported.
                serializer.startTag("", "goal");
                serializer.attribute("", "type", "");
                serializer.attribute("", "unit", "");
                serializer.attribute("", "value", "");
                serializer.endTag("", "goal");
            }

            {
                // userInfo is filled with fixed strings and empty elements; none of its content
                // comes from the workout.
                serializer.startTag("", "userInfo");
                serializer.startTag("", "empedID");
                serializer.text("XXXXXXXXXXX");
                serializer.endTag("", "empedID");

                serializer.startTag("", "weight");
                serializer.text("");
                serializer.endTag("", "weight");

                serializer.startTag("", "device");
                serializer.text("iPod");
                serializer.endTag("", "device");

                serializer.startTag("", "calibration");
                serializer.text("");
                serializer.endTag("", "calibration");
                serializer.endTag("", "userInfo");
            }

            // startTime and runSummary/time both come from the workout start and are formatted
            // with a colon in the zone offset.
            serializer.startTag("", "startTime");
            serializer.text(getXsdDateTimeAppendGMTOffset(workout.getStartTime().asMs()));
            serializer.endTag("", "startTime");

            // snapShotList
            exportLapsRunXml(workout, serializer, listener);

            // runSummary
            {
                // runSummary
                serializer.startTag("", "runSummary");

                // time
                serializer.startTag("", "time");
                serializer.text(getXsdDateTimeAppendGMTOffset(workout.getStartTime().asMs()));
                serializer.endTag("", "time");

                // duration
                serializer.startTag("", "duration");
                // Duration is written as raw milliseconds, the same unit used for lap durations
                // and for the pace division.
                serializer.text(String.valueOf(workoutPeriod.getTotalDurationMs()));
                serializer.endTag("", "duration");

                // distance
                double distanceMeters = workoutPeriod.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0);
                // Distance arrives in meters and is written in kilometers, so 5230 m becomes 5.23.
                // When the distance is zero or negative, the element is left out entirely.
                if (distanceMeters > 0) {
                    serializer.startTag("", "distance");
                    serializer.attribute("", "unit", "km");
                    serializer.text(String.valueOf(distanceMeters / 1000));
                    serializer.endTag("", "distance");
                }

                // calories
                {
                    serializer.startTag("", "calories");
                    double calories = workoutPeriod.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM, 0);
                    // The cast truncates rather than rounds, so 412.9 calories becomes 412.
                    serializer.text(String.valueOf((long)calories));
                    serializer.endTag("", "calories");
                }

                // battery
                {
                    serializer.startTag("", "battery");
                    serializer.text(""); // TODO
                    serializer.endTag("", "battery");
                }

                {
                    // hr
                    double bpm = 60 * workoutPeriod.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG, 0);
                    // The heart-rate value is multiplied by 60 to get beats per minute, so 2.5
                    // gives 150. The whole heartRate block is skipped at 30 bpm or below, which
                    // includes the case where getValue yields 0.
                    if (bpm > 30) {
                        serializer.startTag("", "heartRate");

                        // avg
                        {
                            serializer.startTag("", "average");
                            // The cast truncates, so 151.8 bpm is written as 151.
                            serializer.text(String.valueOf((int)bpm));
                            serializer.endTag("", "average");
                        }

                        // min
                        {
                            serializer.startTag("", "minimum");
                            // Minimum and maximum are scaled by 60 and truncated the same way, but
                            // they are not checked against the threshold.
                            serializer.text(String.valueOf((int) (60 * workoutPeriod.getValue(CruxDataType.HEARTRATE, CruxAvgType.MIN, 0))));
                            serializer.endTag("", "minimum");
                        }

                        // max
                        {
                            serializer.startTag("", "maximum");
                            serializer.text(String.valueOf((int) (60 * workoutPeriod.getValue(CruxDataType.HEARTRATE, CruxAvgType.MAX, 0))));
                            serializer.endTag("", "maximum");
                        }
                        serializer.endTag("", "heartRate");

                    }
                }

                serializer.endTag("", "runSummary");
            } // runSummary

            serializer.endTag("", "sportsData");
            // endDocument closes any still-open tags and flushes the serializer's output to the
            // stream, so it must run before the stream is closed.
            serializer.endDocument();

            // Closed explicitly here and again by try-with-resources; closing a FileOutputStream a
            // second time has no effect.
            out.close();

        } catch(IOException e) {
            // Any write failure is printed and turns the result into false. The file may be left
            // partly written.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes two attribute-only snapShotList elements, then one holding a snapshot per lap plus a
     * closing stop snapshot for the whole workout. It then writes extendedDataList, with heart
     * rate when the workout has it and distance plus speed when it has GPS latitude. Progress goes
     * straight to the given listener from inside the sample loops. Because onStdSample as written
     * does not declare IOException, each callback stores its exception, and the exception is
     * rethrown after that loop.
     */
    private static void exportLapsRunXml(final StdWorkout workout,
                                         final XmlSerializer serializer,
                                         final Exporter.ExportListener listener) throws IOException {
        {
            // snapShotList
            serializer.startTag("", "snapShotList");
            // This list and the next carry only their type attribute; no split snapshots are
            // generated for them.
            serializer.attribute("", "snapShotType", "kmSplit");
            serializer.endTag("", "snapShotList");
        }

        {
            // snapShotList
            serializer.startTag("", "snapShotList");
            serializer.attribute("", "snapShotType", "mileSpilt");
            serializer.endTag("", "snapShotList");
        }

        {
            // snapShotList
            serializer.startTag("", "snapShotList");
            serializer.attribute("", "snapShotType", "userClick");

            // The lap count is read once before looping, and lapIdx indexes getLap in order.
            for (int lapIdx = 0, lapCount = workout.getWorkoutLapCount(); lapIdx < lapCount; lapIdx++) {
                // snapshot
                StdPeriod lap = workout.getLap(lapIdx);
                serializer.startTag("", "snapShot");

                // Every per-lap snapshot carries the same fixed event value; the closing
                // whole-workout snapshot uses stop instead.
                serializer.attribute("", "event", "onDemandVP");

                // distance
                {
                    serializer.startTag("", "distance");
                    double distance = lap.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0);
                    // Lap distance is always written, in kilometers, even when it is zero; unlike
                    // runSummary, there is no positive check here.
                    serializer.text(String.valueOf(distance / 1000));
                    serializer.endTag("", "distance");
                }

                long totalDuration = lap.getTotalDurationMs();

                // duration
                {
                    serializer.startTag("", "duration");
                    serializer.text(String.valueOf(totalDuration));
                    serializer.endTag("", "duration");
                }

                // pace
                {
                    serializer.startTag("", "pace");
                    double distance = lap.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0) / 1000;
                    // Pace is milliseconds per kilometer, so 300000 ms over 1.2 km gives 250000. A
                    // lap with no distance gets 0 instead of a division by zero.
                    int pace = (distance > 0) ? (int)((double)totalDuration / distance) : 0;
                    serializer.text(String.valueOf(pace));
                    serializer.endTag("", "pace");
                }

                // skip step and cal

                // bpm
                {
                    int bpm = (int) (60 * lap.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG, 0));
                    // bpm is truncated before the check, so a lap averaging 0.01 (0.6 after
                    // scaling) becomes 0 and its bpm element is omitted.
                    if (bpm > 0) {
                        serializer.startTag("", "bpm");
                        serializer.text(String.valueOf(bpm));
                        serializer.endTag("", "bpm");
                    }
                }
                serializer.endTag("", "snapShot");
            }

            // final segmentSummary snapShot is workout/lap
            {
                // snapShot
                serializer.startTag("", "snapShot");
                serializer.attribute("", "event", "stop");

                StdPeriod workoutPeriod = workout.getWorkout();

                // distance
                {
                    serializer.startTag("", "distance");
                    double distanceKm = workoutPeriod.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0) / 1000;
                    // A non-positive distance is written as the literal 0, so the element is never
                    // empty.
                    if (distanceKm > 0) {
                        serializer.text(String.valueOf(distanceKm));
                    } else {
                        serializer.text("0");
                    }
                    serializer.endTag("", "distance");
                }

                // duration
                {
                    serializer.startTag("", "duration");
                    serializer.text(String.valueOf(workoutPeriod.getTotalDurationMs()));
                    serializer.endTag("", "duration");
                }

                // pace
                {
                    serializer.startTag("", "pace");
                    serializer.text("0"); // TODO
                    serializer.endTag("", "pace");
                }

                // skip step and cal

                // bpm
                {
                    double bpm = 60 * workoutPeriod.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG, 0);
                    if (bpm > 0) {
                        serializer.startTag("", "bpm");
                        serializer.text("0"); // TODO
                        serializer.endTag("", "bpm");
                    }
                }
                serializer.endTag("", "snapShot");
            }

            serializer.endTag("", "snapShotList");
        } // snapShotList

        {
            // extendedDataList
            serializer.startTag("", "extendedDataList");

            // One holder serves all three loops. A callback stores its exception and returns
            // false, and the check after each loop rethrows before the closing tag, so a failed
            // list is never closed and no later loop starts.
            final AtomicReference<IOException> ioExceptionRef = new AtomicReference<>(null);
            // Read once; it is used both for the progress percentages and to recognize the final
            // sample.
            final int sampleCount = workout.getSampleCount();

            // The heart-rate list is written only when the workout contains that data type.
            if (workout.contains(CruxDataType.HEARTRATE)) {
                // extendedData
                serializer.startTag("", "extendedData");
                serializer.attribute("", "dataType", "heartRate");
                serializer.attribute("", "intervalType", "time");
                serializer.attribute("", "intervalUnit", "s");
                // Each list is declared with a 10 s interval, and the callbacks write every tenth
                // sample plus the last one.
                serializer.attribute("", "intervalValue", "10");

                // Starts at 0, so sample 0 triggers no progress call. The first report comes when
                // the integer percentage first changes, for example at i = 2 of 200 samples (1%).
                final AtomicInteger percent = new AtomicInteger(0);

                workout.loop(new StdSample.Looper() {
                    @Override
                    public boolean onStdSample(int i, StdSample stdSample) {
                        // Computed in double, then truncated, so sample 37 of 200 gives 18.
                        final int currentPercentage = (int) (i * 100.0 / sampleCount);
                        // getAndSet stores the new value and returns the old one, so the listener
                        // hears each percentage only once per run of equal values.
                        if (percent.getAndSet(currentPercentage) != currentPercentage) {
                            listener.onExportProgress(currentPercentage, i, sampleCount);
                        }

                        try {
                            // The per-sample value is scaled by 60 and truncated to whole beats
                            // per minute.
                            int bpm = (int) (60 * stdSample.getValue(CruxDataType.HEARTRATE, 0));

                            boolean isLastIteration = (i == sampleCount - 1);
                            // Only indices divisible by 10 and the final index are written. With
                            // 25 samples, the values at 0, 10 and 20 are each followed by a comma
                            // and a space, and the value at 24 comes last with no comma. The
                            // last-index test takes precedence over the modulo test, so no
                            // trailing comma ever appears.
                            if ( (i % 10 == 0) && !isLastIteration) {
                                serializer.text(bpm + ", ");
                            } else if (isLastIteration) {
                                serializer.text(String.valueOf(bpm));
                                // no comma
                            }

                            return true;

                        } catch (IOException e) {
                            Log.e(TAG, "exportLapsRunXml IOException", e);

                            e.printStackTrace();
                            ioExceptionRef.set(e);
                            // Returning false passes the failure back to the looper; the exception
                            // itself is kept in the shared holder.
                            return false;
                        }
                    }
                });

                IOException ioException = ioExceptionRef.get();
                if (ioException != null)
                    throw ioException;

                serializer.endTag("", "extendedData");

            }

            // Both the distance and speed lists depend on latitude being present, not on distance
            // or speed data themselves.
            if (workout.contains(CruxDataType.LAT_GPS)) {
                // This counter is shared by the distance and speed loops. When the speed loop
                // begins at 0 after the distance loop ended near 99, the change triggers a report
                // and progress restarts from 0.
                final AtomicInteger percent = new AtomicInteger(0);

                // distance
                {
                    serializer.startTag("", "extendedData");
                    serializer.attribute("", "dataType", "distance");
                    serializer.attribute("", "intervalType", "time");
                    serializer.attribute("", "intervalUnit", "s");
                    serializer.attribute("", "intervalValue", "10");

                    workout.loop(new StdSample.Looper () {
                        @Override
                        public boolean onStdSample(int i, StdSample stdSample) {
                            final int currentPercentage = (int) (i * 100.0 / sampleCount);
                            if (percent.getAndSet(currentPercentage) != currentPercentage) {
                                listener.onExportProgress(currentPercentage, i, sampleCount);
                            }

                            try {
                                // Sample distance in meters becomes kilometers and uses the same
                                // every-tenth-plus-last spacing as heart rate.
                                double distanceMeters = stdSample.getValue(CruxDataType.DISTANCE, 0);
                                double distanceKm = distanceMeters / 1000.0;

                                boolean isLastIteration = (i == sampleCount - 1);
                                if ( (i % 10 == 0) && !isLastIteration) {
                                    serializer.text(distanceKm + ", ");
                                } else if (isLastIteration) {
                                    serializer.text(String.valueOf(distanceKm));
                                    // no comma
                                }

                                return true;

                            } catch (IOException e) {
                                Log.e(TAG, "onStdSample");

                                e.printStackTrace();
                                ioExceptionRef.set(e);
                                return false;
                            }
                        }
                    });

                    IOException error = ioExceptionRef.get();
                    if (error != null)
                        throw error;

                    serializer.endTag("", "extendedData");
                }


                // speed
                {
                    serializer.startTag("", "extendedData");
                    serializer.attribute("", "dataType", "speed");
                    serializer.attribute("", "intervalType", "time");
                    serializer.attribute("", "intervalUnit", "s");
                    serializer.attribute("", "intervalValue", "10");

                    workout.loop(new StdSample.Looper() {
                        @Override
                        public boolean onStdSample(int i, StdSample stdSample) {
                            final int currentPercentage = (int) (i * 100.0 / sampleCount);
                            if (percent.getAndSet(currentPercentage) != currentPercentage) {
                                listener.onExportProgress(currentPercentage, i, sampleCount);
                            }

                            try {
                                // Speed is converted from meters per second to km/h and narrowed
                                // to float, so its text has float precision.
                                float speedKph = (float)Speed.mps_to_kph(stdSample.getValue(CruxDataType.SPEED, 0));

                                boolean isLastIteration = (i == sampleCount - 1);
                                if ( (i % 10 == 0) && !isLastIteration) {
                                    serializer.text(speedKph + ", ");
                                } else if (isLastIteration) {
                                    serializer.text(String.valueOf(speedKph));
                                    // no comma
                                }

                                return true;

                            } catch (IOException e) {
                                Log.e(TAG, "onStdSample IOException", e);

                                e.printStackTrace();
                                ioExceptionRef.set(e);
                                return false;
                            }
                        }
                    });

                    IOException error = ioExceptionRef.get();
                    if (error != null)
                        throw error;

                    serializer.endTag("", "extendedData");
                }
            }

            serializer.endTag("", "extendedDataList");
        } // extendedDataList
    }

    /**
     * Builds an xsd:dateTime string in the default time zone: the date, a T, then the time with an
     * offset such as +0800. A colon is then inserted two characters from the end, so 14:05:09+0800
     * becomes 14:05:09+08:00. Both formatters are created on each call, so nothing is shared
     * between callers.
     */
    private static String getXsdDateTimeAppendGMTOffset(long millis) {
        final DateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        final DateFormat sdfTime = new SimpleDateFormat("HH:mm:ssZ", Locale.US);  // 0800 instead of 08:00
        String dateTime = sdfDate.format(millis) + "T" + sdfTime.format(millis);
        return new StringBuilder(dateTime).insert(dateTime.length()-2, ":").toString(); // insert : in '0800'
    }



}
