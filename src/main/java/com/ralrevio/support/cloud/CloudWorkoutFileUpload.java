/*
 * Uploads a workout's recorded FIT file to the cloud and wraps the server's JSON reply, from which
 * the upload token and the workout summary id are read. send finds the file for a StdPeriodDao and
 * picks one of two request builders. It then runs the request synchronously and returns null at
 * the first step that fails. fetch reads an existing upload back by its workout token. Every form
 * field of the multipart request built here takes its name from Keys.get, so each one is wrapped
 * in the workout_file_upload prefix.
 */
package com.ralrevio.support.cloud;

import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CloudWorkoutFileUpload extends CloudObject {
    private static final String TAG = "CloudWorkoutFileUpload";

    public static final int GOOGLE_HEALTH_CONNECT_SPECIAL_FITNESS_APP_ID = 9999;

    private CloudWorkoutFileUpload(@NonNull CloudId cloudId, @NonNull JSONObject rsp) {
        super(cloudId, rsp);
    }

    @NonNull
    public String getToken() {
        return getString(Keys.Token, "");
    }

    /**
     * Returns -1 when the reply lacks workout_summary_id, so callers should treat negative values
     * as absent.
     */
    public int getWorkoutSummaryId() {
        return getInteger(Keys.WorkoutSummaryId, -1);
    }

    /**
     * Create a workout file upload from json
     *
     * @param cloudId CloudId
     * @param json    json
     * @return CloudWorkoutFileUpload
     */
    @MainThread
    public static CloudWorkoutFileUpload create(@NonNull CloudId cloudId,
                                                @NonNull JSONObject json) {
        // Wraps JSON that is already in hand, without any network call.
        return new CloudWorkoutFileUpload(cloudId, json);
    }

    /**
     * Fetches a workout file upload from the cloud
     *
     * @param cloudId      CloudId
     * @param workoutToken workoutToken
     * @return CloudWorkoutFileUpload
     */
    @WorkerThread
    public static CloudWorkoutFileUpload fetch(@NonNull CloudId cloudId,
                                               @NonNull String workoutToken) {
        // The workout token becomes part of the URL, whereas getNetRequest passes null here to get
        // the plain upload endpoint.
        CloudUrl url = CloudServerType.getWorkoutFileUploadUrl(cloudId.getCloudServerType(),
                workoutToken);

        CloudRequest request = new CloudRequest(url, 3,
                cloudId.getAccessToken(), TAG);

        // Blocks the calling thread until the reply arrives, hence the worker-thread annotation.
        NetResult netResult = request.executeSync();


        // Returns null both for a failed request and, below, for a reply without a JSON body, so
        // callers cannot tell the two apart.
        if (!netResult.success()) {
            Log.e(TAG, "send executeSync FAILED", netResult);
            return null;
        }

        JSONObject rsp = netResult.getJSONObject();

        if (rsp == null) {
            Log.e(TAG, "send no json");
            return null;
        }

        return new CloudWorkoutFileUpload(cloudId, rsp);
    }


    /**
     * Send a fit file to the cloud.
     * If connectedAppClIdsToAutoShare is not null, a request without multipart is used instead.
     *
     * @param cloudId                    CloudId
     * @param activity                   StdPeriodDao
     * @param note                       note
     * @param connectedAppClIdsToAutoShare connectedAppClIdsToAutoShare
     * @return CloudWorkoutFileUpload
     */
    @WorkerThread
    public static CloudWorkoutFileUpload send(@NonNull CloudId cloudId,
                                              @NonNull StdPeriodDao activity,
                                              @NonNull String note,
                                              List<Integer> connectedAppClIdsToAutoShare) {
        // Each of the three checks below returns null early: no FIT folder, no FIT file found for
        // this activity, or a path that is not a regular file.
        File fitFolder = StdFileManager.get().getFitFolder();

        if (fitFolder == null) {
            Log.e(TAG, "send no fitFolder");
            return null;
        }

        StdFitFile stdFitFile = StdFitFile.queryFirst(fitFolder, activity);

        if (stdFitFile == null) {
            Log.e(TAG, "send no stdFitFile");
            return null;
        }

        File fitFile = stdFitFile.getFile();

        // isFile is false both for a missing path and for a directory.
        if (!fitFile.isFile()) {
            Log.e(TAG, "send no fitFile");
            return null;
        }

        NetRequest request;
        // A non-null list, even an empty one, selects the builder in
        // CloudWorkoutFileUploadNoMulti; only null uses the multipart request built below.
        if (connectedAppClIdsToAutoShare != null) {
            Log.e(TAG, "send using workaround (no multipart) NetRequest");
            request = CloudWorkoutFileUploadNoMulti.Companion.getNetRequest(cloudId, activity, fitFile, note, connectedAppClIdsToAutoShare);
        } else {
            request = getNetRequest(cloudId, activity, fitFile, note, connectedAppClIdsToAutoShare);
        }

        NetResult netResult = request.executeSync();

        if (!netResult.success()) {
            Log.e(TAG, "send executeSync FAILED", netResult);
            return null;
        }

        JSONObject rsp = netResult.getJSONObject();

        if (rsp == null) {
            Log.e(TAG, "send no json");
            return null;
        }

        return new CloudWorkoutFileUpload(cloudId, rsp);
    }

    /**
     * Builds an anonymous NetRequest whose overrides supply the file, the multipart field names
     * and the auth headers; the activity getters are called only when the properties are built,
     * not when the request object is created.
     */
    private static NetRequest getNetRequest(CloudId cloudId, StdPeriodDao activity, File fitFile, String note, List<Integer> connectedAppClIdsToAutoShare) {
        CloudUrl url = CloudServerType.getWorkoutFileUploadUrl(cloudId.getCloudServerType(), null);

        return new NetRequest(1, url.getUrlStr(), 3, TAG) {
            @Override
            protected File getInputFile() {
                return fitFile;
            }

            @NonNull
            @Override
            protected String getMultipartFileBodyKey() {
                // Keys.get wraps the key, so the file part is named workout_file_upload[file].
                return Keys.get(Keys.File);
            }

            @NonNull
            @Override
            protected Map<String, String> getMultipartRequestProperties() {
                // Starts from the base class's properties and adds the workout fields on top.
                Map<String, String> requestProperties = super.getMultipartRequestProperties();
                // Should we let server set filename ?
                requestProperties.put(Keys.get(Keys.Filename), fitFile.getName());

                // If the activity is from an ELEMNT, set edit to true.
                int fitnessAppId = activity.getFitnessAppId();
                // Computed up front because the edit field is written at the end in every case, as
                // "true" or "false".
                boolean isElement = isElemnt(fitnessAppId);
                // Id 14 is left out entirely, while any other id is sent as decimal text; for
                // example id 35 sends fitness_app_id "35" and edit "true", and id 14 sends no
                // fitness_app_id and edit "false".
                if (fitnessAppId != 14) {
                    requestProperties.put(Keys.get(Keys.FitnessAppId), fitnessAppId + "");
                }

                String name = activity.getName();
                // Name, time zone, note and token are each added only when non-null and non-empty,
                // so an empty value is omitted rather than sent as an empty field.
                if (!TextUtils.isEmpty(name)) {
                    requestProperties.put(Keys.get(Keys.WorkoutName), name);
                }

                String timeZoneId = activity.getTimeZoneId();
                if (!TextUtils.isEmpty(timeZoneId)) {
                    requestProperties.put(Keys.get(Keys.TimeZone), timeZoneId);
                }

                if (!TextUtils.isEmpty(note)) {
                    requestProperties.put(Keys.get(Keys.WorkoutNotes), note);
                }

                String token = activity.getToken();
                if (!TextUtils.isEmpty(token)) {
                    requestProperties.put(Keys.get(Keys.WorkoutToken), token);
                }

                if (connectedAppClIdsToAutoShare != null) {
                    // The special Google Health Connect id is not sent to the cloud
                    JSONArray connectedAppClIdsToAutoShareJSON = new JSONArray();

                    // Example: a list of 5, 9999, 7 is sent as the JSON text [5,7]; a list holding
                    // only the special id is still sent, as [].
                    for (int autoShareClId : connectedAppClIdsToAutoShare) {
                        if (autoShareClId != GOOGLE_HEALTH_CONNECT_SPECIAL_FITNESS_APP_ID) {
                            connectedAppClIdsToAutoShareJSON.put(autoShareClId);
                        }
                    }

                    requestProperties.put(Keys.get(Keys.ConnectedAppClIdsToAutoShare), connectedAppClIdsToAutoShareJSON.toString());
                }

                requestProperties.put(Keys.get(Keys.Edit), isElement ? "true" : "false");
                return requestProperties;
            }

            @NonNull
            @Override
            protected Map<String, String> getRequestProperties() {
                return CloudId.getRequestProperties(cloudId.getAccessToken());
            }
        };
    }

    // ELEMNT fitness app ids
    private static boolean isElemnt(int fitnessAppId) {
        // True for ids 0 through 4 and 35; any other id, negatives included, gives false.
        return fitnessAppId == 0
                || fitnessAppId == 1
                || fitnessAppId == 2
                || fitnessAppId == 3
                || fitnessAppId == 4
                || fitnessAppId == 35;
    }

    /**
     * Field names for both the reply and the request; only request fields go through get, while
     * Token and WorkoutSummaryId are read from the reply without the prefix.
     */
    private static class Keys {
        static String ConnectedAppClIdsToAutoShare = "connected_app_ids";

        static String get(String key) {
            // Example: get("time_zone") yields workout_file_upload[time_zone].
            return WorkoutFileUpload + "[" + key + "]";
        }

        static final String WorkoutFileUpload = "workout_file_upload";

        //
        // built-in
        //

        static final String Token = "token";
        static final String WorkoutSummaryId = "workout_summary_id";

        //
        // those used to build the request
        //

        static final String File = "file";
        static final String Filename = "filename";
        static final String FitnessAppId = "fitness_app_id";
        static final String WorkoutName = "workout_name";
        static final String TimeZone = "time_zone";
        static final String WorkoutNotes = "workout_notes";
        static final String WorkoutToken = "workout_token";
        static final String Edit = "edit";
    }
}
