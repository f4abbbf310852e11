/*
 * Persists a local mirror of a workout-summary note as an ORMLite row in StdDatabase. updateFrom
 * copies a cloud note's fields into the row, and each setter reports whether it changed a value.
 * commit saves through the base commitInternal. When onChanged is called, it sends a local
 * broadcast that Listener subclasses receive with the row's database id and a tag. The static
 * queries find rows by cloud id, database id or summary database id, or list a user's rows updated
 * after a given time. toJson and getCrc serialise and checksum the same fields.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.codecs.Crc16;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabaseManager;
import com.ralrevio.support.intents.LocalIntentListener;

import java.io.IOException;
import java.util.List;

/**
 * A CloudSummaryNoteDao is a locally cached copy of a CloudSummaryNote.
 * <p>
 * Local lookup is done using ClId.
 */
@DatabaseTable(tableName = "CloudSummaryNoteDao")
@SuppressWarnings("NullableProblems")
public class CloudSummaryNoteDao extends CloudDao implements StdCloudSyncable {

    private static final String TAG = "CloudSummaryNoteDao";

    /**
     * These column names are shared between the field annotations and the queries.
     * queryForSummaryDbId relies on KEY_SUMMARY_DB_ID so its filter matches the column.
     */
    private static final String KEY_SUMMARY_DB_ID = "summaryDbId";
    private static final String KEY_SUMMARY_CLOUD_ID = "summaryClId";
    private static final String KEY_IS_DELETED = "isDeleted";

    //----------------------------------------------------------------------------------------------
    // MEMBERS
    //----------------------------------------------------------------------------------------------

    @DatabaseField(columnName = "title")
    private String mTitle;

    @DatabaseField(columnName = "body")
    private String mBody;

    @DatabaseField(columnName = "position")
    private int mPosition;

    @DatabaseField(columnName = KEY_SUMMARY_DB_ID)
    private int mSummaryDbId;

    @DatabaseField(columnName = KEY_SUMMARY_CLOUD_ID)
    private int mSummaryClId;

    /**
     * Stored as an int: setDeleted writes only 1 or 0, and isDeleted treats any positive value as
     * deleted.
     */
    @DatabaseField(columnName = KEY_IS_DELETED)
    protected int mIsDeleted; // mIsDeleted > 0 is deleted

    //----------------------------------------------------------------------------------------------
    // StdDao OVERRIDES
    //----------------------------------------------------------------------------------------------

    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Removes the row outright, unlike setDeleted, which only flags it and needs a commit to
     * persist.
     */
    public void hardDelete() {
        StdDatabaseManager.db().delete(this);
    }

    @Override
    protected void onChanged(@NonNull String intentTag) {
        super.onChanged(intentTag);
        // After the base handling, broadcasts the row's database id and the given tag so Listener
        // subclasses can react.
        Listener.notifyChanged(StdDatabaseManager.db().getContext(), getDbId(), intentTag);
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean includeHistory) throws IOException {
        super.toJson(writer, includeHistory);

        writer.put("body", getBody());
        writer.put("position", getPosition());
        writer.put("summClId", getSummaryClId());
        writer.put("summDbId", getSummaryDbId());
        writer.put("title", getTitle());
    }

    @NonNull
    @Override
    public Crc16 getCrc() {
        // Adds this class's fields to the base checksum. getToken always returns null here, so
        // that entry never varies between rows. Changing the order or set of fields changes the
        // checksum for identical data.
        Crc16 crc16 = super.getCrc();

        crc16.add(getBody());
        crc16.add(getPosition());
        crc16.add(getSummaryClId());
        crc16.add(getSummaryDbId());
        crc16.add(getTitle());
        crc16.add(getToken());
        crc16.add(isDeleted());

        return crc16;
    }

    //----------------------------------------------------------------------------------------------
    // GETTERS
    //----------------------------------------------------------------------------------------------

    /**
     * Never null
     */
    @NonNull
    public String getBody() {
        // A null column reads as "", so callers, toJson and getCrc never see null here; getTitle
        // does the same.
        return mBody == null ? "" : mBody;
    }

    public int getPosition() {
        return mPosition;
    }

    public int getSummaryClId() {
        return mSummaryClId;
    }

    public int getSummaryDbId() {
        return mSummaryDbId;
    }

    @NonNull
    public String getTitle() {
        return mTitle == null ? "" : mTitle;
    }

    @Override
    public boolean isDeleted() {
        return mIsDeleted > 0;
    }

    @Nullable
    @Override
    public String getToken() {
        return null; // There is no token associated with this Dao
    }

    @Override
    public int getCruxBoltTableType() {
        return 13;
    }

    //----------------------------------------------------------------------------------------------
    // SETTERS : return true if a change was made
    //----------------------------------------------------------------------------------------------

    public boolean setBody(@Nullable String body) {
        if (body == null) {
            Log.e(TAG, "setBody no body");
            return false;
        }
        // While mBody is still null, equals returns false, so the first assignment always reports
        // a change, even for "". Null input is logged and ignored with false, as in setTitle.
        boolean changed = !body.equals(mBody);
        mBody = body;
        return changed;
    }

    public boolean setDeleted(boolean isDeleted) {
        Log.v(TAG, this, "setDeleted", isDeleted);
        // Compares against the 1/0 encoding. For example, a stored 2 set to true reports a change
        // and is normalised to 1.
        boolean changed = (mIsDeleted != (isDeleted ? 1 : 0));
        mIsDeleted = isDeleted ? 1 : 0;
        return changed;
    }

    public boolean setPosition(int position) {
        boolean changed = (mPosition != position);
        mPosition = position;
        return changed;
    }

    public boolean setSummaryClId(int clId) {
        boolean changed = (mSummaryClId != clId);
        mSummaryClId = clId;
        return changed;
    }

    public boolean setSummaryDbId(int dbId) {
        boolean changed = (mSummaryDbId != dbId);
        mSummaryDbId = dbId;
        return changed;
    }

    public boolean setTitle(@Nullable String title) {
        if (title == null) {
            Log.e(TAG, "setTitle no title");
            return false;
        }
        boolean changed = !title.equals(mTitle);
        mTitle = title;
        return changed;
    }

    @Override
    @NonNull
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("CloudSummaryNoteDao");
        sb.append(" [");
        sb.append(" sumClId=");
        sb.append(mSummaryClId);
        sb.append(" sumDdId=");
        sb.append(mSummaryDbId);
        sb.append(" del=");
        sb.append(mIsDeleted);
        sb.append(" title=");
        sb.append(mTitle);
        sb.append(" body=");
        sb.append(mBody != null ? (mBody.length() + "chars") : "null");
        sb.append(" pos=");
        sb.append(mPosition);
        sb.append(']');
        return sb.toString();
    }

    /**
     * For maintaining a CloudSummaryNote mirror in StdDatabase
     */
    public boolean updateFrom(@NonNull CloudSummaryNote note) {
        // The non-short-circuit |= makes every setter run even after one reports a change.
        // note.getSummaryDbId() may query StdPeriodDao and cache the result in the note, so this
        // call can touch the database. If no period row matches, the local summary id becomes 0.
        // Unlike the cloud side, this copy also takes the deleted flag, the user id and the update
        // time.
        boolean changed = false;
        changed |= setClId(note.getClIdInt());
        changed |= setBody(note.getBody());
        changed |= setPosition(note.getPosition());
        changed |= setSummaryDbId(note.getSummaryDbId());
        changed |= setSummaryClId(note.getSummaryClId());
        changed |= setTitle(note.getTitle());
        changed |= setUserClId(note.getUserClIdInt());
        changed |= setUpdateTimeMs(note.getUpdateTimeMs());
        changed |= setDeleted(note.isDeleted());
        return changed;
    }

    //----------------------------------------------------------------------------------------------
    // REACTIVE UPDATING
    //----------------------------------------------------------------------------------------------

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "CloudSummaryNoteDao.";

        private static final String CHANGED = PREFIX + "CHANGED";

        protected void onChanged(int dbId, @NonNull String intentTag) {
        }

        //------------------------------------------------------------------------------------------

        @Override
        protected final void onReceive(@NonNull String action, @NonNull Intent intent) {
            // Any other action falls through to the error log. A missing dbId extra decodes as 0.
            switch (action) {
                case CHANGED:
                    onChanged(
                            intent.getIntExtra("dbId", 0),
                            intent.getStringExtra("intentTag"));
                    return;
            }

            Log.e(TAG, "onReceive", action, "FAILED");
        }

        @Override
        protected final void populateFilter(@NonNull IntentFilter filter) {
            filter.addAction(CHANGED);
        }

        /**
         * Private, so only the Dao's onChanged sends this broadcast. The extra names must match
         * the ones read in onReceive.
         */
        private static void notifyChanged(
                @NonNull Context context,
                int dbId,
                @NonNull String intentTag) {
            Intent intent = new Intent(CHANGED);
            intent.putExtra("dbId", dbId);
            intent.putExtra("intentTag", intentTag);
            sendLocalBroadcast(context, intent);
        }

    }

    //----------------------------------------------------------------------------------------------
    // QUERY
    //----------------------------------------------------------------------------------------------

    @Nullable
    @WorkerThread
    public static CloudSummaryNoteDao queryForClId(int clId) {
        // queryForFirst returns only the first matching row, or null when none match.
        StdDatabase.ColVal query = QUERY_CLID(clId);
        return StdDatabaseManager.db().queryForFirst(CloudSummaryNoteDao.class, null, query);
    }

    @Nullable
    @WorkerThread
    public static CloudSummaryNoteDao queryForDbId(int dbId) {
        return StdDatabaseManager.db().queryDbId(CloudSummaryNoteDao.class, dbId);
    }

    @Nullable
    @WorkerThread
    public static CloudSummaryNoteDao queryForSummaryDbId(int summaryDbId) {
        // A summary with several notes yields just one of them here.
        StdDatabase.ColVal query = new StdDatabase.ColVal(KEY_SUMMARY_DB_ID, summaryDbId);
        return StdDatabaseManager.db().queryForFirst(CloudSummaryNoteDao.class, null, query);
    }

    @NonNull
    @WorkerThread
    public static List<CloudSummaryNoteDao> queryUpdatedAfter(CloudId cloudId, long updateTimeMs) {
        ThreadChecker.assertWorker();

        // Combines a filter on the cloud user with one on update time, so a sync can fetch the
        // rows changed since a given moment.
        StdDatabase.ColVal userQuery = QUERY_USER(cloudId, false);
        StdDatabase.ColVal updateQuery = QUERY_UPDATED_AFTER_MS(updateTimeMs);

        return StdDatabaseManager.db().query(CloudSummaryNoteDao.class, null, userQuery, updateQuery);
    }

    //----------------------------------------------------------------------------------------------
    // CRUD
    //----------------------------------------------------------------------------------------------

    public boolean commit(long updateTimeMs, @Nullable String intentTag) {
        // Delegates to the base commitInternal, always passing true as the third argument for this
        // type.
        return commitInternal(updateTimeMs, intentTag, true);
    }

}
