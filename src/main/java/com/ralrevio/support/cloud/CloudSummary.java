/*
 * Represents one workout summary from the cloud and links it to the local FIT file it describes.
 * The FIT file name is the last segment of the summary's file URL; getStdFitFile resolves that
 * name inside a folder, and downloadFit uses the result as its download target. getStdWorkoutId
 * prefers the summary token and falls back to the file in the app's FIT folder. The static helpers
 * update or delete a summary on the server synchronously and return the server's updated_at as
 * milliseconds, or 0 when the request or its response is unusable.
 */
package com.ralrevio.support.cloud;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.stdworkout.StdFitFile;
import com.ralrevio.support.stdworkout.StdWorkoutId;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

public class CloudSummary extends CloudObject implements StdCloudSyncable {

    private static final String TAG = "CloudSummary";

    protected CloudSummary(@NonNull CloudId cloudId, @NonNull JSONObject obj) {
        super(cloudId, obj);
    }

    @NonNull
    public NetResult downloadFit(@NonNull File folder) {
        final long t0 = TimePeriod.upTimeMs();
        final String fitUrl = getFitUrl();
        // A missing URL or an unusable file name returns a NetResult carrying a message instead of
        // throwing, so callers handle every outcome the same way.
        if (fitUrl == null) {
            Log.e(TAG, "downloadFit no fitUrl");
            return new NetResult(4, null,  null, "no fitUrl");
        }

        final StdFitFile stdFitFile = getStdFitFile(folder);
        if (stdFitFile == null) {
            Log.e(TAG, "downloadFit no stdFitFile");
            return new NetResult(4, null, null, "no stdFitFile");
        }

        final File fitFile = stdFitFile.getFile();
        // An existing file is only logged; the download still runs and targets the same file.
        if (fitFile.isFile()) {
            Log.w(TAG, "downloadFit fitFile exists", fitFile);
        }

        Log.v(TAG, "downloadFit", stdFitFile);

        // The request is customised inline to supply the final output file, a temporary file from
        // StdFileManager, and headers built from this summary's access token.
        NetRequest fitFileRequest = new NetRequest(3, fitUrl, 2, TAG) {

            @NonNull
            @Override
            protected File getOutputFile() {
                return fitFile;
            }

            @NonNull
            @Override
            protected File getOutputTmpFile() {
                return StdFileManager.get().getTmpFile(TAG, "CloudSummaryTmpDownloadFile", true);
            }

            @NonNull
            @Override
            protected Map<String, String> getRequestProperties() {
                CloudId cloudId = CloudSummary.this.getCloudId();
                // Headers are built for each request from the CloudId's current access token.
                return CloudId.getRequestProperties(cloudId.getAccessToken());
            }
        };

        NetResult fitFileResult = fitFileRequest.executeSync();

        // The elapsed time counts from the start of the method, so the file-name checks are
        // included.
        Log.ve(TAG, fitFileResult.success(), "downloadFit", fitFileResult, "took", TimePeriod.upTimeElapsedMs(t0) + " ms");

        return fitFileResult;
    }

    public String getCloudSummaryToken() {
        return getString(Keys.SummaryToken);
    }

    public long getFitFileUpdateTimeMs() {
        return getTimeInstantMs("workout_file:updated_at");
    }

    @Nullable
    public String getFitFilename() {
        String fitUrl = getFitUrl();
        if (fitUrl == null) {
            Log.e(TAG, "getFitFilename no fitUrl");
            return null;
        }

        Uri uri = Uri.parse(fitUrl);
        String lastPathSegment = uri.getLastPathSegment();
        // Underscores become spaces, so a URL ending in morning_ride.fit yields "morning
        // ride.fit"; a URL with no path segment gives null.
        return lastPathSegment != null ? lastPathSegment.replace("_", " ") : lastPathSegment;
    }

    public String getFitUrl() {
        return queryString("workout_file:file:url");
    }

    public int getFitnessAppId() {
        return getInteger(Keys.FitnessAppId, 14);
    }

    public long getLatestUpdateTimeMs() {
        // Whichever changed last wins; a summary updated at 1000 ms with a file updated at 2500 ms
        // reports 2500.
        return Math.max(getUpdateTimeMs(), getFitFileUpdateTimeMs());
    }

    public String getName() {
        return getString(Keys.Name);
    }

    public long getStartTimeMs() {
        return getTimeInstantMs(Keys.StartedAt);
    }

    public final boolean setUpdateTimeMs(long timeMs) {
        // The milliseconds are stored as a time string, the same form the server returns in
        // updated_at.
        return put(Keys.UpdatedAt, getTimeStrFromTimeMs(timeMs));
    }

    @Nullable
    public StdFitFile getStdFitFile(@NonNull File folder) {
        String filename = getFitFilename();
        if (filename == null) {
            Log.e(TAG, "getStdFitFile no fitFilename");
            return null;
        }

        File fitFile = new File(folder, filename);
        StdFitFile stdFitFile = StdFitFile.fromFile(fitFile);
        // A null from fromFile means the name was not accepted as a FIT file, so no workout can be
        // derived from it.
        if (stdFitFile == null) {
            Log.e(TAG, "getStdFitFile bad fitFile", fitFile);
            return null;
        }
        return stdFitFile;
    }

    @Nullable
    public StdWorkoutId getStdWorkoutId() {
        String summaryToken = getCloudSummaryToken();
        // The token is tried first because it needs no file system access; an unparsable token
        // falls through to the file.
        if (summaryToken != null) {
            // Load StdWorkoutId directly from CloudSummaryToken
            StdWorkoutId stdWorkoutId = StdWorkoutId.fromCloudSummaryToken(summaryToken);
            if (stdWorkoutId != null) {
                return stdWorkoutId;
            } else {
                Log.w(TAG, "getStdWorkoutId invalid summaryToken", summaryToken);
            }
        }

        // Load StdWorkoutId directly from Fit file
        File fitFolder = StdFileManager.get().getFitFolder();
        // The fallback resolves the FIT file name inside the app's FIT folder, so it depends on
        // that folder being available.
        if (fitFolder == null) {
            Log.e(TAG, "getStdWorkoutId FS error");
        } else {
            StdFitFile stdFitFile = getStdFitFile(fitFolder);
            if (stdFitFile != null) {
                return stdFitFile.getStdWorkoutId();
            } else {
                Log.w(TAG, "getStdWorkoutId no stdFitFile");
            }
        }

        // Reached when neither the token nor the file gives a workout id.
        return null;
    }

    public String getTimeZoneId() {
        return getString(Keys.TimeZoneId);
    }

    public int getWorkoutCloudId() {
        return getInteger("workout_id", 0);
    }

    @Override
    public boolean isDeleted() {
        return getBoolean(Keys.Deleted, false);
    }

    @Override
    public String toString() {
        return "CloudSummary" +
                "[clId=" + getClIdInt() +
                " " + getUpdateTimeMs() +
                "]";
    }

    /**
     * JSON key names shared by the getters, the setter and the static requests; WorkoutType is
     * used only when sending summary info.
     */
    private static class Keys {
        static final String Deleted = "deleted";
        static final String StartedAt = "started_at";
        static final String FitnessAppId = "fitness_app_id";
        static final String Name = "name";
        static final String TimeZoneId = "time_zone";
        static final String SummaryToken = "summary_token";
        static final String WorkoutType = "workout_type_id";
        static final String UpdatedAt = "updated_at";
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Sync Static
    //
    //////////////////////////////////////////////////////////////////////////////////////////////////////

    public static long sendSummaryInfo(@NonNull CloudId cloudId, int cloudSummaryId, @Nullable String tmpName, int workoutTypeId) {
        // Builds a partial update: the name only when one is given, the workout type always.
        JsonObject summary = new JsonObject();

        if (tmpName != null) {
            summary.put(Keys.Name, tmpName);
        }

        summary.put(Keys.WorkoutType, workoutTypeId);

        CloudUrl url = CloudServerType.getWorkoutSummaryUrl(cloudSummaryId, cloudId.getCloudServerType());

        CloudRequest request = new CloudRequest(url, 0, cloudId.getAccessToken(), TAG);
        // The fields are nested under "workout_summary" in the request body.
        request.set("workout_summary", summary.getRaw());

        NetResult result = request.executeSync();

        // A failed request, a missing body and a missing updated_at all give 0, so callers cannot
        // tell these cases apart from the return value alone.
        if (!result.success()) {
            Log.e(TAG, "sendSummaryInfo FAILED", result);
            return 0;
        }

        JsonObject jsonRsp = result.getJsonObject();
        if (jsonRsp == null) {
            Log.e(TAG, "delete no jsonRsp");
            return 0;
        }

        String updatedAtStr = jsonRsp.getString(Keys.UpdatedAt);
        if (updatedAtStr == null) {
            Log.e(TAG, "delete no updated_at");
            return 0;
        }

        return getTimeMsFromTimeStr(updatedAtStr);
    }

    /**
     * Parses the response of a FIT upload made elsewhere, using the same updated_at extraction as
     * sendSummaryInfo.
     */
    public static long getUpdatedAtMsFromUploadFitRsp(@NonNull NetResult result) {
        JsonObject jsonRsp = result.getJsonObject();
        if (jsonRsp == null) {
            Log.e(TAG, "getUpdatedAtMsFromUploadFitRsp no json");
            return 0;
        }

        String updatedAtStr = jsonRsp.getString(Keys.UpdatedAt);
        if (updatedAtStr == null) {
            Log.e(TAG, "getUpdatedAtMsFromUploadFitRsp no updatedAtStr");
            return 0;
        }

        return getTimeMsFromTimeStr(updatedAtStr);
    }

    /**
     * @return updatedAt time
     */
    public static long delete(@NonNull CloudId cloudId, int cloudSummaryId) {
        // The delete request runs synchronously, so this insists on a worker thread before making
        // it.
        ThreadChecker.assertWorker();

        CloudUrl url = CloudServerType.getUserSummariesUrl(cloudId.getUserClIdInt(), cloudSummaryId, cloudId.getCloudServerType());
        NetResult result = new CloudRequest(url, 2, cloudId.getAccessToken(), TAG).executeSync();

        // The success flag is only logged; the method goes on to read updated_at from any JSON
        // body the response carries.
        Log.ve(TAG, result.success(), "delete", result);

        JsonObject jsonRsp = result.getJsonObject();
        if (jsonRsp == null) {
            Log.e(TAG, "delete no jsonRsp");
            return 0;
        }

        String updatedAtStr = jsonRsp.getString(Keys.UpdatedAt);
        if (updatedAtStr == null) {
            Log.e(TAG, "delete no updated_at");
            return 0;
        }

        return getTimeMsFromTimeStr(updatedAtStr);
    }
}
