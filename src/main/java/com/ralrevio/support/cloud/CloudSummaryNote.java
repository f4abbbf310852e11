/*
 * Wraps one workout-summary note kept as cloud JSON and exchanges it with the server. queryForClId
 * fetches a single note and send pushes a local CloudSummaryNoteDao, and on success each builds a
 * CloudSummaryNote from the response JSON. A 404 reply, or a deleted note that never got a cloud
 * id, instead yields a note built locally and flagged deleted, so callers can mirror the deletion.
 * The updateFrom methods here and on the Dao copy fields between the cloud and local forms.
 * getSummaryDbId looks up the local summary row id on first use and caches it in the same JSON.
 */
package com.ralrevio.support.cloud;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ralrevio.common.io.JsonObject;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * A CloudSummaryNote
 */
@SuppressWarnings("NullableProblems")
public class CloudSummaryNote extends CloudObject implements StdCloudSyncable {

    private static final String TAG = "CloudSummaryNote";

    /**
     * Keys wrapped in '#' are written locally, never read from the server: deleted marks notes
     * built by mockRemoteDelete, and summaryDbId caches a local database id.
     */
    private static class Keys {

        // Generated
        static final String deleted = "#deleted#";
        static final String summaryDbId = "#summaryDbId#";              // NOT FROM THE CLOUD

        // Server
        static final String summary_id = "workout_summary_id";
        static final String title = "title";
        static final String body = "body";
        static final String position = "position";
    }

    protected CloudSummaryNote(@NonNull CloudId cloudId) {
        super(cloudId);
    }

    public CloudSummaryNote(@NonNull CloudId cloudId, @NonNull JSONObject note) {
        super(cloudId, note);
    }

    //
    // GETTERS
    //

    @NonNull
    public String getBody() {
        return getString(Keys.body, "");
    }

    public int getPosition() {
        return getInteger(Keys.position, 0);
    }

    public int getSummaryClId() {
        return getInteger(Keys.summary_id, 0);
    }

    /**
     * The cached id is used when present; otherwise it is resolved through StdPeriodDao by the
     * summary's cloud id and stored with put, so later calls skip the query. If no period row
     * matches, 0 is returned and nothing is cached, so the next call queries again.
     */
    public int getSummaryDbId() {
        int dbId = getInteger(Keys.summaryDbId, 0);

        if (dbId == 0) {
            Log.v(TAG, "getSummaryDbId updating from StdPeriodDao");
            StdPeriodDao workout = StdPeriodDao.queryForSummaryClId(getSummaryClId());
            if (workout != null) {
                dbId = workout.getDbId();
                put(Keys.summaryDbId, dbId);
            }
        }

        return dbId;
    }

    @NonNull
    public String getTitle() {
        return getString(Keys.title, "");
    }

    @Override
    public boolean isDeleted() {
        // Within this class only mockRemoteDelete sets this key, so other notes read false.
        return getBoolean(Keys.deleted, false);
    }

    //
    // SETTERS
    //

    private void setDeleted(boolean deleted) {
        put(Keys.deleted, deleted);
    }

    /**
     * A null body is logged and rejected with false, leaving the stored value untouched; setTitle
     * treats null the same way.
     */
    public boolean setBody(@Nullable String body) {
        if (body == null) {
            Log.e(TAG, "setBody no body");
            return false;
        }
        return put(Keys.body, body);
    }

    public boolean setPosition(int position) {
        return put(Keys.position, position);
    }

    public boolean setSummaryClId(int clId) {
        return put(Keys.summary_id, clId);
    }

    public boolean setTitle(@Nullable String title) {
        if (title == null) {
            Log.e(TAG, "setTitle no title");
            return false;
        }
        return put(Keys.title, title);
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CloudSummaryNote");
        sb.append(" [");
        sb.append(" user=");
        sb.append(getUserClIdInt());
        sb.append(" clId=");
        sb.append(getClIdInt());
        sb.append(" del=");
        sb.append(isDeleted() ? 1 : 0);
        sb.append(" sumClId=");
        sb.append(getSummaryClId());
        sb.append(" title=");
        sb.append(getTitle());
        sb.append(" body=");
        sb.append(getBody().length());
        sb.append("chars");
        sb.append(" pos=");
        sb.append(getPosition());
        sb.append("]");
        return sb.toString();
    }

    /**
     * For maintaining a CloudSummaryNote mirror in StdDatabase
     */
    public boolean updateFrom(@NonNull CloudSummaryNoteDao mirror) {
        // Uses |= so every setter runs even after one reports a change. The deleted flag is not
        // copied; mockRemoteDelete sets it afterwards.
        boolean changed = false;
        changed |= setBody(mirror.getBody());
        changed |= setPosition(mirror.getPosition());
        changed |= setSummaryClId(mirror.getSummaryClId());
        changed |= setTitle(mirror.getTitle());
        changed |= setClId(mirror.getClIdInt());
        return changed;
    }

    @Nullable
    public static CloudSummaryNote queryForClId(@NonNull CloudId cloudId, int workoutNoteClId, int workoutClId) {
        CloudUrl url = CloudServerType.getSummaryNoteUrl(workoutNoteClId, workoutClId, cloudId.getCloudServerType());
        CloudRequest cloudRequest = new CloudRequest(url, 3, cloudId.getAccessToken(), TAG);
        NetResult result = cloudRequest.executeSync();
        if (result.success()) {
            JSONObject rspJson = result.getJSONObject();
            if (rspJson == null) {
                Log.e(TAG, "queryForClId no json");
                return null;

            } else {
                return new CloudSummaryNote(cloudId, rspJson);
            }

        } else {
            // A 404 is taken to mean the note is gone on the server, so a note flagged deleted is
            // returned. Any other failure, or a success without JSON, returns null.
            int code = result.getHttpRspCode(0);
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return mockRemoteDelete(cloudId, workoutNoteClId, workoutClId);
            }
        }

        return null;
    }

    @Nullable
    @WorkerThread
    public static CloudSummaryNote send(@NonNull CloudId cloudId, @NonNull CloudSummaryNoteDao noteDao) {
        JsonObject note = new JsonObject();

        int summClId = noteDao.getSummaryClId();

        int summDbId = noteDao.getSummaryDbId();
        // If the Dao lacks the summary cloud id, it is recovered from the StdPeriodDao row found
        // by the local summary id. If that also gives 0, the note cannot be addressed on the
        // server, so nothing is sent and null is returned.
        if (summClId == 0) {
            Log.e(TAG, "send no summaryClId, querying StdPeriodDao");
            StdPeriodDao workout = StdPeriodDao.queryForSummaryDbId(summDbId);
            if (workout != null) {
                summClId = workout.getSummaryClId();
            }
            if (summClId == 0) {
                Log.e(TAG, "send no summaryClId in StdPeriodDao");
                return null;
            }
        }

        int noteClId = noteDao.getClIdInt();
        String title = noteDao.getTitle();


        // An empty title is sent as "Note"; the local Dao keeps its empty title.
        note.put(Keys.title, title.isEmpty() ? "Note" : title);
        note.put(Keys.body, noteDao.getBody());
        note.put(Keys.position, noteDao.getPosition());


        CloudRequest cloudRequest;
        // A positive cloud id means the note already exists remotely, so the URL names that note
        // and the request code follows the deleted flag.
        if (noteClId > 0) {
            CloudUrl url = CloudServerType.getSummaryNoteUrl(noteClId, summClId, cloudId.getCloudServerType());
            if (noteDao.isDeleted()) {
                cloudRequest = new CloudRequest(url, 2, cloudId.getAccessToken(), TAG);

            } else {
                cloudRequest = new CloudRequest(url, 0, cloudId.getAccessToken(), TAG);
            }

        } else {
            // Without a cloud id the note was never created remotely, so the URL names the
            // summary's note collection. A locally deleted note gets a deleted note built from the
            // Dao, with no network call.
            CloudUrl url = CloudServerType.getSummaryNoteUrl(summClId, cloudId.getCloudServerType());
            if (noteDao.isDeleted()) {
                Log.e(TAG, "send create/cannot POST a locally deleted workout");
                return mockRemoteDelete(cloudId, noteDao);

            } else {
                cloudRequest = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG);
            }
        }

        // The note's JSON goes into the request under the key "workout_summary_note".
        cloudRequest.set("workout_summary_note", note.getRaw());

        //----------------------------------------------------------------------------------------

        NetResult result = cloudRequest.executeSync();

        if (result.success()) {
            JSONObject rspJson = result.getJSONObject();
            if (rspJson == null) {
                Log.e(TAG, "send no rspJson");
                return null;

            } else {
                return new CloudSummaryNote(cloudId, rspJson);
            }

        } else {
            // Handles a 404 as queryForClId does, but the deleted note copies the Dao's fields.
            int code = result.getHttpRspCode(0);
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                Log.w(TAG, "send executeSync not found, assumed hard deleted", result, cloudRequest.getUrl());
                return mockRemoteDelete(cloudId, noteDao);
            }
        }

        Log.e(TAG, "send executeSync FAILED", result, cloudRequest.getUrl());

        return null;
    }

    /**
     * Create the impact of a successful DELETE call
     */
    @NonNull
    private static CloudSummaryNote mockRemoteDelete(CloudId cloudId, int noteId, int summaryClId) {
        // Only the two ids and the deleted flag are set, so body and title read "" and position
        // reads 0.
        CloudSummaryNote note = new CloudSummaryNote(cloudId);
        note.setSummaryClId(summaryClId);
        note.setClId(noteId);
        note.setDeleted(true);
        return note;
    }

    /**
     * Create the impact of a successful DELETE call
     */
    @NonNull
    private static CloudSummaryNote mockRemoteDelete(@NonNull CloudId cloudId, @NonNull CloudSummaryNoteDao noteDao) {
        CloudSummaryNote note = new CloudSummaryNote(cloudId);
        note.updateFrom(noteDao);
        // Runs after updateFrom because updateFrom does not copy the deleted flag.
        note.setDeleted(true);
        return note;
    }

}
