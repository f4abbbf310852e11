/*
 * Downloads scheduled workouts from a plan service and imports them as plans. sync first checks
 * authorization and network. It then pages through a summary search, ten at a time, for a window
 * around today. For each summary it saves the summary JSON, downloads the workout details through
 * fetchPlanFile, and converts the two into a .plan file. It collects id and file pairs for the
 * inherited checkImportPlans. TPlanRequest adds the client's key and token to every call, and
 * subclasses swap in their own client and type code.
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
import com.ralrevio.crux.plan.CruxPlanConverterTodaysPlan;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan.KPlanId;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.share.ShareSiteType;
import com.ralrevio.support.share.TodaysPlanClient;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class StdPlanProviderTodaysPlan extends StdPlanProvider {

    private final static String TAG = "StdPlanProviderTodaysPlan";

    private final TodaysPlanClient mTodaysPlanClient;

    /**
     * Lets a subclass supply its own type code and client; the public constructor uses 2 and a
     * TodaysPlanClient.
     */
    protected StdPlanProviderTodaysPlan(Context context, int providerTypeCode, TodaysPlanClient todaysPlanClient) {
        super(context, providerTypeCode);
        mTodaysPlanClient = todaysPlanClient;
    }

    public StdPlanProviderTodaysPlan(Context context) {
        this(context, 2, new TodaysPlanClient(context));
    }

    @Override
    public ShareSiteType getShareSiteType() {
        return ShareSiteType.TODAYS_PLAN;
    }

    @Override
    public boolean isAuthenticated() {
        return mTodaysPlanClient.isAuthorized();
    }

    @Override
    public boolean sync(Context context) {
        // Captured before anything else so the elapsed time logged at the end covers the whole
        // sync.
        final long startMs = TimePeriod.upTimeMs();
        ThreadChecker.assertWorker();

        if (!isAuthenticated()) {
            Log.v(TAG, "sync not authenticated");
            return false;
        }

        if (!NetworkChecker.isNetworkAvailable(getContext())) {
            Log.v(TAG, "sync no network");
            return false;
        }

        // This is the same folder fetchPlanFile writes into, so summaries and detail files sit
        // together. It uses this class's TAG even for subclasses.
        File nukeMeFolder = StdFileManager.get().getTmpFolder(TAG);
        if (nukeMeFolder == null) {
            Log.e(TAG, "sync no tmpFolder");
            return false;
        }

        final File planConvertTmpFolder = StdFileManager.get().getTmpFolder(TAG + "TmpFolder");
        final Array<PairNonNull<KPlanId, File>> plans = new Array<>();

        // Fetch pages of 10 summaries until a page comes back short
        int summaryCount = 10;
        // Starting at -1 makes the first offset 0. For pages of 10, 10 and 3 results, three
        // requests are made, at offsets 0, 10 and 20; an exact multiple of 10 costs one extra
        // request that returns 0. A failed page ends paging, but plans already collected are still
        // imported.
        int page = -1;
        while (summaryCount >= 10) {
            page++;

            final String url = getHost() + "/rest/users/activities/search/" + (page * 10) + "/10";

            Log.v(TAG, ">> TPlanRequest sync in sync page=" + page);

            final NetRequest summariesRequest = new TPlanRequest(1, url, 0) {

                @Override
                protected String getRequestContent() {
                    // If the previous midnight is day D at 00:00, the window runs from D-1 at
                    // 00:00 to D+7 at 00:00, in ms.
                    TimeInstant now = TimeInstant.prevMidnight();
                    return getSummariesRequestContent(
                            now.subtract(TimePeriod.DAY).asMs(),
                            now.add(TimePeriod.fromDays(7)).asMs())
                            .toString();
                }
            };

            final NetResult summariesResult = summariesRequest.executeSync();
            // The result goes to the client before success is checked, so it sees failed responses
            // too.
            mTodaysPlanClient.checkRegisterAuthError(summariesResult);
            boolean success = summariesResult.success();
            Log.ve(TAG, summariesResult.success(), "<< TPlanRequest sync in sync page=" + page, summariesResult);
            if (!success) break;

            JsonObject json = summariesResult.getJsonObject();
            if (json == null) {
                Log.e(TAG, "sync no json");
                break;
            }

            JsonArray results = json.queryJsonArray("result:results");
            if (results == null) {
                Log.e(TAG, "sync results field");
                break;
            }

            // This count drives the loop condition, and it includes entries skipped below, so a
            // full page with bad entries still leads to the next page.
            summaryCount = results.length();

            Log.v(TAG, "sync summaryCount=" + summaryCount);

            for (int i = 0; i < summaryCount; i++) {
                JsonObject jsonSummary = results.getJsonObject(i);
                if (jsonSummary == null) {
                    Log.e(TAG, "sync no summary json", i);
                    continue;
                }
                Integer workoutId = jsonSummary.getInteger("workoutId");
                if (workoutId == null) {
                    Log.e(TAG, "sync no workoutId", i);
                    continue;
                }

                File summaryFile = new File(nukeMeFolder, workoutId + ".summary.json");

                if (!JsonHelper.writeToFile(jsonSummary.getRaw(), summaryFile)) {
                    Log.e(TAG, "sync failed to write summary file", i);
                    continue;
                }

                Log.v(TAG, "sync fetchPlanFile", i, workoutId);
                File planFile = fetchPlanFile(workoutId);
                if (planFile == null) {
                    Log.e(TAG, "sync fetchPlanFile FAILED", i, workoutId);
                    continue;
                }

                // The type code and id are joined with no separator: code 2 and workout 42 give
                // "242.plan", while the subclass's code 7 gives "742.plan".
                File planFileConverted = new File(planConvertTmpFolder, getProviderTypeCode() + workoutId.toString() + ".plan");

                Log.v(TAG, "sync converting", summaryFile, planFile, planFileConverted);
                CruxPlanConverterTodaysPlan converter = new CruxPlanConverterTodaysPlan(summaryFile, planFile, planFileConverted);

                boolean converterSuccess = converter.convertSync();
                Log.ve(TAG, converterSuccess, "sync conversion to plan", ToString.ok(converterSuccess));

                if (converterSuccess) {
                    // The id type is this provider's own type, so subclasses keep their plans apart.
                    KPlanId planId = new KPlanId(getProviderType(), workoutId.toString(), 14);
                    plans.add(new PairNonNull<>(planId, planFileConverted));
                }
            }
        }

        checkImportPlans(plans);

        // Only the conversion folder is removed here; the summary and detail folder is left as is.
        FileHelper.deleteFolder(planConvertTmpFolder, true);

        Log.v(TAG, "sync took", TimePeriod.upTimeElapsedMs(startMs), "ms");

        return true;
    }

    @Override
    public String toString() {
        return "StdPlanProviderTodaysPlan []";
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Fetch the plan for the given workout.
     *
     * @return File if successful.
     */
    protected File fetchPlanFile(int workoutId) {
        // The detail JSON is downloaded to <id>.json, going through a separate <id>.download.json
        // temp file. A result counts only when the request succeeded and the final file exists.
        ThreadChecker.assertWorker();

        File tmpFolder = StdFileManager.get().getTmpFolder(TAG);
        if (tmpFolder == null) {
            Log.e(TAG, "fetchPlanFile no tmpFolder");
            return null;
        }

        final String url = getHost() + "/rest/plans/workouts/fragment/workout/" + workoutId;
        final File detailsFile = new File(tmpFolder, workoutId + ".json");

        Log.v(TAG, ">> TPlanRequest sync in fetchPlanFile", workoutId);

        final NetRequest planRequest = new TPlanRequest(3, url, 1) {

            @Override
            protected File getOutputFile() {
                return detailsFile;
            }

            @Override
            protected File getOutputTmpFile() {
                return new File(tmpFolder, workoutId + ".download.json");
            }
        };

        final NetResult planResult = planRequest.executeSync();
        mTodaysPlanClient.checkRegisterAuthError(planResult);
        boolean success = planResult.success() && detailsFile.isFile();
        Log.ve(TAG, success, "<< TPlanRequest sync complete fetchPlanFile", workoutId, planResult);
        return success ? detailsFile : null;
    }

    private String getHost() {
        return mTodaysPlanClient.getHost();
    }

    /**
     * Builds the search body. fromTs and toTs are added only when they are positive; entries with
     * a null fileId are selected, "rest" workouts are excluded, and only the listed fields are
     * asked for.
     */
    private static JSONObject getSummariesRequestContent(long fromTs, long toTs) {
        final JSONObject requestContent = new JSONObject();

        JsonHelper.put(requestContent, "opts", 1);

        final JSONObject criteria = new JSONObject();
        JsonHelper.put(requestContent, "criteria", criteria);
        if (fromTs > 0)
            JsonHelper.put(criteria, "fromTs", fromTs);
        if (toTs > 0)
            JsonHelper.put(criteria, "toTs", toTs);

        final JSONArray isNull = new JSONArray();
        JsonHelper.put(criteria, "isNull", isNull);
        isNull.put("fileId");

        final JSONArray isNotNull = new JSONArray();
        JsonHelper.put(criteria, "isNotNull", isNotNull);

        final JSONArray excludeWorkouts = new JSONArray();
        JsonHelper.put(criteria, "excludeWorkouts", excludeWorkouts);
        excludeWorkouts.put("rest");

        final JSONArray fields = new JSONArray();
        JsonHelper.put(requestContent, "fields", fields);
        fields.put("scheduled.name");
        fields.put("scheduled.day");
        fields.put("workout");
        fields.put("state");
        fields.put("reason");

        return requestContent;
    }


    /**
     * Being a non-static inner class, it reads the enclosing provider's client, so each time the
     * headers are built they carry that client's current id and access token.
     */
    private class TPlanRequest extends NetRequest {

        // @formatter:off
        public TPlanRequest(int method, String url, int flags) {
            super(method, url, flags, TAG);
        }

        @Override
        protected Map<String, String> getRequestProperties() {
            final Map<String, String> m = new HashMap<>();
            m.put("Api-Key", mTodaysPlanClient.getClientId());
            m.put("Authorization", "Bearer " + mTodaysPlanClient.getAccessToken());
            return m;
        }
    }
}
