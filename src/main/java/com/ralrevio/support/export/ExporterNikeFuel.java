/*
 * Turns a StdWorkout sampled at 1 Hz into a JSON array holding one activity object, and writes it
 * to a file as a single string. exportSync first reads the summary lap to decide which metric
 * columns exist, then walks the samples and appends one row of values for every tenth sample. Each
 * row's values follow the same column order. UniqueList records the column names in the order they
 * are first met, and those names become "metricTypes", so names and row positions line up.
 * Counters that only grow are tracked in a shared SampleTotals so each row can hold a per-interval
 * amount. exportAsync runs exportSync on an AsyncTask and passes progress and completion on to the
 * caller.
 */
package com.ralrevio.support.export;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxWorkoutType;
import com.ralrevio.support.stdworkout.StdWorkout;
import com.ralrevio.support.stdworkout.StdWorkoutLap;
import com.ralrevio.support.stdworkout.StdWorkoutSample;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExporterNikeFuel {

    private static final Logger2 log = new Logger2("ExporterNikeFuel");

    /**
     * Running values carried from one exported row to the next; they are fields of a final object
     * so the anonymous sample listener can update them. stepsTotal holds the stride count, not
     * steps.
     */
    private static class SampleTotals {

        double stepsTotal = 0;
        double caloriesTotal = 0;
        double fuelTotal = 0;
        double distanceTotal = 0;
    }

    /**
     * The inner listener forwards progress through publishProgress, so the caller's onProgress
     * runs in onProgressUpdate on the main thread. The caller's onComplete runs only from
     * onPostExecute, once doInBackground has returned, because the inner onComplete is empty.
     */
    @SuppressLint("StaticFieldLeak")
    public static void exportAsync(@NonNull final StdWorkout workoutData, @NonNull final File file,
                                   @NonNull final Exporter.Listener listener) {

        new AsyncTask<Void, Integer, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                exportSync(workoutData, file, new Exporter.Listener() {
                    @Override
                    public void onProgress(int pct, int samplenum, int sampletotal) {
                        publishProgress(pct, samplenum, sampletotal);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // publishProgress sends the three values as one varargs array, so it is checked
                // for length and nulls before unboxing.
                if ((values != null) && (values.length >= 3) && (values[0] != null) &&
                        (values[1] != null) && (values[2] != null)) {
                    listener.onProgress(values[0], values[1], values[2]);
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                listener.onComplete();
            }
        }.execute();
    }

    /**
     * Returns true once the JSON has been handed to FileHelper.writeLines, and false if building
     * the JSON throws JSONException. The 1 Hz precondition makes a sample index equal to elapsed
     * seconds, so every tenth index matches the 10-second intervalValue.
     */
    public static boolean exportSync(@NonNull final StdWorkout workoutData, @NonNull final File file,
                                     @NonNull final Exporter.Listener listener) {
        final String nikeFuelActivityType = CruxWorkoutType.getNikeFuelActivityType(
                workoutData.getWorkoutType());

        // This check sits outside the try, so the AssertionError reaches the caller instead of
        // turning into a false result.
        if (workoutData.getSampleRate() != 1) {
            throw new AssertionError("Nike can only export StdWorkout sampled at 1Hz 1000ms");
        }

        try {
            JSONObject obj = new JSONObject();
            obj.put("activityType", nikeFuelActivityType);
            obj.put("deviceName", "Wahoo Fitness");
            obj.put("deviceType", "PHONE");
            obj.put("startTime", workoutData.getStartTime()
                                            .format());
            // The zone is the device default at export time, not one stored with the workout.
            obj.put("timeZoneName", TimeZone.getDefault()
                                           .getID());

            JSONObject metrics = new JSONObject();
            obj.put("metrics", metrics);

            metrics.put("intervalUnit", "sec");
            // Must agree with the i % 10 test in the sample loop below.
            metrics.put("intervalValue", 10);

            final UniqueList metricNames = new UniqueList();
            final JSONArray data = new JSONArray();
            metrics.put("data", data);

            // Used to fill rows where a sample has no position; each call scans the samples again,
            // and the result is null when the workout lacks that data type.
            final Double firstLat = getFirstValue(workoutData, CruxDataType.LAT_GPS);
            final Double firstLon = getFirstValue(workoutData, CruxDataType.LON_GPS);

            final int sampleCount = workoutData.getSampleCount();
            final StdWorkoutLap summary = workoutData.getSummaryLap();

            // Each flag is fixed for the whole export, so every row gets the same set of columns.
            // A type that is missing from the summary lap gets no column even if some samples
            // carry it.
            final boolean hasSpeed = summary.getValue(CruxDataType.SPEED, CruxAvgType.LAST) != null;
            final boolean hasLatGps = summary.getValue(CruxDataType.LAT_GPS, CruxAvgType.LAST) !=
                    null;
            final boolean hasHr = summary.getValue(CruxDataType.HEARTRATE, CruxAvgType.LAST) != null;
            final boolean hasBikePwr = summary.getValue(CruxDataType.POWER_BIKE, CruxAvgType.LAST) !=
                    null;
            final boolean hasDistance = summary.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM) !=
                    null;
            final boolean hasRunStrides = summary.getValue(CruxDataType.RUN_STRIDES,
                                                           CruxAvgType.ACCUM) != null;
            final boolean hasCalories = summary.getValue(CruxDataType.CALORIES, CruxAvgType.ACCUM) !=
                    null;
            final boolean hasGrade = summary.getValue(CruxDataType.GRADE, CruxAvgType.LAST) != null;
            final boolean hasNikeFuel = summary.getValue(CruxDataType.NIKE_FUEL,
                                                         CruxAvgType.ACCUM) != null;

            log.d("exportSync hasSpeed", hasSpeed);
            log.d("exportSync hasLatGps", hasLatGps);
            log.d("exportSync hasHr", hasHr);
            log.d("exportSync hasBikePwr", hasBikePwr);
            log.d("exportSync hasDistance", hasDistance);
            log.d("exportSync hasRunStrides", hasRunStrides);
            log.d("exportSync hasCalories", hasCalories);
            log.d("exportSync hasGrade", hasGrade);
            log.d("exportSync hasNikeFuel", hasNikeFuel);

            final SampleTotals totals = new SampleTotals();
            // Holds the last reported percent so onProgress fires only when the whole-number
            // percent changes; at i = 0 the percent is 0, equal to the start value, so nothing is
            // reported.
            final AtomicInteger lastPercent = new AtomicInteger(0);

            // Add samples at 10 second intervals
            workoutData.iterateSamples(new StdWorkoutSample.Listener() {
                @Override
                public boolean onSample(int i, @NonNull StdWorkoutSample sample) {
                    // With 1 Hz data, indices 0, 10, 20 and so on are exactly 10 seconds apart.
                    if ((i % 10) != 0) {
                        return true; // next sample
                    }

                    // For example, i = 250 of sampleCount 1000 gives 25.
                    int pct = (int) (i * 100.0 / sampleCount);
                    if (lastPercent.getAndSet(pct) != pct) {
                        listener.onProgress(pct, i, sampleCount);
                    }

                    // Progress has already been counted for an invalid sample, but it adds no row
                    // to data.
                    if (!sample.isValid()) {
                        return true; // next sample
                    }

                    // The row is added to data while still empty; the array holds a reference to
                    // it, so the values put below still show up in the output.
                    JSONArray sampleData = new JSONArray();
                    data.put(sampleData);

                    // The blocks below run in the same fixed order for every row, which keeps each
                    // value under the name added at the same position in metricNames.
                    if (hasLatGps) {
                        metricNames.addUnique("elevation");
                        metricNames.addUnique("gpssignalstrength");
                        metricNames.addUnique("latitude");
                        metricNames.addUnique("longitude");

                        {
                            Double elevation = sample.getValue(CruxDataType.ELEVATION_GPS);
                            // Elevation is cut to a whole number, and a missing value becomes 0.
                            sampleData.put(elevation != null ? elevation.intValue() : 0);
                        }

                        sampleData.put(100); // TODO GPS signal strength

                        {
                            // A missing latitude repeats the first latitude found in the workout,
                            // so the row still has a value in this column.
                            Double lat = sample.getValue(CruxDataType.LAT_GPS);
                            if (lat != null) {
                                sampleData.put(lat);
                            } else {
                                sampleData.put(firstLat);
                            }
                        }

                        {
                            Double lon = sample.getValue(CruxDataType.LON_GPS);
                            if (lon != null) {
                                sampleData.put(lon);
                            } else {
                                sampleData.put(firstLon);
                            }
                        }
                    }

                    if (hasHr) {
                        metricNames.addUnique("heartrate");
                        // A missing heart rate reads as 0; otherwise the value is multiplied by 60
                        // and truncated, so 2.5 becomes 150.
                        sampleData.put((int) (sample.getValue(CruxDataType.HEARTRATE, 0) * 60));
                    }

                    if (hasBikePwr) {
                        metricNames.addUnique("watts");
                        Double powerBike = sample.getValue(CruxDataType.POWER_BIKE);
                        sampleData.put(powerBike != null ? powerBike.intValue() : 0);
                    }

                    // distanceTotal keeps the largest distance seen so far, so a missing or
                    // smaller reading repeats the previous value. It is written in kilometers:
                    // 1523 m becomes 1.523.
                    if (hasDistance) {
                        metricNames.addUnique("distance");
                        Double distance = sample.getValue(CruxDataType.DISTANCE);
                        if ((distance != null) && (distance > totals.distanceTotal)) {
                            totals.distanceTotal = distance;
                        }

                        try {
                            double distanceKm = totals.distanceTotal / 1000; // Meters to kilometers
                            sampleData.put(distanceKm);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (hasSpeed) {
                        metricNames.addUnique("speed");
                        Double speed = sample.getValue(CruxDataType.SPEED);

                        try {
                            sampleData.put(speed != null ? speed : 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only strides added since the last written row count, and each stride is
                    // doubled into steps. For example, totals of 100 then 130 write 60. A missing
                    // or non-increasing value writes 0 and leaves the total alone.
                    if (hasRunStrides) {
                        metricNames.addUnique("steps");
                        Double stepsLast = sample.getValue(CruxDataType.RUN_STRIDES);

                        if ((stepsLast != null) && (stepsLast > totals.stepsTotal)) {
                            double steps = stepsLast - totals.stepsTotal;
                            totals.stepsTotal = stepsLast;
                            sampleData.put((int) Math.round(steps * 2)); // Strides to steps
                        } else {
                            sampleData.put(0);
                        }
                    }

                    if (hasGrade) {
                        metricNames.addUnique("grade");
                        Double grade = sample.getValue(CruxDataType.GRADE);

                        try {
                            // The grade is divided by 90, so 4.5 is written as 0.05; a missing
                            // grade writes 0.
                            sampleData.put(grade != null ? grade / 90 : 0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    if (hasCalories) {
                        metricNames.addUnique("Calories");

                        // Calories are accumulated - need only send as set of 10 second intervals.
                        Double calories = sample.getValue(CruxDataType.CALORIES);
                        // A missing or non-increasing value writes 0 without changing the total.
                        // For example, totals of 12.4 then 15.0 write 3 (15 minus 12, the rounded
                        // totals).
                        if (calories != null && calories > totals.caloriesTotal) {
                            long caloriesLatest = Math.round(calories) -
                                    Math.round(totals.caloriesTotal);
                            totals.caloriesTotal = calories;
                            sampleData.put((int) caloriesLatest);
                        } else {
                            sampleData.put(0);
                        }
                    }

                    if (hasNikeFuel) {
                        metricNames.addUnique("fuel");

                        // NikeFuel is accumulated - need only send as set of 10 second
                        // intervals.
                        Double fuel = sample.getValue(CruxDataType.NIKE_FUEL);
                        // Same pattern as calories. Because each delta is taken between rounded
                        // totals, the written values add up to the rounded final total: 7.6, then
                        // 9.2, then 12.5 write 8, 1, 4, which sums to 13.
                        if (fuel != null && fuel > totals.fuelTotal) {
                            long fuelLatest = Math.round(fuel) - Math.round(totals.fuelTotal);
                            totals.fuelTotal = fuel;
                            sampleData.put((int) fuelLatest);
                        } else {
                            sampleData.put(0);
                        }
                    }

                    return true; // next sample
                }
            });

            // Names are added only while rows are being built, so this list is empty when no valid
            // sample fell on a tenth index.
            final JSONArray types = new JSONArray();

            for (Object metricName : metricNames) {
                types.put(metricName);
            }

            metrics.put("metricTypes", types);

            // The activity object is wrapped in a one-element JSON array before it is written.
            final JSONArray array = new JSONArray();
            array.put(obj);

            final String json = array.toString();

            final List<String> strings = new ArrayList<String>();
            strings.add(json);

            FileHelper.writeLines(file, strings);
            return true;
        } catch (JSONException e) {
            log.e("exportSync JSONException", e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null if the workout reports no such data type. Otherwise the listener returns false
     * at the first sample with a value, which stops the scan. An AssertionError is thrown when the
     * type is reported but no sample carries a value.
     */
    @Nullable
    private static Double getFirstValue(@NonNull StdWorkout workoutData, @NonNull final CruxDataType dataType) {
        if (!workoutData.hasDataType(dataType)) {
            return null;
        }

        final AtomicReference<Double> holder = new AtomicReference<>(null);

        workoutData.iterateSamples(new StdWorkoutSample.Listener() {
            @Override
            public boolean onSample(int i, @NonNull StdWorkoutSample sample) {
                Double value = sample.getValue(dataType);

                if (value != null) {
                    holder.set(value);
                    return false;
                }

                return true;
            }
        });

        Double value = holder.get();
        if (value == null) {
            throw new AssertionError(
                    "StdWorkout contains " + dataType + " but sample with " + dataType +
                            "not found");
        }

        return value;
    }

    /**
     * A list of unique strings
     */
    private static class UniqueList extends ArrayList {

        static final long serialVersionUID = 1L;

        @Override
        public boolean add(@NonNull Object object) {
            return addUnique((String) object);
        }

        public boolean addUnique(@NonNull String string) {
            if (!contains(string)) {
                return super.add(string);
            } else {
                return false;
            }
        }
    }

}
