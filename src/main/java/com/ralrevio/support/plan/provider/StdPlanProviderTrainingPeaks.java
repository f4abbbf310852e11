/*
 * Fetches the coming week's TrainingPeaks workouts and converts each suitable one into a plan file
 * for import. sync checks the worker thread, authorization and network, refreshes the access
 * token, and requests the workout list with TPeaksRequest, which adds the client's bearer token to
 * each request. A workout is kept only if it offers a JSON file, has an Id and is a bike, mtb, run
 * or swim workout. For each one kept, the workout is saved as a summary file, its JSON workout
 * file is downloaded, and CruxPlanConverterTrainingPeaks builds the plan file. Converted plans go
 * to checkImportPlans, after which the temporary folder is removed.
 */
package com.ralrevio.support.plan.provider;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.PairNonNull;
import com.ralrevio.crux.plan.CruxPlanConverterTrainingPeaks;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.TrainingPeaksClient2;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class StdPlanProviderTrainingPeaks extends StdPlanProvider {

    private static final String TAG = "StdPlanProviderTrainingPeaks";

    /**
     * Holds the TrainingPeaks authorization: every TPeaksRequest reads its access token, and every
     * request result is handed back to it for auth error checks.
     */
    private final TrainingPeaksClient2 mTrainingPeaksClient2;

    public StdPlanProviderTrainingPeaks(Context context) {
        super(context, 1);
        mTrainingPeaksClient2 = new TrainingPeaksClient2(context);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.TRAINING_PEAKS;
    }

    @Override
    public boolean isAuthenticated() {
        return mTrainingPeaksClient2.isAuthorized();
    }

    /**
     * Request used for the list call and the per-workout file calls; its only addition is the
     * Authorization header.
     */
    private class TPeaksRequest extends NetRequest {

        public TPeaksRequest(int method, String url, int options) {
            super(method, url, options, TAG);
        }

        @Override
        protected Map<String, String> getRequestProperties() {
            Map<String, String> requestProperties = new HashMap<>();
            // The token is fetched from the client each time headers are built, so the refresh
            // done in sync is picked up.
            String clientId = mTrainingPeaksClient2.getAccessToken();
            requestProperties.put("Authorization", "Bearer " + clientId);
            return requestProperties;
        }
    }

    //**********************************************************************************************
    // StdPlanProvider
    //**********************************************************************************************

    @Override
    public boolean sync(Context context) {
        // Returns false only for a failed precondition, list request or list parsing; after that
        // it returns true even if no workout converts.
        final long t0 = TimePeriod.upTimeMs();

        ThreadChecker.assertWorker();

        if (!isAuthenticated()) {
            Log.v(TAG, "sync not authenticated");
            return false;
        } else if (!NetworkChecker.isNetworkAvailable(getContext())) {
            Log.v(TAG, "sync no network");
            return false;
        }

        final File tmpFolder = StdFileManager.get().getTmpFolder(TAG);
        final int providerTypeCode = getProviderTypeCode();

        Log.v(TAG, ">> TrainingPeaksClient refreshAccessTokenSync in sync");
        // Unlike the checks above, a failed refresh is only logged, and the list request is still
        // sent.
        boolean success = mTrainingPeaksClient2.refreshAccessTokenSync();
        Log.ve(TAG, success, "<< TrainingPeaksClient refreshAccessTokenSync in sync", ToString.ok(success));

        // Asks for seven days starting at the previous midnight, with descriptions included; the
        // response body is a JSON array rather than an object.
        String date = TimeInstant.prevMidnight().format("yyyy-MM-dd");
        String workoutListUrl = TrainingPeaksClient2.getHostApi() + "/v2/workouts/wod/" + date + "?numberOfDays=7&includeDescription=true"; // returns array

        Log.v(TAG, ">> TPeaksRequest sync in sync", ToString.url(workoutListUrl));
        TPeaksRequest jsonRequest = new TPeaksRequest(3, workoutListUrl, 0);
        NetResult result = jsonRequest.executeSync();
        // Every result goes to the client so it can register an authorization error, whether the
        // request succeeded or not.
        mTrainingPeaksClient2.checkRegisterAuthError(result);

        success = result.success();
        Log.ve(TAG, success, "<< TPeaksRequest sync in sync", result);

        if (!success) {
            return false;
        }

        JSONArray json = result.getJSONArray();
        if (json == null) {
            Log.e(TAG, "sync no JSONArray");
            return false;
        }

        final int length = json.length();
        Log.v(TAG, "sync fetching", length, "plans");

        final Array<PairNonNull<KCloudPlan.KPlanId, File>> planIdsAndFiles = new Array<>();

        for (int i = 0; i < length; i++) {
            // Every failure inside the loop only skips the current workout with continue, so the
            // rest are still processed.
            final JsonObject workout = JsonHelper.getJsonObject(json, i);

            if (workout == null) {
                Log.e(TAG, "sync json at", i);
                continue;
            }

            // Only workouts that list a json file format are kept, which matches the format=json
            // download below.
            if (!hasJsonWorkoutFileFormat(workout)) {
                Log.e(TAG, "sync no json workout file available for summary", i);
                continue;
            }

            Long id = workout.getLong("Id");
            if (id == null) {
                Log.e(TAG, "sync no id in", i);
                continue;
            }

            // A missing WorkoutType counts as Bike, so such workouts pass the filter; all
            // comparisons ignore case.
            String workoutType = workout.getString("WorkoutType", "Bike");

            if (workoutType.equalsIgnoreCase("bike") || workoutType.equalsIgnoreCase("mtb") ||
                    workoutType.equalsIgnoreCase("run") || workoutType.equalsIgnoreCase("swim")) {
                // all good
            } else {
                Log.w(TAG, "sync filtering on unsupported workout type", workoutType);
                continue;
            }

            // For Id 987 the files are 987.summary.json and 987.json, and the plan file is
            // 987.plan prefixed with the provider type code.
            final File summaryFile = new File(tmpFolder, id + ".summary.json");
            final File detailsFile = new File(tmpFolder, id + ".json");
            final File planFile = new File(tmpFolder, providerTypeCode + id.toString() + ".plan");

            // A stale summary is removed before writing; if removal fails, the workout is skipped.
            if (summaryFile.isFile() && !summaryFile.delete()) {
                Log.e(TAG, "sync delete FAILED", summaryFile);
                continue;
            }

            if (!JsonHelper.writeToFile(workout.getRaw(), summaryFile)) {
                Log.e(TAG, "sync writeToFile FAILED", summaryFile);
                continue;
            }

            String workoutUrl = TrainingPeaksClient2.getHostApi() + "/v2/workouts/wod/file/" + id + "/" + "?format=json";

            Log.v(TAG, ">> TPeaksRequest sync in sync", ToString.url(workoutUrl));
            // The output overrides store the body in detailsFile, going through a temporary
            // id.download.json file.
            TPeaksRequest tPeaksRequest = new TPeaksRequest(3, workoutUrl, 2) {
                @Override
                protected File getOutputFile() {
                    return detailsFile;
                }

                @Override
                protected File getOutputTmpFile() {
                    return new File(tmpFolder, id + ".download.json");
                }
            };

            NetResult netResult = tPeaksRequest.executeSync();
            mTrainingPeaksClient2.checkRegisterAuthError(netResult);
            success = netResult.success();
            Log.ve(TAG, success, "<< TPeaksRequest sync in sync", netResult);

            if (!success) {
                continue;
            }

            // A leftover plan file is removed so the converter starts fresh; if removal fails, the
            // workout is skipped.
            if (planFile.isFile() && !planFile.delete()) {
                Log.e(TAG, "sync delete FAILED", planFile);
                continue;
            }

            Log.v(TAG, "sync converting", summaryFile, detailsFile, planFile);
            final CruxPlanConverterTrainingPeaks planConverter = new CruxPlanConverterTrainingPeaks(summaryFile, detailsFile, planFile);

            success = planConverter.convertSync();
            Log.ve(TAG, success, "sync conversion to plan", ToString.ok(success));

            if (success) {
                // The plan id is the workout Id alone, so syncing the same workout again yields
                // the same id.
                KCloudPlan.KPlanId planId = new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.TRAINING_PEAKS, id.toString(), 14L);
                planIdsAndFiles.add(new PairNonNull<>(planId, planFile));
            }
        }
        // All converted plans are handed over together before the folder holding their files is
        // deleted.
        checkImportPlans(planIdsAndFiles);

        FileHelper.deleteFolder(tmpFolder, true);

        Log.v(TAG, "sync took", TimePeriod.upTimeElapsedMs(t0), "ms");
        return true;
    }

    @Override
    public String toString() {
        return "StdPlanProviderTrainingPeaks []";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Returns true as soon as any entry equals json, ignoring case; a missing or empty array gives
     * false. If reading an entry throws, the variable keeps the previous entry's value, which was
     * already found not to be json, so the scan moves on.
     */
    private static boolean hasJsonWorkoutFileFormat(JsonObject workout) {
        JSONArray workoutFileFormats = workout.queryJSONArray("WorkoutFileFormats");
        if (workoutFileFormats == null) {
            return false;
        }

        String workoutFileFormat = null;
        for (int i = 0, j = workoutFileFormats.length(); i < j; i++) {
            try {
                workoutFileFormat = workoutFileFormats.getString(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (workoutFileFormat != null && workoutFileFormat.equalsIgnoreCase("json")) {
                return true;
            }
        }
        return false;
    }
}
