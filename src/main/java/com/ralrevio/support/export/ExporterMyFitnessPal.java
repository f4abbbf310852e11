/*
 * Turns a workout's whole-period summary into a JSON cardio exercise entry and writes it to a
 * file. exportSync reads speed, calories, distance, duration and heart rate from the workout's
 * StdPeriod and adds optional fields only when they have a value. It then logs the entry with the
 * access token masked and writes the JSON text. exportAsync runs it in an AsyncTask and reports
 * the Boolean result through Exporter.notifyExportResult.
 */
package com.ralrevio.support.export;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.datatypes.Speed;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutTypeUtilsV2;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.stdworkout.StdWorkout;

import java.io.File;
import java.util.Iterator;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ExporterMyFitnessPal {

    private static final String TAG = "ExporterMyFitnessPal";

    /**
     * No progress is ever published, so the listener only receives onExportComplete, or
     * onExportFailed when the file was not written.
     */
    public static void exportAsync(final StdWorkout stdWorkout,
                                   final File jsonFile,
                                   final String accessToken,
                                   final Exporter.ExportListener listener) {
        new AsyncTask<Void, Integer, Boolean>(TAG, "exportAsync") {
            @Override
            protected Boolean onBackground(Void[] params) {
                return exportSync(stdWorkout, jsonFile, accessToken);
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                listener.onExportProgress(values[0], values[1], values[2]);
            }

            @Override
            protected void onComplete(Boolean result, boolean cancelled) {
                Exporter.notifyExportResult(listener, result);
            }
        }.start();
    }

    public static boolean exportSync(StdWorkout w, File f, String accessToken) {
        // The average speed may be null; it only feeds the choice of activity type.
        Double speed = w.getWorkout().getValue(CruxDataType.SPEED, CruxAvgType.AVG);
        String mfpActivityType = CruxWorkoutTypeUtilsV2.getMfpActivityType(speed, w.getCruxWorkoutType());
        StdPeriod wo = w.getWorkout();
        try {
            JSONObject j = new JSONObject();
            j.put("units", "Metric");
            j.put("action", "log_cardio_exercise");
            j.put("access_token", accessToken);
            j.put("exercise_id", mfpActivityType);
            // Active duration in milliseconds, stored as a float.
            j.put("duration", (float) wo.getActiveDurationMs());
            // Calories are truncated to a whole number, e.g. 512.9 becomes 512.
            j.put("energy_expended", (int) wo.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM, 1));
            TimeZone tz = TimeZone.getTimeZone("GMT");
            // The start time is formatted in GMT and carries no zone marker.
            j.put("start_time", w.getStartTime().format("yyyy-MM-dd HH:mm:ss", tz));
            float distanceM = (float) wo.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0);
            // Distance and maximum speed are added only when positive; max speed goes from metres
            // per second to km/h, e.g. 10 becomes 36.
            if (distanceM > 0)
                j.put("distance", distanceM);
            double maxSpeed = wo.getValue(CruxDataType.SPEED, CruxAvgType.MAX, 0);
            if (maxSpeed > 0)
                j.put("max_speed", (float) Speed.mps_to_kph(maxSpeed));

            Double avg_hr = wo.getValue(CruxDataType.HEARTRATE, CruxAvgType.AVG);
            if (avg_hr != null) {
                // Heart rates are multiplied by 60 and truncated, e.g. 2.51 becomes 150; an absent
                // value leaves its key out.
                j.put("avg_heart_rate", (int) (avg_hr * 60));
            }
            Double max_hr = wo.getValue(CruxDataType.HEARTRATE, CruxAvgType.MAX);
            if (max_hr != null) {
                j.put("max_heart_rate", (int) (max_hr * 60));
            }
            // The %...% tokens are stored as literal text; nothing here fills them in.
            j.put("status_update_message", "%QUANTITY% min %DESCRIPTION% with Wahoo Fitness, I burned %CALORIES% calories");
            Log.d(TAG, "======");
            // A JSONException on one key is printed and the remaining keys are still logged.
            Iterator itr = j.keys();
            while (itr.hasNext()) {
                String k = String.valueOf(itr.next());
                try {
                    // Never write the access token to the log
                    String v = "access_token".equals(k) ? "***" : j.get(k).toString();
                    Log.d(TAG, "export", k, v);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            Log.d(TAG, "======");


            // The whole JSON object is written as one string; a failed write is logged with its
            // result and gives false.
            FileHelper.Result r = FileHelper.writeString(f, j.toString());
            if (r.success()) {
                Log.d(TAG, "export write OK");
                return true;
            } else {
                Log.e(TAG, "export write FAILED", r);
                return false;
            }
        } catch (JSONException e) {
            Log.e(TAG, "export JSONException", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }
}
