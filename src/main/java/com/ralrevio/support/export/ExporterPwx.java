/*
 * Writes one workout to a file as PWX XML, either on the calling thread through exportSync or on a
 * background task through exportAsync, which forwards progress and reports the final result.
 * exportSync builds the document with a single XmlSerializer in a fixed order: root attributes,
 * device block, start time, a summary for the whole workout, one summary segment per lap, then one
 * sample element per active sample. exportSummaryData and exportPwxLaps only append to that shared
 * serializer, so the element order in the file follows the order of these calls. Every value goes
 * through the tag and fmt helpers, so numbers are written as Java decimal strings.
 */
package com.ralrevio.support.export;

import android.support.annotation.NonNull;
import android.util.Xml;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdSample;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.xmlpull.v1.XmlSerializer;

/**
 * Exports a workout in the PWX file format.
 */
public class ExporterPwx {
    
    /**
     * Used as the log tag and also passed to AsyncTask as the task name.
     */
    @NonNull
    private static final String TAG = "ExporterPwx";
    
    /**
     * Runs exportSync off the caller's thread and relays its progress to the listener; completion
     * or failure is reported from onComplete, not from exportSync.
     */
    public static void exportAsync(@NonNull final StdWorkout workout, 
                                   @NonNull final File pwxFile, 
                                   @NonNull final Exporter.ExportListener listener) {
        // The Boolean result of onBackground is what onComplete receives and forwards to the
        // caller's listener.
        new AsyncTask<Void, Integer, Boolean>(TAG, "exportAsync") {

            @Override
            protected Boolean onBackground(Void[] params) {
                // This inner listener only relays progress through publishProgress, so the
                // caller's listener gets progress on the task's update path rather than from the
                // worker thread.
                return exportSync(workout, pwxFile, new Exporter.ExportListener() {

                    @Override
                    public void onExportProgress(int progress, int index, int total) {
                        publishProgress(progress, index, total);
                    }

                    // Left empty because the outcome is reported once, from onComplete, using the
                    // boolean that exportSync returns.
                    @Override
                    public void onExportComplete() {
                        
                    }
                    
                });
            }
                
            @Override
            protected void onProgressUpdate(Integer... values) {
                // The values arrive in the order publishProgress was given them: percent, sample
                // index, sample count.
                listener.onExportProgress(values[0], values[1], values[2]);
            }

            @Override
            protected void onComplete(Boolean result, boolean completed) {
                // Called whether or not the task completed. A file that exportSync could not write
                // is reported as failed.
                Exporter.notifyExportResult(listener, result);
            }
        }.start(new Void[0]);
    }
    
    /**
     * Writes the whole file in order: header, device, start time, workout summary, one segment per
     * lap, then per-sample data. An IOException is logged, not rethrown.
     *
     * @return true if the file was written
     */
    public static boolean exportSync(@NonNull StdWorkout workout, 
                                  @NonNull File pwxFile, 
                                  @NonNull final Exporter.ExportListener listener) {
        
        // Computed before the try block, so any failure in this lookup is not caught by the
        // IOException handler below.
        final String sportType = CruxWorkoutTypeUtilsV2.getPwxActivityType(workout.getCruxWorkoutType());
        
        Log.d(TAG, "exportPwx", workout, pwxFile);
        
        BufferedWriter writer = null;
        
        try {
            // The file is opened for writing, which replaces any existing content, and the writer
            // is closed in the finally block on both the success and the failure path.
            writer = new BufferedWriter(new FileWriter(pwxFile.getAbsoluteFile()));


            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(writer);
            
            // Passing false for standalone makes the XML declaration carry standalone='no'.
            xml.startDocument("UTF-8", false);
            xml.startTag("", "pwx");
            
            // These namespace declarations are written as plain attributes with an empty
            // namespace, so the serializer copies them verbatim onto the root element.
            xml.attribute("", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
            xml.attribute("", "xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
            xml.attribute("", "xsi:schemaLocation", "http://www.peaksware.com/PWX/1/0 http://www.peaksware.com/PWX/1/0/pwx.xsd");
            xml.attribute("", "version", "1.0");
            xml.attribute("", "creator", "fisica");
            xml.attribute("", "xmlns", "http://www.peaksware.com/PWX/1/0");
            
            xml.startTag("", "workout");
      
            tag(xml, "sportType", sportType);
            
            tag(xml, "cmt", "Wahoo Fitness Workout");
            
            xml.startTag("", "device");
            xml.attribute("", "id", "1234");

            {
                tag(xml, "make", "Wahoo Fitness App");
                tag(xml, "model", "Android");
            }
            
            xml.endTag("", "device");
            
            // There is no zone suffix in the pattern, so the text has no offset, for example
            // 2015-06-01T07:30:00.
            final String startTime = workout.getStartTime().format("yyyy-MM-dd'T'HH:mm:ss");
            Log.d(TAG, "exportPwx time", startTime);
            tag(xml, "time", startTime);

            // Summary data
            exportSummaryData(workout.getWorkout(), xml);
            
            // Exporting laps as segments
            final int workoutLapCount = workout.getWorkoutLapCount();
            
            // Each lap gets the same summary block as the whole workout, wrapped in its own
            // segment element.
            for (int lapNum = 0 ; lapNum < workoutLapCount ; lapNum++) {
                final StdPeriod lap = workout.getLap(lapNum);
                
                xml.startTag("", "segment");
                exportSummaryData(lap, xml);
                xml.endTag("", "segment");
            }
            
            // Sample elements come after all segments. An IOException raised inside the sample
            // loop resurfaces here and reaches the catch below.
            exportPwxLaps(workout, xml, listener);
            
            xml.endTag("", "workout");
            xml.endTag("", "pwx");
            xml.endDocument();
            
            // Pushes any output the serializer still holds into the BufferedWriter before the
            // finally block closes it.
            xml.flush();

        } catch (IOException e) {
            Log.e(TAG, "exportSync IOException", e);
            e.printStackTrace();
            return false;

        } finally {
            // A failure while closing is only logged and does not change the return value.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e(TAG, "exportSync IOException (close)", e);
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Walks every sample, reports whole-percent progress to the listener, and writes one sample
     * element per active sample. The looper callback cannot throw a checked exception, so an
     * IOException is stored and rethrown once loop returns.
     */
    private static void exportPwxLaps(@NonNull StdWorkout workout, 
                                      @NonNull final XmlSerializer xml,
                                      @NonNull final Exporter.ExportListener listener) 
                                      throws IllegalArgumentException, IllegalStateException, IOException {
        
        final int sampleCount = workout.getSampleCount();
        
        // The atomics are used because the anonymous looper can only capture effectively final
        // locals, and they hold counters that change on every call.
        final AtomicInteger lastProgress = new AtomicInteger(0);
        final AtomicInteger activeIndex = new AtomicInteger(0);
        
        // Holds the first write failure so it can be rethrown after the loop.
        final AtomicReference<IOException> ioException = new AtomicReference<>(null); 

        workout.loop(new StdSample.Looper() {

            @Override
            public boolean onStdSample(int index, @NonNull StdSample sample) {
                
                // Example: index 37 of 200 samples gives 3700 / 200 = 18.5, which truncates to 18.
                final int progress = (int)(index * 100.0 / sampleCount);
                
                // getAndSet reports only when the percent changes, so a run of samples at 18
                // percent produces one callback. Because lastProgress starts at 0, the opening 0
                // percent is never reported.
                if (lastProgress.getAndSet(progress) != progress) {
                    listener.onExportProgress(progress, index, sampleCount);
                }
                
                // Progress is counted before this check, so inactive samples still advance the
                // percentage but produce no sample element.
                if (sample.isActive() == false) {
                    return true;
                }
                
                try {
                    xml.startTag("", "sample");

                    // The offset counts active samples only and starts at 1. Skipped inactive
                    // samples leave no gap in the numbering.
                    tag(xml, "timeoffset", activeIndex.incrementAndGet());

                    // HR is only exported if between 1 and 255 bpm inclusive
                    int hr = (int)(sample.getValue(CruxDataType.HEARTRATE, 0.0) * 60);
                    // A missing value defaults to 0.0, which gives 0 and is omitted. A stored
                    // value of 2.5 gives 150 and is written. The product is truncated, so 0.01
                    // gives 0 and is also omitted.
                    if (hr <= 255 && hr > 0) {
                        tag(xml, "hr", hr);
                    }
                    
                    {
                        Double speed = sample.getValue(CruxDataType.SPEED);
                        if (speed != null) {
                            tag(xml, "spd", speed);
                        }
                    }
                    
                    {
                        Double pwr = sample.getValue(CruxDataType.POWER_BIKE);
                        if (pwr != null) {
                            // intValue truncates, so 245.9 is written as 245.
                            tag(xml, "pwr", pwr.intValue());
                        }
                    }
                    
                    {
                        Double cad = sample.getValue(CruxDataType.CADENCE);
                        if (cad != null) {
                            // Scaled by 60 and then capped. For example, 1.5 becomes 90, while 5
                            // becomes 300 and is written as 255.0 through the double overload.
                            cad = cad * 60.0;
                            
                            // Cadence is capped at 255
                            cad = Math.min(cad, 255);
                            
                            tag(xml, "cad", cad);
                        }
                    }
                    
                    {
                        Double dist = sample.getValue(CruxDataType.DISTANCE);
                        if (dist != null) {
                            tag(xml, "dist", dist);
                        }
                    }

                    {
                        Double lat = sample.getValue(CruxDataType.LAT_GPS);
                        Double lon = sample.getValue(CruxDataType.LON_GPS);
                        
                        // Position and altitude are written only when both coordinates exist.
                        // Barometric elevation is preferred over GPS elevation, and both are
                        // truncated to whole numbers.
                        if (lat != null && lon != null) {
                            tag(xml, "lat", lat);
                            tag(xml, "lon", lon);
                            
                            Double altBaro = sample.getValue(CruxDataType.ELEVATION_BAROM);
                            Double altGPS = sample.getValue(CruxDataType.ELEVATION_GPS);
                            
                            if (altBaro != null) {
                                tag(xml, "alt", altBaro.intValue());
                            } else if (altGPS != null) {
                                tag(xml, "alt", altGPS.intValue());
                            } else {
                                // Always want an altitude tag even if zero
                                tag(xml, "alt", 0);
                            }
                        }
                    }
                    
                    Double gctMs =      sample.getValue(CruxDataType.MA_GCT_MS);
                    Double smoothness = sample.getValue(CruxDataType.MA_SMOOTHNESS);
                    Double vertOcsCm =  sample.getValue(CruxDataType.MA_VERT_OCS_CM);
                    
                    if (vertOcsCm != null) {
                        // Divided by 100, so 8.5 becomes 0.085.
                        tag(xml, "vertical_oscillation", vertOcsCm / 100.0);
                    }
                    
                    if (gctMs != null) {
                        // Divided by 1000, so 250 becomes 0.25.
                        tag(xml, "stance_time", gctMs / 1000.0);
                    }
                    
                    if (smoothness != null) {
                        tag(xml, "smoothness", smoothness);
                    }
                    
                    xml.endTag("", "sample");
                } catch (IOException e) {
                    Log.e(TAG, "onStdSample IOException", e);
                    e.printStackTrace();
                    // Returning false hands the failure back to the looper. The stored exception
                    // is what makes exportPwxLaps fail afterwards.
                    ioException.set(e);
                    return false;
                }
                
                return true;
            }
        });
        
        // This is read only after loop returns, so it holds whatever the callback stored.
        final IOException e = ioException.get();
        
        if (e != null) {
            throw e;
        }
    }

    /**
     * Writes one summarydata element for the given period. Each metric block is written only when
     * its average, or for distance its accumulated total, is greater than zero, so a period
     * without a sensor simply lacks that element.
     */
    private static void exportSummaryData(StdPeriod period, XmlSerializer xml) throws IllegalArgumentException, IllegalStateException, IOException {
        xml.startTag("", "summarydata");
        
        // The long 0L has no matching overload, so it widens to the double overload and is written
        // as 0.0.
        tag(xml, "beginning",       0L);

        // Milliseconds become seconds, so 3600500 ms is written as 3600.5.
        tag(xml, "duration",        period.getActiveDurationMs() / 1000.0);
        
        tag(xml, "durationstopped", "0");
        
        {
            // The average is truncated to an int after scaling by 60, so an average that scales to
            // below 1 counts as no HR data. Max and min keep their fractions.
            int avg = (int)(period.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG, 0) * 60);

            if (avg <= 0) {
                // No HR data
            } else {
                xml.startTag("", "hr");
                xml.attribute("", "max", fmt(period.getValue(CruxDataType.HEARTRATE, CruxAvgType.MAX, 0) * 60.0));
                xml.attribute("", "min", fmt(period.getValue(CruxDataType.HEARTRATE, CruxAvgType.MIN, 0) * 60.0));
                // The int average widens to double in fmt, so 150 is written as 150.0.
                xml.attribute("", "avg", fmt(avg));
                xml.endTag("", "hr");
            }
        }
        
        {
            double avg = period.getValue(CruxDataType.SPEED, CruxAvgType.AVG, 0);
            if (avg <= 0) {
                // No speed data
            } else {
                xml.startTag("", "spd");
                xml.attribute("", "max", fmt(period.getValue(CruxDataType.SPEED, CruxAvgType.MAX, 0)));
                xml.attribute("", "min", fmt(period.getValue(CruxDataType.SPEED, CruxAvgType.MIN, 0)));
                xml.attribute("", "avg", fmt(avg));
                xml.endTag("", "spd");
            }
        }

        {
            double avg = period.getValue(CruxDataType.POWER_BIKE, CruxAvgType.AVG, 0);
            if (avg <= 0) {
                // No power data
            } else {
                xml.startTag("", "pwr");
                xml.attribute("", "max", fmt(period.getValue(CruxDataType.POWER_BIKE, CruxAvgType.MAX, 0)));
                xml.attribute("", "min", fmt(period.getValue(CruxDataType.POWER_BIKE, CruxAvgType.MIN, 0)));
                xml.attribute("", "avg", fmt(avg));
                xml.endTag("", "pwr");
            }
        }

        {
            double avg = period.getValue(CruxDataType.CADENCE, CruxAvgType.AVG, 0) * 60.0;
            if (avg <= 0) {
                // No cadence data
            } else {
                xml.startTag("", "cad");
                xml.attribute("", "max", fmt(period.getValue(CruxDataType.CADENCE, CruxAvgType.MAX, 0) * 60.0));
                xml.attribute("", "min", fmt(period.getValue(CruxDataType.CADENCE, CruxAvgType.MIN, 0) * 60.0));
                xml.attribute("", "avg", fmt(avg));
                xml.endTag("", "cad");
            }
        }
        
        {
            // Distance uses the accumulated total and is written as element text, not as
            // max/min/avg attributes.
            double accum = period.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0);
            if (accum <= 0) {
                // No distance data
            } else {
                xml.startTag("", "dist");
                xml.text(fmt(accum));
                xml.endTag("", "dist");
            }
        }
        
        // Running metrics
        {
            double avg = period.getValue(CruxDataType.MA_VERT_OCS_CM, CruxAvgType.AVG, 0);
        
            if (avg > 0) {
                xml.startTag("", "vertical_oscillation");
                // Same unit scaling as the sample values: centimetres divided by 100 here, and
                // milliseconds divided by 1000 for stance time below.
                xml.attribute("", "max", fmt(period.getValue(CruxDataType.MA_VERT_OCS_CM, CruxAvgType.MAX, 0) / 100.0));
                xml.attribute("", "min", fmt(period.getValue(CruxDataType.MA_VERT_OCS_CM, CruxAvgType.MIN, 0) / 100.0));
                xml.attribute("", "avg", fmt(avg / 100.0));
                xml.endTag("", "vertical_oscillation");
            }
        }
        
        {
            double avg = period.getValue(CruxDataType.MA_GCT_MS, CruxAvgType.AVG, 0);
        
            if (avg > 0) {
                xml.startTag("", "stance_time");
                xml.attribute("", "max", fmt(period.getValue(CruxDataType.MA_GCT_MS, CruxAvgType.MAX, 0) / 1000.0));
                xml.attribute("", "min", fmt(period.getValue(CruxDataType.MA_GCT_MS, CruxAvgType.MIN, 0) / 1000.0));
                xml.attribute("", "avg", fmt(avg / 1000.0));
                xml.endTag("", "stance_time");
            }
        }
        
        {
            double avg = period.getValue(CruxDataType.MA_SMOOTHNESS, CruxAvgType.AVG, 0);
        
            if (avg > 0) {
                xml.startTag("", "smoothness");
                xml.attribute("", "max", fmt(period.getValue(CruxDataType.MA_SMOOTHNESS, CruxAvgType.MAX, 0)));
                xml.attribute("", "min", fmt(period.getValue(CruxDataType.MA_SMOOTHNESS, CruxAvgType.MIN, 0)));
                xml.attribute("", "avg", fmt(avg));
                xml.endTag("", "smoothness");
            }
        }

        xml.endTag("", "summarydata");
    }

    /**
     * Used for every double sample value. Through fmt, it writes 0.25 as 0.25 and 90 as 90.0.
     */
    private static void tag(@NonNull XmlSerializer xml, @NonNull String tag, double value) throws IllegalArgumentException, IllegalStateException, IOException {
        tag(xml, tag, fmt(value));
    }
    
    @NonNull
    private static String fmt(double value) {
        // Double.toString switches to exponent notation below 0.001 or from 10 million upward, so
        // 12000000 becomes 1.2E7.
        return Double.toString(value);
    }
    
    private static void tag(@NonNull XmlSerializer xml, @NonNull String tag, int value) throws IllegalArgumentException, IllegalStateException, IOException {
        // Integers are written without a decimal point, so 150 is written as 150.
        tag(xml, tag, ""+value);
    }

    /**
     * Writes a text-only element with an empty namespace. The other two overloads finish here.
     */
    private static void tag(@NonNull XmlSerializer xml, @NonNull String tag, @NonNull String value) throws IllegalArgumentException, IllegalStateException, IOException {
        xml.startTag("", tag);
        xml.text(value);
        xml.endTag("", tag);
    }
    
}
