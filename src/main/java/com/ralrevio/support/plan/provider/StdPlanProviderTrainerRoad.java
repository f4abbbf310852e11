/*
 * Pulls the next few days of scheduled TrainerRoad workouts and turns each one into a plan file
 * for import. sync first checks the worker thread, authorization, network and a token refresh,
 * then fetches the planned-workout list with TRoadRequest, whose headers carry the client's
 * current bearer token. For each workout it writes the list entry to a summary file, downloads the
 * workout's details into a second file, and runs CruxPlanConverterTrainerRoad to produce a plan
 * file. Each plan that converts is collected with its id and passed to checkImportPlans, and then
 * the shared temporary folder is deleted.
 */
package com.ralrevio.support.plan.provider;

import android.content.Context;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonArray;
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
import com.ralrevio.crux.plan.CruxPlanConverterTrainerRoad;
import com.ralrevio.kotlin_common.crux.gen.KCruxBoltPlanProviderType;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.TrainerRoadClient;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StdPlanProviderTrainerRoad extends StdPlanProvider {
    
    private static final String TAG = "StdPlanProviderTrainerRoad";

    /**
     * Holds the TrainerRoad authorization: every TRoadRequest reads its access token, and every
     * request result is handed back to it for auth error checks.
     */
    private final TrainerRoadClient mTrainerRoadClient;

    public StdPlanProviderTrainerRoad(Context context) {
        super(context, 6);
        mTrainerRoadClient = new TrainerRoadClient(context);
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.TRAINER_ROAD;
    }

    @Override
    public boolean isAuthenticated() {
        return mTrainerRoadClient.isAuthorized();
    }

    /**
     * Request used for both the list call and the per-workout calls; its only addition is the
     * Authorization header.
     */
    private class TRoadRequest extends NetRequest {

        public TRoadRequest(int method, String url, int options) {
            super(method, url, options, TAG);
        }

        @Override
        protected Map<String, String> getRequestProperties() {
            Map<String, String> requestProperties = new HashMap<>();
            // The token is fetched from the client each time headers are built rather than stored,
            // so the refresh done at the start of sync is picked up.
            String clientId = mTrainerRoadClient.getAccessToken();
            requestProperties.put("Authorization", "Bearer " + clientId);
            return requestProperties;
        }
    }

    //**********************************************************************************************
    // StdPlanProvider
    //**********************************************************************************************

    @Override
    public boolean sync(Context context) {
        // Returns false only when a precondition, the token refresh, the list request or the list
        // parsing fails; once the list is read it returns true even if every workout is skipped.
        final long t0 = TimePeriod.upTimeMs();

        // The network calls and the conversion below block, so this must run on a worker thread.
        ThreadChecker.assertWorker();

        if (!isAuthenticated()) {
            Log.e(TAG, "sync not authenticated");
            return false;
        } else if (!NetworkChecker.isNetworkAvailable(getContext())) {
            Log.v(TAG, "sync no network");
            return false;
        }

        final int providerTypeCode = getProviderTypeCode();

        // A failed refresh aborts the sync before any request is sent.
        if (!mTrainerRoadClient.refreshSynchronously()) {
            Log.e(TAG, "sync refreshSynchronously FAILED");
            return false;
        }

        // The window starts at the previous midnight and ends three days later; both ends are sent
        // as yyyy-MM-dd query parameters.
        final TimeInstant today = TimeInstant.prevMidnight();
        String startDate = today.format("yyyy-MM-dd");
        String endDate = today.add(TimePeriod.fromDays(3)).format("yyyy-MM-dd");
        
        String plannedWorkoutsUrl = "https://api.trainerroad.com/api/PlannedWorkouts" + "?startDate=" + startDate + "&endDate=" + endDate;
        
        Log.v(TAG, ">> TRoadRequest sync in sync", ToString.url(plannedWorkoutsUrl));
        TRoadRequest jsonRequest = new TRoadRequest(3, plannedWorkoutsUrl, 0);
        NetResult result = jsonRequest.executeSync();
        // Every result goes to the client so it can register an authorization error, whether the
        // request succeeded or not.
        mTrainerRoadClient.checkRegisterAuthError(result);

        boolean success = result.success();
        Log.ve(TAG, success, "<< TRoadRequest sync in sync", result);

        if (!success) {
            return false;
        }

        JsonObject json = result.getJsonObject();
        if (json == null) {
            Log.e(TAG, "sync no JSONObject");
            return false;
        }

        // Workouts are read from ScheduledWorkouts under Data; if that array is missing, the whole
        // sync fails.
        JsonArray scheduledWorkouts = json.queryJsonArray("Data:ScheduledWorkouts");
        if (scheduledWorkouts == null) {
            Log.e(TAG, "sync no scheduledWorkouts");
            return false;
        }

        final int length = scheduledWorkouts.length();
        Log.v(TAG, "sync fetching", length, "plans");

        final File tmpFolder = StdFileManager.get().getTmpFolder(TAG);
        
        final Array<PairNonNull<KCloudPlan.KPlanId, File>> planIdsAndFiles= new Array<>();

        for (int i = 0; i < length; i++) {
            final JsonObject scheduledWorkout = scheduledWorkouts.getJsonObject(i);

            // Every failure inside the loop only skips the current entry with continue, so one bad
            // workout never stops the others.
            if (scheduledWorkout == null) {
                Log.e(TAG, "sync json at", i);
                continue;
            }
            
            final Integer workoutId = scheduledWorkout.getInteger("WorkoutId");
            if (workoutId == null) {
                Log.e(TAG, "sync no WorkoutId in", i);
                continue;
            }

            
            // The base name is the workout id, with an underscore and the scheduled time as
            // yyyyMMddHHmmss appended when ScheduledDate is present. For example, WorkoutId 42
            // with no date stays 42.
            String finalPlanFileName = workoutId.toString();

            String dateString = scheduledWorkout.getString("ScheduledDate");
            // A missing date keeps the bare id, but a date that is present and cannot be parsed
            // skips the workout entirely.
            if (dateString == null) {
                Log.w(TAG, "sync no ScheduledDate in", i);
                
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                Date scheduledDate = null;
                try {
                    scheduledDate = simpleDateFormat.parse(dateString);
                    
                } catch (ParseException e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
                
                if (scheduledDate == null) {
                    Log.e(TAG, "sync scheduled date could be parsed");
                    continue;
                } else {
                    SimpleDateFormat simpleDateFormatForFile = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
                    finalPlanFileName += "_" + simpleDateFormatForFile.format(scheduledDate);
                }
            }

            
            // Suffixes are appended without a separator, giving 42summary.json, 42details.json and
            // 42.fit; the plan file name also starts with the provider type code.
            File summaryFile = new File(tmpFolder, finalPlanFileName + "summary.json");
            File detailsFile = new File(tmpFolder, finalPlanFileName + "details.json");
            File fitFile = new File(tmpFolder, finalPlanFileName + ".fit");

            File planFile = new File(tmpFolder, providerTypeCode + finalPlanFileName + ".plan");

            if (!JsonHelper.writeToFile(scheduledWorkout.getRaw(), summaryFile)) {
                Log.e(TAG, "sync failed to write summary file", i);
                continue;
            }
            
            String workoutUrl = "https://api.trainerroad.com/api/PlannedWorkouts/" + workoutId;
            
            Log.v(TAG, ">> TRoadRequest sync in sync", ToString.url(workoutUrl));
            final String downloadFileName = finalPlanFileName;
            // The output overrides send the response body into detailsFile, using a separate
            // temporary download file named from an effectively final copy of the base name.
            TRoadRequest tRoadRequest = new TRoadRequest(3, workoutUrl, 2) {
                @Override
                protected File getOutputFile() {
                    return detailsFile;
                }

                @Override
                protected File getOutputTmpFile() {
                    return new File(tmpFolder, downloadFileName + "download.json");
                }
            };

            NetResult netResult = tRoadRequest.executeSync();
            mTrainerRoadClient.checkRegisterAuthError(netResult);
            success = netResult.success();
            Log.ve(TAG, success, "<< TRoadRequest sync in sync", netResult);

            if (!success) {
                continue;
            }
            // the details file has now been downloaded into detailsFile

            if (planFile.isFile() && !planFile.delete()) {
                Log.e(TAG, "sync delete FAILED", planFile);
                continue;
            }

            Log.v(TAG, "sync converting", detailsFile, fitFile, planFile);
            final CruxPlanConverterTrainerRoad planConverter = new CruxPlanConverterTrainerRoad(summaryFile, detailsFile, fitFile, planFile);

            success = planConverter.convertSync();
            Log.ve(TAG, success, "sync conversion to plan", ToString.ok(success));

            if (success) {
                // The plan id uses the full base name, so the date suffix is part of the plan's
                // identity and the same workout on two dates gives two ids.
                KCloudPlan.KPlanId planId = new KCloudPlan.KPlanId(KCruxBoltPlanProviderType.TRAINER_ROAD, finalPlanFileName, 14L);
                planIdsAndFiles.add(new PairNonNull<>(planId, planFile));
            }
        }

        // All converted plans are handed over at once. The folder is deleted right afterwards, so
        // the plan files must not be needed after checkImportPlans returns.
        checkImportPlans(planIdsAndFiles);

        FileHelper.deleteFolder(tmpFolder, true);

        Log.v(TAG, "sync took", TimePeriod.upTimeElapsedMs(t0), "ms");
        return true;
    }

    @Override
    public String toString() {
        return "StdPlanProviderTrainerRoad []";
    }

    @Override
    protected String TAG() {
        return TAG;
    }
}
