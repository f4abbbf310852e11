/*
 * Wraps one workout's server JSON record and moves workouts between this client and the cloud
 * service. fetch reads one workout by its cloud id. fetchAll pages through the user's workouts and
 * hands each page to processGraphJson. send either reuses an incomplete remote workout or posts a
 * new one built from a local CloudWorkoutDao. processGraphJson walks the workouts array and fills
 * whichever lists the caller passed: workouts, this user's participants, their summaries, uploads
 * in the uploaded state, plan groups, and each summary's latest note. The network methods assert a
 * worker thread and return null or false on a failed request or a missing JSON body.
 */
package com.ralrevio.support.cloud;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux._247.Crux247Utils;
import com.ralrevio.support.share.ShareSiteUploadState;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloud details about a Workout - an activity.
 */
public class CloudWorkout extends CloudObject implements StdCloudSyncable {

    private static final String TAG = "CloudWorkout";

    /**
     * JSON field names of a workout record, shared by the getters here and by the body that send
     * builds.
     */
    private static class Keys {
        static final String Id = "id";
        static final String UserId = "user_id";
        static final String CreatedAt = "created_at";
        static final String UpdatedAt = "updated_at";
        static final String Deleted = "deleted";
        static final String WorkoutType = "workout_type";
        static final String Starts = "starts";
        static final String Minutes = "minutes";
        static final String Name = "name";
        static final String Completed = "completed";
        static final String DayCode = "day_code";
        static final String Cancelled = "cancelled";
        static final String CancelledAt = "cancelled_at";
        static final String TimeZone = "time_zone";
        static final String WorkoutTypeId = "workout_type_id";
        static final String WorkoutToken = "workout_token";
        static final String Token = "token";
        static final String WaitListSize = "wait_list_size";
        static final String MaxCapacity = "max_capacity";
        static final String ScheduleId = "schedule_id";
        static final String CompetitionId = "competition_id";
        static final String InstructorId = "instructor_id";
        static final String PlanId = "plan_id";
        static final String PlanGroupId = "plan_group_id";
        static final String RoomId = "room_id";
    }
    /**
     * Private, so instances come only from fetch, send or processGraphJson, each wrapping a JSON
     * object received from the server.
     */
    private CloudWorkout(CloudId cloudId, JSONObject jWorkout) {
        super(cloudId, jWorkout);
    }

    /**
     * @return the CruxWorkoutType int, or 0 if not set
     */
    public int getCruxWorkoutType() {
        return getInteger(Keys.WorkoutTypeId, 0);
    }

    /**
     * @return the day code from "day_code", or derived from a midnight "starts" time; -1 if unknown
     */
    public int getDayCode() {
        // An explicit day_code wins; -1 marks it missing, and the code falls through to deriving
        // one from starts.
        int dayCode = getInteger(Keys.DayCode, -1);
        if (dayCode != -1) {
            return dayCode;
        }

        final String startsStr = getString(Keys.Starts);
        if (startsStr == null) {
            return -1;
        }

        if (!startsStr.contains("T00:00:00.000Z")) {
            // dayCode is only expected when startTime = midnight
            return -1;
        }

        // Takes the date part before "T" and drops its dashes, so a starts value of the form
        // yyyy-MM-ddT00:00:00.000Z becomes a yyyyMMdd string.
        String dayCodeStr = (startsStr.split("T"))[0].replaceAll("-", "");

        // The date is parsed as a calendar day in the device's default zone, not as the UTC
        // instant the string names.
        TimeZone timeZone = TimeZone.getDefault();
        TimeInstant date = TimeInstant.fromString("yyyyMMdd", dayCodeStr, timeZone);

        // A string that does not parse as yyyyMMdd yields -1, like any other unknown day.
        if (date == null) {
            return -1;
        }

        // getOffset gives milliseconds, including any daylight saving in force on that date;
        // dividing by 1000 gives seconds, so a zone one hour ahead passes 3600.
        int tzOffsetS = timeZone.getOffset(date.asMs()) /  1000;

        return Crux247Utils.getDayCode(date.asMs(), tzOffsetS);
    }

    public String getName() {
        return getString(Keys.Name, "");
    }    

    public int getPlanCloudId() {
        // -1 when the record has no plan_id; getPlanGroupCloudId uses the same default.
        return getInteger(Keys.PlanId, -1);
    }

    public int getPlanGroupCloudId() {
        return getInteger(Keys.PlanGroupId, -1);
    }

    /**
     * @return the activity start time, taken from the day code when there is one
     */
    public long getStartTimeMs() {
        // Any non-negative day code, stored or derived from a midnight starts, takes precedence,
        // so such workouts get their time from the day code rather than from the raw starts
        // instant.
        int dayCode = getDayCode();
        if (dayCode >= 0) {
            return Crux247Utils.getTimeMsFromDayCode(dayCode);
        }

        return getTimeInstantMs(Keys.Starts);
    }

    public long getTotalDurationMs() {
        // Multiplying by a long literal keeps the product in long; 45 minutes gives 2,700,000 ms.
        return getInteger(Keys.Minutes, 0) * 60000L;
    }

    public String getWorkoutToken() {
        return getString(Keys.WorkoutToken, "");
    }

    public boolean isCompleted() {
        return getBoolean(Keys.Completed, false);
    }    

    @Override
    public String toString() {
        return "CloudWorkout [clId=" + getClIdInt() + " tok=" + getWorkoutToken() + "]";
    }    

    public static CloudWorkout fetch(CloudId cloudId, int workoutCloudId) {
        // Blocks on network I/O, so it must run on a worker thread.
        ThreadChecker.assertWorker();

        CloudUrl cloudUrl = CloudServerType.getWorkoutUrl(cloudId.getUserClIdInt(), workoutCloudId, cloudId.getCloudServerType());

        CloudRequest request = new CloudRequest(cloudUrl, 3, cloudId.getAccessToken(), TAG);

        NetResult netResult = request.executeSync();

        // Failures yield null rather than throwing; send treats that null the same as a completed
        // remote workout and creates a new one.
        if (!netResult.success()) {
            Log.e(TAG, "fetch CloudRequest FAILED", netResult);
            return null;
        }

        JSONObject rspJson = netResult.getJSONObject();
        if (rspJson == null) {
            Log.e(TAG, "fetch no rspJson");
            return null;
        }

        return new CloudWorkout(cloudId, rspJson);
    }

    /**
     * Appends every page of the user's workouts newer than newerThanMs into summaries and uploads,
     * then sorts summaries. It returns false on the first failed page, leaving whatever earlier
     * pages already added in the lists.
     */
    public static boolean fetchAll(CloudId cloudId,
                                   long newerThanMs,
                                   List<CloudSummary> summaries,
                                   List<CloudWorkoutUpload> uploads) {

        ThreadChecker.assertWorker();

        int totalWorkouts = 0;

        // Uptime timestamp used only to log how long the whole paging run took.
        long upTimeMs = TimePeriod.upTimeMs();

        int pageNum = 1;
        boolean areMore = true;
        final int userClId = cloudId.getUserClIdInt();
        while (areMore) {
            // Page numbers start at 1 and rise by one after each full page.
            CloudUrl cloudUrl = CloudServerType.getUserWorkoutsUrl(userClId, cloudId.getCloudServerType(), newerThanMs, pageNum);

            CloudRequest request = new CloudRequest(cloudUrl, 3, cloudId.getAccessToken(), TAG);

            NetResult netResult = request.executeSync();

            if (!netResult.success()) {
                Log.e(TAG, "fetchAll executeSync FAILED", netResult);
                return false;
            }

            JSONObject rspJson = netResult.getJSONObject();
            if (rspJson == null) {
                Log.e(TAG, "fetchAll no json");
                return false;
            }

            // Process page

            int pageWorkouts = processGraphJson(rspJson, 
                    cloudId, 
                    null, // workouts
                    null, // participants
                    summaries,
                    uploads, 
                    null, // planGroups
                    null  // summaryNotes
                    );

            // Only summaries and uploads are collected here; the null lists make processGraphJson
            // skip those adds.
            totalWorkouts += pageWorkouts;
            // A full page of 50 means there may be more pages
            if (pageWorkouts == 50) {
                // Pages of 50, 50 and 12 take three requests and total 112; a last page of exactly
                // 50 costs one more request, and paging ends only when a page holds fewer than 50.
                areMore = true;
                pageNum++;
            } else {
                areMore = false;
            }

        }

        // Reversing the ascending start-time comparator sorts summaries newest first; any
        // summaries already in the list before the call are sorted along with them.
        Collections.sort(summaries, Collections.reverseOrder(new Comparator<CloudSummary>() {
            @Override
            public int compare(CloudSummary o1, CloudSummary o2) {
                return Long.compare(o1.getStartTimeMs(), o2.getStartTimeMs());
            }
        }));

        Log.v(TAG, "fetchAll", totalWorkouts, "workouts took", TimePeriod.upTimeElapsedMs(upTimeMs), "ms");

        return true;
    }

    public static CloudWorkout send(CloudId cloudId, CloudWorkoutDao cloudWorkoutDao) {
        ThreadChecker.assertWorker();

        // A positive cloud id means the local record already names a server workout, which is
        // checked before anything is posted.
        int workoutClId = cloudWorkoutDao.getClIdInt();

        if (workoutClId > 0) {
            CloudWorkout remoteWorkout = fetch(cloudId, workoutClId);

            // An incomplete remote workout is returned as-is with no post; a completed one, or a
            // failed fetch that returns null, falls through to creating a new workout.
            if (remoteWorkout != null && !remoteWorkout.isCompleted()) {
                Log.v(TAG, "send remoteWorkout", workoutClId, "exists and incomplete, use it", remoteWorkout);
                return remoteWorkout;
            }

            Log.v(TAG, "send remoteWorkout", workoutClId, "exists and completed, create adhoc", remoteWorkout);
        }

        JsonObject jWorkout = new JsonObject();

        jWorkout.put(Keys.Starts, CloudObject.getTimeStrFromTimeMs(cloudWorkoutDao.getStartTimeMs()));
        jWorkout.put(Keys.Name, cloudString(cloudWorkoutDao.getName(), "CloudWorkout-name"));

        long totalDuration = cloudWorkoutDao.getTotalDurationMs();
        // toMinutes truncates, so 90,500 ms is sent as 1 minute and anything under a minute as 0.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(totalDuration);
        jWorkout.put(Keys.Minutes, cloudNumberFromLong(minutes, "CloudWorkout-minutes"));
        jWorkout.put(Keys.WorkoutTypeId, cloudWorkoutDao.getCruxWorkoutType());
        jWorkout.put(Keys.WorkoutToken, cloudWorkoutDao.getWorkoutToken());

        CloudUrl cloudUrl = CloudServerType.getWorkoutsUrl(cloudId.getUserClIdInt(), cloudId.getCloudServerType());
        CloudRequest request = new CloudRequest(cloudUrl, 1, cloudId.getAccessToken(), TAG);
        // The body is nested under a "workout" key in the request.
        request.set("workout", jWorkout.getRaw());

        NetResult netResult = request.executeSync();

        if (!netResult.success()) {
            Log.e(TAG, "commit sync FAILED", netResult);
            return null;
        }

        JSONObject rspJson = netResult.getJSONObject();
        if (rspJson == null) {
            Log.e(TAG, "commit no rspJson");
            return null;
        }

        // The returned CloudWorkout wraps the server's reply, not the local body, so fields the
        // server fills in are read from its response.
        return new CloudWorkout(cloudId, rspJson);
    }

    /**
     * Processes graph-based query results. Caller only provides the output containers it wants to collect,
     * all others are ignored.
     * @param graphJson root graph structure (includes "workouts[]")
     * @param cloudId the cloudId associated with these Cloud entities
     * @param workouts nullable - caller provided container to fill with all of the processed CloudWorkout objects
     * @param participants nullable - caller provided container to fill with the processed CloudParticipant objects of this user
     * @param summaries nullable - caller provided container to fill with all of the processed CloudSummary objects
     * @param uploads nullable - caller provided container to fill with all of the processed CloudWorkoutUpload objects
     * @param planGroups nullable - caller provided container to fill with all of the processed CloudPlanGroup objects
     * @param summaryNotes nullable - caller provided container to fill with the latest CloudSummaryNote of each summary
     * @return the number of workouts in the graph
     */
    static int processGraphJson(JSONObject graphJson,
                                      CloudId cloudId,
                                      List<CloudWorkout> workouts,
                                      List<CloudParticipant> participants,
                                      List<CloudSummary> summaries,
                                      List<CloudWorkoutUpload> uploads,
                                      List<CloudPlanGroup> planGroups,
                                      List<CloudSummaryNote> summaryNotes
    ) {

         // Participant entries are matched against this user id; entries of other users are
         // skipped along with their summaries.
         int cloudUserId = cloudId.getUserClIdInt();

        // Parse

        JSONArray jWorkouts = graphJson.optJSONArray("workouts");
        // A graph without a workouts array counts as zero workouts, which also ends fetchAll's
        // paging.
        if (jWorkouts == null) {
            Log.e(TAG, "processGraphJson no jWorkouts");
            return 0;
        }

        // The returned count is the raw array length, so null entries skipped below still count
        // toward it and toward fetchAll's 50-per-page test.
        int numWorkouts = jWorkouts.length();

        for (int i = 0 ; i < numWorkouts ; i++) {

            JSONObject jWorkout = jWorkouts.optJSONObject(i);

            if (jWorkout == null) {
                Log.e(TAG, "processGraphJson no jWorkout", i);
                continue;
            }

            CloudWorkout cloudWorkout = new CloudWorkout(cloudId, jWorkout);

            if (workouts != null) {
                workouts.add(cloudWorkout);
            }

            @SuppressWarnings("unused")
            final long workoutStartTimeMs = cloudWorkout.getStartTimeMs();
            @SuppressWarnings("unused")
            final int workoutClId = cloudWorkout.getClIdInt();
            @SuppressWarnings("unused")
            final long workoutUpdateTimeMs = cloudWorkout.getUpdateTimeMs();

            JSONArray jParticipants = jWorkout.optJSONArray("participants");
            // A missing participants array is treated as empty.
            int numParticipants = (jParticipants != null) ? jParticipants.length() : 0;

            for (int j = 0 ; j < numParticipants ; j++) {
                JSONObject jParticipant = jParticipants.optJSONObject(j);

                if (jParticipant == null) {
                    Log.e(TAG, "processGraphJson no jParticipant", j);
                    continue;
                }

                // optInt returns 0 when user_id is missing or not numeric, so such entries are
                // treated as user 0.
                int userId = jParticipant.optInt("user_id");
                if (userId != cloudUserId) {
                    Log.v(TAG, "processGraphJson ignoring other participant", userId, cloudUserId);
                    continue;
                }

                CloudParticipant cloudParticipant = new CloudParticipant(cloudId, jParticipant);
                if (participants != null) {
                    participants.add(cloudParticipant);
                }

                JSONObject jSummary = jParticipant.optJSONObject("workout_summary");
                if (jSummary != null) {
                    CloudSummary cloudSummary = new CloudSummary(cloudId, jSummary);

                    // A summary that is not deleted and has no file URL is dropped with a warning,
                    // together with its uploads and notes; a deleted summary is kept even without
                    // a URL.
                    if (!cloudSummary.isDeleted() && cloudSummary.getFitUrl() == null) {
                        Log.w(TAG, "processGraphJson no file url", cloudSummary);
                    } else {
                        if (summaries != null) {
                            summaries.add(cloudSummary);
                        }

                        JSONArray jUploads = jSummary.optJSONArray("workout_uploads");
                        int numUploads = jUploads != null ? jUploads.length() : 0;
                        for (int k = 0 ; k < numUploads ; k++) {
                            JSONObject jUpload = jUploads.optJSONObject(k);
                            if (jUpload != null) {

                                String stateStr = jUpload.optString("state");
                                // Only uploads whose state equals the UPLOADED key are collected;
                                // every other state, including a missing one, is logged and
                                // skipped.
                                if (!stateStr.equals(ShareSiteUploadState.UPLOADED.getKey())) {
                                    // We're not interested in IN_PROGRESS etc
                                    Log.e(TAG, "processGraphJson unexpected upload state", stateStr);
                                } else {
                                    
                                    CloudWorkoutUpload workoutUpload = new CloudWorkoutUpload(cloudId, jUpload);

                                    if (uploads != null) {
                                        uploads.add(workoutUpload);
                                    }
                                }

                            }
                        }

                        // summary_notes - keep only the most recently updated one

                        CloudSummaryNote cloudSummaryNote = null;

                        JSONArray jSummaryNotes = jSummary.optJSONArray("workout_summary_notes");
                        int numSummaryNotes = jSummaryNotes != null ? jSummaryNotes.length() : 0;

                        for (int k = 0; k < numSummaryNotes; k++) {
                            JSONObject jSummaryNote = jSummaryNotes.optJSONObject(k);
                            if (jSummaryNote != null) {

                                if (cloudSummaryNote != null) {
                                    Log.w(TAG, "processGraphJson multiple notes found");
                                }

                                CloudSummaryNote note = new CloudSummaryNote(cloudId, jSummaryNote);
                                // Strict greater-than keeps the earlier note when update times are
                                // equal; with notes updated at 100 and 250 ms, the 250 one is
                                // kept.
                                if (cloudSummaryNote == null || note.getUpdateTimeMs() > cloudSummaryNote.getUpdateTimeMs()) {
                                    cloudSummaryNote = note;
                                }
                            }
                        }

                        // At most one note per summary is added, and none when the summary has no
                        // notes.
                        if (summaryNotes != null && cloudSummaryNote != null) {
                            summaryNotes.add(cloudSummaryNote);
                        }

                    }
                }
            }

            // Plan groups are read independently of participants, so a workout with no matching
            // participant can still contribute its plan group.
            JSONObject jPlanGroup = jWorkout.optJSONObject("plan_group");
            if (jPlanGroup != null) {
                CloudPlanGroup cloudPlanGroup = new CloudPlanGroup(cloudId, jPlanGroup);

                if (planGroups != null) {
                    planGroups.add(cloudPlanGroup);
                }

                JSONArray jPlans = jPlanGroup.optJSONArray("plans");

                int numPlans = jPlans != null ? jPlans.length() : 0;

                for (int k = 0 ; k < numPlans ; k++) {
                    JSONObject jPlan = jPlans.optJSONObject(k);
                    if (jPlan == null) {
                        Log.e(TAG, "processGraphJson no jPlan", k);
                        continue;
                    }
                }
            }

        }

        return numWorkouts;
    }
}
