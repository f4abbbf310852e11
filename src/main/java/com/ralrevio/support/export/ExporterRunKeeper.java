/*
 * Builds a JSON document for one workout and writes it to a file. The document holds a start time,
 * duration, totals and type, plus per-sample path, distance and heart_rate arrays. exportSync
 * builds the three arrays, each in its own pass over the samples through workout.loop, then adds
 * summary values from the workout period and writes the whole object at once. exportAsync runs
 * exportSync as a background task and passes progress and the boolean result to a listener. Each
 * pass reports progress on its own, so a listener sees the percentage climb three times, and
 * DATE_FORMAT is static state shared by every export and guarded by a lock on itself.
 */
package com.ralrevio.support.export;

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
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExporterRunKeeper {
    
    private static final String TAG = "ExporterRunKeeper";
    
    /**
     * Shared by every export, so access is synchronized in exportSync. Locale.US keeps day and
     * month names in English whatever the device locale is. "HH" prints hours 0-23, so midnight
     * shows as 00.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss", Locale.US);
    
    /**
     * Runs exportSync on an AsyncTask. The listener gets progress updates and then
     * onExportComplete, or onExportFailed when the file was not written.
     */
    public static void exportAsync(StdWorkout workout, File file, final Exporter.ExportListener listener) {
        // Progress values travel as three Integers in a fixed order (percentage, sample number,
        // sample count), which onProgressUpdate reads back by index.
        new AsyncTask<Void, Integer, Boolean>(TAG, "exportAsync") {

            @Override
            protected Boolean onBackground(Void[] args) {
                // The boolean result tells onComplete whether the file was written.
                return exportSync(workout, file, new Exporter.ExportListener() {
                    
                    @Override
                    public void onExportProgress(int progress, int sampleNum, int sampleCount) {
                        // The argument order here must match the indexes 0, 1 and 2 read in
                        // onProgressUpdate.
                        publishProgress(progress, sampleNum, sampleCount);
                    }
                    
                    @Override
                    public void onExportComplete() {
                        // Handle below
                    }
                });
            }
            
            @Override
            protected void onProgressUpdate(Integer... progress) {
                listener.onExportProgress(
                        progress[0].intValue(), 
                        progress[1].intValue(),
                        progress[2].intValue());
            }
            
            @Override
            protected void onComplete(Boolean result, boolean cancelled) {
                // The cancelled flag is not passed on, so the listener learns only the boolean
                // that onBackground returned.
                Exporter.notifyExportResult(listener, result);
            }
            
        }.start(new Void[0]);
    }
    
    /**
     * Returns true only when the JSON was written and flushed to the file, and false after an
     * IOException or JSONException. The listener is used only for progress from the three sample
     * passes; this method never calls onExportComplete.
     */
    public static boolean exportSync(StdWorkout workout, File file, Exporter.ExportListener listener) {
        String activityType = CruxWorkoutTypeUtilsV2.getRunKeeperActivityType(workout.getCruxWorkoutType());
        
        Log.d(TAG, "export", workout, file);
        
        final StdPeriod workoutPeriod = workout.getWorkout();
        
        try {
            final JSONObject json = new JSONObject();

            // The passes run in this order, and each is a full loop over the samples; a
            // JSONException from any of them skips the rest and returns false before the file is
            // opened.
            final JSONArray jsonPath      = getWorkoutPathJSON(workout, listener);
            final JSONArray jsonDistance  = getWorkoutDistanceJSON(workout, listener);
            final JSONArray jsonHeartrate = getWorkoutHeartrateJSON(workout, listener);
            
            // Milliseconds become whole seconds by truncation, so 125900 ms gives 125.
            int duration = (int) (workoutPeriod.getTotalDurationMs() / 1000);
            
            final String startTime;
            // Concurrent exports share one SimpleDateFormat, which keeps mutable state while
            // formatting, so formatting holds the lock on DATE_FORMAT.
            synchronized (DATE_FORMAT) {
                startTime = workout.getStartTime().format(DATE_FORMAT);
            }
            
            json.put("start_time", startTime);
            json.put("duration", duration);
            
            // Calories are rounded to an integer and left out when the result is 0, so 0.4 is
            // dropped and 0.5 is written as 1.
            int calories = (int) Math.round(workoutPeriod.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM, 0.0));
            if (calories > 0) {
                json.put("total_calories", calories);
            }

            // Distance stays an unrounded double in the workout's own unit and is left out when it
            // is zero or negative.
            double distance = workoutPeriod.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0.0);
            if (distance > 0) {
                json.put("total_distance", distance);    
            }

            json.put("type", activityType);
            
            // An empty array is left out of the document rather than written as [].
            if (jsonPath.length() > 0) {
                json.put("path", jsonPath);
            }

            if (jsonDistance.length() > 0) {
                json.put("distance", jsonDistance);
            }

            if (jsonHeartrate.length() > 0) {
                json.put("heart_rate", jsonHeartrate);
            }

            double hrAvg = workoutPeriod.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG, 0.0);
            // The stored average is scaled by 60, as in the per-sample heart-rate pass, so 2.0
            // becomes 120, and a missing value (0.0) leaves the field out.
            int averageHeartRate = (int) Math.round(hrAvg * 60.0);

            if (averageHeartRate > 0) {
                json.put("average_heart_rate", averageHeartRate);
            }
            
            BufferedWriter bufferedWriter = null;

            try {
                boolean success = true;

                // FileWriter replaces any existing content of the file.
                final FileWriter fileWriter = new FileWriter(file.getAbsoluteFile());
                bufferedWriter = new BufferedWriter(fileWriter);

                // Serialise JSON object to File
                bufferedWriter.write(json.toString());
                // Flushed here, so a failed write of the last buffered part is caught below.
                bufferedWriter.flush();
                
                // The finally block still runs and closes the writer before this value reaches the
                // caller.
                return success;
            } catch (IOException e) {
                Log.e(TAG, "export IOException", e.getMessage());
                e.printStackTrace();
            } finally {
                // Clean up and close buffered writer
                try {
                    // The JSON was flushed above, so a failure here is only logged.
                    if (bufferedWriter != null)bufferedWriter.close();
                } catch (IOException e) {
                    Log.e(TAG, "export IOException (close out)", e.getMessage());
                    e.printStackTrace();
                }
            }
            
            // Reached only when writing or flushing threw an IOException.
            return false;
        } catch (JSONException e) {
            Log.e(TAG, "export JSONException", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
    
    //-----------------------------------------------------------------------------------------
    // "distance" : [
    //                  {
    //                      "timestamp" : 1,
    //                      "distance" : 0.10
    //                  },
    //                  {
    //                      "timestamp" : 2,
    //                      "distance" : 0.25
    //                  }
    //               ]
    //-----------------------------------------------------------------------------------------
    private static JSONArray getWorkoutDistanceJSON(StdWorkout workout, final Exporter.ExportListener listener) throws JSONException {
        // Holds one entry per sample that has a distance, in sample order.
        final JSONArray jsonArray = new JSONArray();
        
        final int sampleCount = workout.getSampleCount();
        
        // Starts at 0, so a percentage of 0 is never reported; the first call comes when the
        // percentage first reaches 1 or more.
        final AtomicInteger percent = new AtomicInteger(0);
        // The looper callback cannot throw the checked JSONException, so it stores the exception
        // here and returns false, and the exception is rethrown once loop returns.
        final AtomicReference<JSONException> jsonExceptionRef = new AtomicReference<JSONException>(null);
        
        workout.loop(new StdSample.Looper() {
            
            @Override
            public boolean onStdSample(int sampleNum, StdSample sample) {
                // Integer truncation means a report only when the whole percentage changes: with
                // 250 samples, sample 3 gives 1 and is reported, sample 4 also gives 1 and is not.
                int percentage = (int) (sampleNum * 100.0 / sampleCount);
                if (percent.getAndSet(percentage) != percentage) {
                    listener.onExportProgress(percentage, sampleNum, sampleCount);
                }

                // Samples with no distance add no entry, so timestamps in the array can skip
                // numbers.
                Double distance = sample.getValue(CruxDataType.DISTANCE);
                
                if (distance != null) {
                    JSONObject jsonObject = new JSONObject();
                    
                    try {
                        // The timestamp is the one-based sample position, not a clock reading, so
                        // sample 0 is written as 1.
                        jsonObject.put("timestamp", sampleNum + 1);
                        jsonObject.put("distance", distance);
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        Log.e(TAG, "onStdSample JSONException", e);
                        e.printStackTrace();
                        
                        jsonExceptionRef.set(e);
                        return false;
                    }
                }
                return true;
            }
        });
        
        JSONException e = jsonExceptionRef.get();
        if (e != null) {
            throw e;
        } else {
            return jsonArray;
        }
    }

    //-----------------------------------------------------------------------------------------
    // "heart_rate" : [
    //                     {
    //                         "timestamp" : 1,
    //                         "heart_rate" : 113
    //                     },
    //                     {
    //                         "timestamp" : 2,
    //                         "heart_rate" : 131
    //                     }
    //                 ]
    //-----------------------------------------------------------------------------------------
    private static JSONArray getWorkoutHeartrateJSON(StdWorkout workout, final Exporter.ExportListener listener) throws JSONException {
        // Holds one entry per active sample with a positive heart rate.
        final JSONArray jsonArray = new JSONArray();
        
        final int sampleCount = workout.getSampleCount();
        final AtomicInteger percent = new AtomicInteger(0);
        final AtomicReference<JSONException> jsonExceptionRef = new AtomicReference<JSONException>(null);

        workout.loop(new StdSample.Looper() {

            @Override
            public boolean onStdSample(int sampleNum, StdSample sample) {
                int percentage = (int) (sampleNum * 100.0 / sampleCount);
                if (percent.getAndSet(percentage) != percentage) {
                    listener.onExportProgress(percentage, sampleNum, sampleCount);
                }
                
                // A missing heart rate defaults to 0.0, so missing and zero values both fail the
                // check below, and inactive samples are skipped even with a reading.
                double heartRate = sample.getValue(CruxDataType.HEARTRATE, 0.0) * 60.0;
                if (heartRate > 0 && sample.isActive()) {
                    JSONObject jsonObject = new JSONObject();
                    
                    try {
                        jsonObject.put("timestamp", sampleNum + 1);
                        
                        // Rounded to whole beats per minute: 2.01 scaled by 60 is 120.6 and is
                        // written as 121.
                        long bpm = Math.round(heartRate);
                        jsonObject.put("heart_rate", bpm);
                        
                        jsonArray.put(jsonObject);
                    } catch (JSONException e) {
                        Log.e(TAG, "onStdSample JSONException", e);
                        e.printStackTrace();
                        jsonExceptionRef.set(e);
                        return false;
                    }
                }
                
                return true;
            }
        });

        JSONException e = jsonExceptionRef.get();
        if (e != null) {
            throw e;
        } else {
            return jsonArray;
        }
    }

    //-----------------------------------------------------------------------------------------
    // "path" : [
    //             {
    //                 "timestamp" : 1,
    //                 "latitude" : 51.52171266880758,
    //                 "longitude" : -0.07156201787102222,
    //                 "altitude" : 0,
    //                 "type" : "start"
    //             }, 
    //             {
    //                 "timestamp" : 2,
    //                 "latitude" : 51.52180541305244,
    //                 "longitude" : -0.07141485065221787,
    //                 "altitude" : 0,
    //                 "type" : "gps"
    //             } 
    //          ]
    //-----------------------------------------------------------------------------------------
    private static JSONArray getWorkoutPathJSON(StdWorkout workout, final Exporter.ExportListener listener) throws JSONException {      
        // Holds one point per sample that has both latitude and longitude, each tagged with a
        // type.
        final JSONArray jsonArray = new JSONArray();
        
        final int sampleCount = workout.getSampleCount();
        
        // Stays true until the first sample with coordinates, so "start" marks the first fix,
        // which need not be sample 0.
        final AtomicBoolean start   = new AtomicBoolean(true);
        // Set by an inactive point and cleared by the next active one, so a run of inactive points
        // is followed by a single "resume".
        final AtomicBoolean pause   = new AtomicBoolean(false);
        final AtomicInteger percent = new AtomicInteger(0);
        final AtomicReference<JSONException> jsonExceptionRef = new AtomicReference<JSONException>(null);
        
        workout.loop(new StdSample.Looper() {

            @Override
            public boolean onStdSample(int sampleNum, StdSample sample) {
                int percentage = (int) (sampleNum * 100.0 / sampleCount);
                if (percent.getAndSet(percentage) != percentage) {
                    listener.onExportProgress(percentage, sampleNum, sampleCount);
                }
                
                Double lat = sample.getValue(CruxDataType.LAT_GPS);
                Double lon = sample.getValue(CruxDataType.LON_GPS);
                
                // Samples without a full fix are skipped before any state changes, so they never
                // take the start, pause or resume role.
                if ((lat == null) || (lon == null)) {
                    return true;
                }
                
                Double alt = sample.getValue(CruxDataType.ELEVATION_GPS);
                
                // A missing elevation is written as 0.0 rather than leaving the field out.
                if (alt == null) {
                    alt = 0.0;
                }
                
                final String type;
                
                // Checks run in priority order: a single point is "start", not "end", and the last
                // sample is "end" even when inactive, without setting pause. If the last sample
                // has no fix, no "end" point is written.
                if (start.get()) {
                    start.set(false);
                    type = "start";
                } else if (sampleNum == (sampleCount - 1)) {
                    type = "end";
                } else if (!sample.isActive()) {
                    pause.set(true);
                    type = "pause";
                } else if (pause.get()) {
                    pause.set(false);
                    type = "resume";
                } else {
                    type = "gps";
                }
                
                JSONObject jsonObject = new JSONObject();
                try {
                    // Timestamps use the same one-based sample position as the distance and
                    // heart-rate arrays, so entries for one sample line up across them.
                    jsonObject.put("timestamp", sampleNum + 1);
                    jsonObject.put("latitude", lat);
                    jsonObject.put("longitude", lon);
                    jsonObject.put("altitude", alt);
                    jsonObject.put("type", type);
                    jsonArray.put(jsonObject);
                    return true;
                } catch (JSONException e) {
                    Log.e(TAG, "getWorkoutPathJSON JSONException", e);
                    e.printStackTrace();
                    
                    jsonExceptionRef.set(e);
                    return false;
                }
            }
        });

        JSONException e = jsonExceptionRef.get();
        if (e != null) {
            throw e;
        } else {
            return jsonArray;
        }
    }
    
}
