/*
 * Maps one row of the CloudPlanDao table, which describes a cloud workout plan, and provides
 * static queries that return such rows either synchronously on a worker thread or through async
 * callbacks. Callers fill rows with the update methods from a CloudPlan or CruxBoltPlan; each
 * setter reports whether its field changed, so the caller can tell whether a save is needed. When
 * a saved row changes, onChanged removes the local plan file if the row is soft-deleted and then
 * broadcasts the plan id to PlanChangedReceiver subclasses. Rows can also be converted to a
 * CruxBoltPlan, a loaded CruxPlan, an encoded record or JSON. A transient CRC field is set only
 * inside the onPreComplete wrappers of queryForBtleSync and loadByToken, and toBoltPlan reads it.
 */
package com.ralrevio.support.cloud;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.codecs.Encoder;
import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.datatypes.Duration;
import com.ralrevio.common.io.FileHelper;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.LogUtil;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.threading.ThreadChecker;
import com.ralrevio.crux.plan.CruxPlan;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.cruxjni.crux.data_types.CruxWorkoutLocationType;
import com.ralrevio.cruxjni.crux.plan.CruxPlanCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlanProviderType;
import com.ralrevio.support.database.CloudSettings;
import com.ralrevio.support.database.Database;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.database.StdDatabase.Filter;
import com.ralrevio.support.intents.IntentReceiver;
import com.ralrevio.support.plan.PlanManager;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The table name matches TAG, which getTableName also returns, so both refer to the same table.
 */
@DatabaseTable(tableName = "CloudPlanDao")
public class CloudPlanDao extends CloudObject {

    private static final String TAG = "CloudPlanDao";

    /**
     * These callback subclasses fix the generic result type, so queries and their anonymous
     * wrappers can be typed as plan lists or single plans.
     */
    public static class PlanListCallback extends Database.ResultCallback<CloudPlanDao> {
    }

    public static class PlanCallback extends Database.SingleResultCallback<CloudPlanDao> {
    }

    /**
     * Delivers a loaded CruxPlan instead of a row; observeCruxPlan adapts a PlanCallback into this
     * type.
     */
    public static class CruxPlanCallback extends Database.SingleResultCallback<CruxPlan> {
    }

    //-----------------------------------------------------------------------------
    // receivers
    //-----------------------------------------------------------------------------

    public static class PlanChangedReceiver extends IntentReceiver {

        /**
         * The prefix keeps this action distinct from other actions a receiver may register.
         */
        private static final String ACTION_PREFIX = "CloudPlanDao.";
        private static final String ACTION_PLAN_CHANGED = ACTION_PREFIX + "PLAN_CHANGED";

        /*
         * Static broadcast methods
         */

        private static void broadcastPlanChanged(@NonNull Context context, @NonNull CruxPlanId planId, @Nullable String intentTag) {
            // The extra keys "planId" and "intentTag" must match the ones onIntent reads back, or
            // receivers get no plan id and only log a failure.
            Intent intent = new Intent(ACTION_PLAN_CHANGED);
            planId.populateIntent(intent, "planId");
            intent.putExtra("intentTag", intentTag);
            send(context, intent);
        }

        /*
         * Methods for subclasses to override
         */

        /**
         * Will be called when intent is broadcast
         */
        protected void onPlanChanged(@NonNull CruxPlanId planId, @Nullable String intentTag) {
        }

        //-----------------------------------------------------------------------------
        // IntentReceiver
        //-----------------------------------------------------------------------------

        @Override
        protected final void registerActions(@NonNull IntentFilter intentFilter) {
            intentFilter.addAction(ACTION_PLAN_CHANGED);
        }

        /**
         * A well-formed intent returns right after dispatch. A missing plan id logs a warning and
         * then breaks out to the error log below, so it produces two log lines. Any other action
         * goes straight to the error log.
         */
        @Override
        protected final void onIntent(@NonNull String action, @NonNull Intent intent) {
            switch (action) {
                case ACTION_PLAN_CHANGED:
                    CruxPlanId planId = CruxPlanId.fromIntent(intent, "planId");
                    String intentTag = intent.getStringExtra("intentTag");
                    if (planId != null) {
                        onPlanChanged(planId, intentTag);
                        return;
                    } else {
                        Logger.w(TAG, "onReceive no planId");
                    }
                    break;
            }

            // Reached only when the intent was not dispatched: either the action was not
            // recognised or the plan id could not be read from the intent.
            Logger.e(TAG, "onReceive", action, "FAILED");
        }
    }

    //-----------------------------------------------------------------------------
    // column names
    //-----------------------------------------------------------------------------

    private static final String PLAN_TYPE_COLUMN = "planType";
    private static final String PROVIDER_TYPE_COLUMN = "providerType";
    private static final String PROVIDER_ID_COLUMN = "providerId";
    private static final String FITNESS_APP_ID_COLUMN = "fitnessAppId";
    private static final String IS_DELETED_COLUMN = "isDeleted";
    private static final String PLAN_TOKEN_COLUMN = "planToken";
    private static final String IS_WAHOO_PREMIUM_COLUMN = "isWahooPremium";
    private static final String PLAN_WORKOUT_TYPE_COLUMN = "planWorkoutType";
    private static final String SCHEDULED_START_TIME_COLUMN = "scheduledStartTimeMs";

    //-----------------------------------------------------------------------------
    // Static filters
    //-----------------------------------------------------------------------------

    private static final Filter PLAN_TYPE_NOT_TWO_FILTER = new Filter(PLAN_TYPE_COLUMN, 2, Filter.Operator.ne);

    /**
     * Soft-deleted rows store 1 in isDeleted, so equality with 0 keeps only live rows.
     */
    private static final Filter NOT_DELETED_FILTER = new Filter(IS_DELETED_COLUMN, 0);

    /**
     * Shared by queryUnownedPlans; getPendingPlans builds its own filter with the same condition.
     */
    private static final Filter PROVIDER_TYPE_FIVE_FILTER = new Filter(PROVIDER_TYPE_COLUMN, 5);

    //-----------------------------------------------------------------------------
    // database fields
    //-----------------------------------------------------------------------------

    @DatabaseField(columnName = PLAN_TYPE_COLUMN)
    protected int mPlanType;

    @DatabaseField(columnName = PROVIDER_TYPE_COLUMN)
    protected int mProviderType;

    @DatabaseField(columnName = PROVIDER_ID_COLUMN)
    protected String mProviderId;

    @DatabaseField(columnName = FITNESS_APP_ID_COLUMN)
    private int mFitnessAppId;

    @DatabaseField(columnName = "name")
    protected String mName;

    @DatabaseField(columnName = IS_DELETED_COLUMN)
    protected int mIsDeleted;

    @DatabaseField(columnName = "providerUpdateTimeMs")
    protected long mProviderUpdateTimeMs;

    @DatabaseField(columnName = "locationType")
    private int mLocationType;

    @DatabaseField(columnName = PLAN_TOKEN_COLUMN)
    protected String mToken;

    @DatabaseField(columnName = SCHEDULED_START_TIME_COLUMN)
    protected long mScheduledStartTimeMs;

    /**
     * The no-argument constructor does not set this field, so rows created through it start with
     * workout type group 7 unless the database supplies a value. The other constructor assigns 7
     * explicitly.
     */
    @DatabaseField(columnName = PLAN_WORKOUT_TYPE_COLUMN)
    protected int mWorkoutTypeGroup = 7;

    @DatabaseField(columnName = IS_WAHOO_PREMIUM_COLUMN)
    protected int mIsWahooPremium;

    /**
     * Calculated in queryForBtleSync and loadByToken - ONLY VALID IN #onPreComplete
     */
    @Nullable
    private Long fileCrc;

    //-----------------------------------------------------------------------------
    // CloudObject Methods
    //-----------------------------------------------------------------------------

    @Override
    @WorkerThread
    protected void onChanged(@Nullable String intentTag) {
        // The row stays in the table as a soft delete, but its plan file on disk is removed here.
        if (isDeleted()) {
            // Hard delete plan file if it exists
            File planFile = CloudSettings.getInstance().getPlanFile(getCruxPlanId());
            // getPlanFile may return null, and the file may already be gone, so the delete is
            // attempted only when a regular file exists.
            if (planFile != null && planFile.isFile()) {
                boolean deleted = planFile.delete();
                Logger.logIf(TAG, deleted, "onChanged delete file for soft-deleted plan", LogUtil.toText(deleted), planFile);
            }
        }

        // The file is deleted before the broadcast, so a receiver that reacts to it no longer
        // finds the file of a deleted plan.
        Context context = Database.getSync().getContext();
        PlanChangedReceiver.broadcastPlanChanged(context, getCruxPlanId(), intentTag);
    }

    /**
     * Only sets the deletion timestamp and tag through the superclass. Callers such as
     * deleteAllForProvider call setDeleted(true) first so the isDeleted column is also set.
     */
    @WorkerThread
    public boolean markDeleted(long timestampMs, @Nullable String intentTag) {
        return super.softDelete(timestampMs, intentTag, true);
    }

    /**
     * Unlike markDeleted, this only notifies listeners and changes no fields.
     */
    @MainThread
    public void notifyChanged(long timestampMs, @Nullable String intentTag) {
        super.notifyListeners(timestampMs, intentTag);
    }

    //-----------------------------------------------------------------------------
    // Queries
    //-----------------------------------------------------------------------------

    @NonNull
    @Override
    protected String getTableName() {
        return TAG;
    }

    // type and workOutType
    @MainThread
    public static void queryByTypeAndWorkout(final int type, final int workoutType, @NonNull PlanListCallback planListCallback) {

        // Both are equality filters, so only rows that match the plan type and the workout type
        // group exactly are returned.
        Filter planTypeFilter = new Filter(PLAN_TYPE_COLUMN, type);
        Filter workOutTypeFilter = new Filter(PLAN_WORKOUT_TYPE_COLUMN, workoutType);

        Database.getAsync().queryAsync(CloudPlanDao.class, TAG, planListCallback, null, planTypeFilter, workOutTypeFilter);
    }

    @WorkerThread
    public static List<CloudPlanDao> getPendingPlans() {
        // Every synchronous query here starts with this check, matching its WorkerThread
        // annotation.
        ThreadChecker.check();

        // Non-deleted plans with a scheduled start time
        Filter planTypeUserFilter = new Filter(PLAN_TYPE_COLUMN, 0);
        // The two provider types are searched with separate queries, because the filters passed to
        // one query all apply at once, and one row cannot have both provider types.
        Filter userPlanProviderTypeFilter = new Filter(PROVIDER_TYPE_COLUMN, 5);
        Filter fitnessAppIdFilter = new Filter(PROVIDER_TYPE_COLUMN, 8);
        Filter notDeletedFilter = NOT_DELETED_FILTER;
        Filter scheduledStartTimeFilter = new Filter(SCHEDULED_START_TIME_COLUMN, 0, Filter.Operator.ne);

        StdDatabase db = Database.getSync();

        // Both queries share the plan type 0, not-deleted and nonzero scheduled-start conditions;
        // only the provider type filter differs.
        List<CloudPlanDao> plans = db.queryList(CloudPlanDao.class, null,
                planTypeUserFilter, userPlanProviderTypeFilter, notDeletedFilter, scheduledStartTimeFilter);
        // The second result set is appended to the first, so the returned list holds provider type
        // 5 rows followed by provider type 8 rows.
        plans.addAll(db.queryList(CloudPlanDao.class, null,
                planTypeUserFilter, fitnessAppIdFilter, notDeletedFilter, scheduledStartTimeFilter));

        logResults(TAG, plans);
        return plans;
    }

    /**
     * The CRC of each plan file is computed in the wrapping onPreComplete before the caller's
     * callback runs, because toBoltPlan(true) needs fileCrc and that value is documented as valid
     * only in onPreComplete.
     */
    public static void queryForBtleSync(@Nullable CloudAccount account, long userCloudId, final boolean includePlanTypeTwo, @NonNull PlanListCallback planListCallback) {
        Filter accountFilter = accountFilter(account, true);
        Filter cloudIdFilter = cloudIdFilter(userCloudId);
        // When includePlanTypeTwo is true, null is passed in place of the filter, so rows with
        // plan type 2 are returned as well.
        Filter planTypeTwoFilter = includePlanTypeTwo ? null : PLAN_TYPE_NOT_TWO_FILTER;

        Database db = Database.getAsync();
        db.queryAsync(CloudPlanDao.class, TAG, new PlanListCallback() {
            @Override
            public void onPreComplete(@NonNull List<CloudPlanDao> types) {
                // The hydration is timed and logged because it reads every plan file in the
                // result.
                long t = Duration.now();
                CloudSettings cloudSettings = CloudSettings.getInstance();
                for (CloudPlanDao dao : types) {
                    File planFile = cloudSettings.getPlanFile(dao.getCruxPlanId());
                    // When there is no plan file, fileCrc is null, and toBoltPlan(true) then
                    // reports the file as not OK.
                    dao.fileCrc = planFile != null ? FileHelper.crc(planFile) : null;
                }
                Logger.i(TAG, "queryForBtleSync hydrateCrc took", Duration.since(t), "ms");

                // The caller's callback runs only after every DAO in the list has its CRC.
                planListCallback.onPreComplete(types);
            }

            @Override
            public void onPostComplete(@NonNull List<CloudPlanDao> types) {
                planListCallback.onPostComplete(types);
            }
        }, null, accountFilter, cloudIdFilter, planTypeTwoFilter);
    }

    public static void queryByWahooPremium(boolean all, @NonNull PlanListCallback planListCallback) {
        // With all set, the filter is isWahooPremium >= 0, which matches both 0 and 1. Otherwise
        // it is equality with 0, so only rows with the flag cleared are returned.
        Filter wahooPremiumFilter = new Filter(IS_WAHOO_PREMIUM_COLUMN, 0, all ? Filter.Operator.ge : Filter.Operator.eq);

        Database.getAsync().queryAsync(CloudPlanDao.class, TAG, new PlanListCallback() {
            @Override
            public void onPreComplete(@NonNull List<CloudPlanDao> types) {
                // Provider type 5 rows without location type 1 are removed before the caller sees
                // the list. Example: a type 5 row with location type 255 is dropped, while a type
                // 8 row with any location type stays.
                removeUnsyncedProviderPlans(types);
                planListCallback.onPreComplete(types);
            }

            @Override
            public void onPostComplete(@NonNull List<CloudPlanDao> types) {
                planListCallback.onPostComplete(types);
            }
        }, null, wahooPremiumFilter, NOT_DELETED_FILTER, PLAN_TYPE_NOT_TWO_FILTER);
    }

    @WorkerThread
    @Nullable
    public static CloudPlanDao getByToken(@NonNull String planToken) {
        ThreadChecker.check();

        // Returns whatever queryOne gives for the token, including rows that are soft-deleted.
        Filter planTokenFilter = new Filter(PLAN_TOKEN_COLUMN, planToken);
        return Database.getSync().queryOne(CloudPlanDao.class, null, planTokenFilter);
    }

    /**
     * The CRC is computed only when hydrateCrc is set and a row was found, so a missing token
     * gives a null DAO with no file access.
     */
    @WorkerThread
    public static void loadByToken(@NonNull String planToken, boolean hydrateCrc, @NonNull PlanCallback planCallback) {
        Filter filter = new Filter(PLAN_TOKEN_COLUMN, planToken);
        Database db = Database.getAsync();

        db.getOneAsync(CloudPlanDao.class, TAG, new PlanCallback() {
            @Override
            public void onPreComplete(@Nullable CloudPlanDao dao) {
                // As in queryForBtleSync, fileCrc is set here so the caller's onPreComplete can
                // call toBoltPlan(true).
                if (hydrateCrc && dao != null) {
                    File planFile = CloudSettings.getInstance().getPlanFile(dao.getCruxPlanId());
                    dao.fileCrc = planFile != null ? FileHelper.crc(planFile) : null;
                }
                planCallback.onPreComplete(dao);
            }

            @Override
            public void onPostComplete(@Nullable CloudPlanDao dao) {
                planCallback.onPostComplete(dao);
            }
        }, null, filter);
    }

    /**
     * Selects provider type 5 rows with userCloudId 0. Soft-deleted rows are not excluded.
     */
    public static void queryUnownedPlans(@NonNull PlanListCallback planListCallback) {
        Filter filter = new Filter("userCloudId", 0);
        Filter fitnessAppIdFilter = PROVIDER_TYPE_FIVE_FILTER;
        Database db = Database.getAsync();
        db.queryAsync(CloudPlanDao.class, TAG, planListCallback, null, filter, fitnessAppIdFilter);
    }

    @MainThread
    public static void queryByScheduledRange(long fromTime, long toTime, @NonNull PlanListCallback planListCallback) {
        // The range is half-open. With fromTime 1000 and toTime 2000, a plan at 1000 is returned
        // and a plan at 2000 is not.
        Filter fromDateFilter = new Filter("scheduledStartTimeMs", fromTime, Filter.Operator.ge);
        Filter toDateFilter = new Filter("scheduledStartTimeMs", toTime, Filter.Operator.lt);

        Database.getAsync().queryAsync(CloudPlanDao.class, TAG, new PlanListCallback() {
            @Override
            public void onPreComplete(@NonNull List<CloudPlanDao> types) {
                removeUnsyncedProviderPlans(types);
                planListCallback.onPreComplete(types);
            }

            @Override
            public void onPostComplete(@NonNull List<CloudPlanDao> types) {
                planListCallback.onPostComplete(types);
            }
        }, null, fromDateFilter, toDateFilter, PLAN_TYPE_NOT_TWO_FILTER, NOT_DELETED_FILTER);
    }

    public static void queryForUser(long cloudUserId, @NonNull PlanListCallback planListCallback) {
        Filter userCloudIdFilter = cloudIdFilter(cloudUserId);
        Database.getAsync().queryAsync(CloudPlanDao.class, TAG, planListCallback, null, userCloudIdFilter);
    }

    /**
     * With includePlanTypeTwo the call is the same as queryForUser; otherwise rows of plan type 2
     * are left out. Neither branch excludes soft-deleted rows.
     */
    public static void queryForUserFiltered(long cloudId, boolean includePlanTypeTwo, @NonNull PlanListCallback planListCallback) {
        if (includePlanTypeTwo) {
            queryForUser(cloudId, planListCallback);
        } else {
            Filter userCloudIdFilter = cloudIdFilter(cloudId);
            Filter planTypeTwoFilter = PLAN_TYPE_NOT_TWO_FILTER;
            Database.getAsync().queryAsync(CloudPlanDao.class, TAG, planListCallback, null, userCloudIdFilter, planTypeTwoFilter);
        }
    }

    // Removes provider type 5 plans whose location type is not 1
    private static void removeUnsyncedProviderPlans(@NonNull List<CloudPlanDao> plans) {
        // An explicit iterator is used so rows can be removed in place while the list is walked;
        // removing through the list inside a for-each loop would throw
        // ConcurrentModificationException.
        Iterator<CloudPlanDao> iterator = plans.iterator();
        while (iterator.hasNext()) {
            CloudPlanDao next = iterator.next();
            if (next.getProviderType() == 5) {
                if (next.getLocationType() != 1) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * A null id is logged and ignored, so an update can never clear a stored provider id; true
     * means the field actually changed.
     */
    private boolean setProviderId(@Nullable String providerId) {
        if (providerId == null) {
            Logger.w(TAG, "setProviderId no providerId");
            return false;
        } else if (Objects.equals(mProviderId, providerId)) {
            return false;
        } else {
            mProviderId = providerId;
            return true;
        }
    }

    /**
     * Returns true only when the stored provider type differs from the new one.
     */
    private boolean setProviderType(int providerType) {
        if (mProviderType == providerType) {
            return false;
        } else {
            mProviderType = providerType;
            return true;
        }
    }

    /**
     * A null token is logged and ignored, so the stored token is kept; the return value feeds the
     * change flag of the update methods.
     */
    private boolean setToken(@Nullable String token) {
        if (token == null) {
            Logger.w(TAG, "setToken no token");
            return false;
        } else if (Objects.equals(mToken, token)) {
            return false;
        } else {
            mToken = token;
            return true;
        }
    }

    //-----------------------------------------------------------------------------
    // Deletion
    //-----------------------------------------------------------------------------

    @MainThread
    public static void deleteAllForProvider(int providerType, @Nullable Set<CruxPlanId> retainedPlans, @NonNull final String intentTag) {

        // Only rows that are not already deleted are loaded, so a repeated call does not re-delete
        // rows or count them twice.
        Filter providerTypeFilter = new Filter(PROVIDER_TYPE_COLUMN, providerType);
        Filter notDeletedFilter = NOT_DELETED_FILTER;
        Database.getAsync().queryAsync(CloudPlanDao.class, TAG, new PlanListCallback() {
            @Override
            public void onPreComplete(@NonNull List<CloudPlanDao> plans) {

                Logger.i(TAG, "<< CloudPlanDao onPreComplete in deleteAll",
                        CruxBoltPlanProviderType.toString(providerType),
                        "plans=" + plans.size());

                // Counts only the rows deleted in this pass, for the debug log below.
                int deleteCount = 0;

                for (CloudPlanDao plan : plans) {
                    CruxPlanId planId = plan.getCruxPlanId();
                    // A null retainedPlans deletes every live plan of the provider. Matching
                    // relies on CruxPlanId equality with the id rebuilt from each row.
                    if (retainedPlans != null && retainedPlans.contains(planId)) {
                        continue;
                    }
                    Logger.v(TAG, "deleteAll deleting", plan);
                    // Sets the isDeleted column before markDeleted, so the soft-delete path and
                    // onChanged see the row as deleted and remove its plan file.
                    plan.setDeleted(true);
                    plan.markDeleted(-1, intentTag);
                    deleteCount++;
                }

                Logger.d(TAG, "deleteAll deleteCount=" + deleteCount);
            }
        }, null, providerTypeFilter, notDeletedFilter);
    }

    @WorkerThread
    @Nullable
    public static CloudPlanDao getByPlanId(@NonNull CruxPlanId planId) {
        ThreadChecker.check();

        // The provider type from the id decides whether the fitness app id also takes part in the
        // lookup.
        int providerType = planId.getCruxPlanProviderType();

        Filter providerTypeFilter = new Filter(PROVIDER_TYPE_COLUMN, providerType);
        Filter providerIdFilter = new Filter(PROVIDER_ID_COLUMN, planId.getProviderId());
        // For provider type 8 the fitness app id is also matched, since provider id alone is not
        // used as the key there. For other types null is passed and only provider type and
        // provider id are matched.
        Filter fitnessAppIdFilter = providerType == 8 ? new Filter(FITNESS_APP_ID_COLUMN,
                planId.getFitnessAppId()) : null;

        StdDatabase db = Database.getSync();
        return db.queryOne(CloudPlanDao.class, null, providerTypeFilter, providerIdFilter, fitnessAppIdFilter);
    }

    /**
     * Async twin of getByPlanId that builds the same three filters, so a change to one lookup must
     * be made in both.
     */
    @MainThread
    public static void observeByPlanId(@NonNull CruxPlanId planId, @NonNull PlanCallback planCallback) {
        int providerType = planId.getCruxPlanProviderType();

        Filter providerTypeFilter = new Filter(PROVIDER_TYPE_COLUMN, providerType);
        Filter providerIdFilter = new Filter(PROVIDER_ID_COLUMN, planId.getProviderId());
        Filter fitnessAppIdFilter = providerType == 8 ? new Filter(FITNESS_APP_ID_COLUMN,
                planId.getFitnessAppId()) : null;

        Database db = Database.getAsync();
        db.getOneAsync(CloudPlanDao.class, TAG, planCallback, null, providerTypeFilter, providerIdFilter,
                fitnessAppIdFilter);
    }

    /**
     * Returns every row, soft-deleted ones included, with no filters.
     */
    @WorkerThread
    public static List<CloudPlanDao> getAll() {
        ThreadChecker.check();

        StdDatabase db = Database.getSync();
        List<CloudPlanDao> plans = db.queryAll(CloudPlanDao.class);
        logResults(TAG, plans);
        return plans;
    }

    /**
     * Unlike getByPlanType and the other plan type queries, this one leaves out soft-deleted rows.
     */
    @WorkerThread
    public static List<CloudPlanDao> getByProviderType(int providerType) {
        ThreadChecker.check();

        Filter providerTypeFilter = new Filter(PROVIDER_TYPE_COLUMN, providerType);
        Filter notDeletedFilter = NOT_DELETED_FILTER;

        StdDatabase db = Database.getSync();
        List<CloudPlanDao> plans = db.queryList(CloudPlanDao.class, null, providerTypeFilter, notDeletedFilter);
        logResults(TAG, plans);
        return plans;
    }

    /**
     * Soft-deleted rows are included.
     */
    @WorkerThread
    @NonNull
    public static List<CloudPlanDao> getByPlanType(int planType) {
        ThreadChecker.check();

        Filter planTypeFilter = new Filter(PLAN_TYPE_COLUMN, planType);

        StdDatabase db = Database.getSync();
        List<CloudPlanDao> plans = db.queryList(CloudPlanDao.class, null, planTypeFilter);
        logResults(TAG, plans);
        return plans;
    }

    /**
     * Both conditions must match; soft-deleted rows are included.
     */
    @WorkerThread
    @NonNull
    public static List<CloudPlanDao> getByPlanTypeAndProviderType(int planType, int providerType) {
        ThreadChecker.check();

        Filter planTypeFilter = new Filter(PLAN_TYPE_COLUMN, planType);
        Filter providerTypeFilter = new Filter(PROVIDER_TYPE_COLUMN, providerType);

        StdDatabase db = Database.getSync();
        List<CloudPlanDao> plans = db.queryList(CloudPlanDao.class, null, planTypeFilter, providerTypeFilter);
        logResults(TAG, plans);
        return plans;
    }

    /**
     * All three conditions are equality filters, and soft-deleted rows are included.
     */
    @WorkerThread
    @NonNull
    public static List<CloudPlanDao> getByPlanProviderWorkout(int planType,
                                                              int providerType,
                                                              int workoutTypeGroup) {
        ThreadChecker.check();

        Filter planTypeFilter = new Filter(PLAN_TYPE_COLUMN, planType);
        Filter providerTypeFilter = new Filter(PROVIDER_TYPE_COLUMN, providerType);
        Filter workoutTypeGroupFilter = new Filter(PLAN_WORKOUT_TYPE_COLUMN, workoutTypeGroup);

        StdDatabase db = Database.getSync();
        List<CloudPlanDao> plans = db.queryList(CloudPlanDao.class, null, planTypeFilter, providerTypeFilter,
                workoutTypeGroupFilter);
        logResults(TAG, plans);
        return plans;
    }

    /**
     * Same three filters as getByPlanProviderWorkout, delivered through async callbacks on the
     * main thread.
     */
    @MainThread
    public static void observeByPlanProviderWorkout(int planType,
                                                    int providerType,
                                                    int workoutTypeGroup,
                                                    @NonNull PlanListCallback planListCallback) {

        Filter planTypeFilter = new Filter(PLAN_TYPE_COLUMN, planType);
        Filter providerTypeFilter = new Filter(PROVIDER_TYPE_COLUMN, providerType);
        Filter workoutTypeGroupFilter = new Filter(PLAN_WORKOUT_TYPE_COLUMN, workoutTypeGroup);

        Database db = Database.getAsync();
        db.queryAsync(CloudPlanDao.class, TAG, planListCallback, null, planTypeFilter, providerTypeFilter,
                workoutTypeGroupFilter);
    }

    /**
     * The boolean is stored as 0 or 1; the method returns true only when the stored value changes.
     */
    public boolean setDeleted(boolean deleted) {
        if (mIsDeleted == (deleted ? 1 : 0)) {
            return false;
        } else {
            mIsDeleted = deleted ? 1 : 0;
            return true;
        }
    }

    /**
     * Returns true only when the stored fitness app id differs from the new one.
     */
    public boolean setFitnessAppId(int fitnessAppId) {
        if (mFitnessAppId == fitnessAppId) {
            return false;
        } else {
            mFitnessAppId = fitnessAppId;
            return true;
        }
    }

    public boolean setLocationType(int locationType) {
        if (mLocationType == locationType) {
            return false;
        } else {
            mLocationType = locationType;
            return true;
        }
    }

    /**
     * Like setToken, a null name is logged and ignored, so the stored name is never cleared
     * through this path.
     */
    public boolean setName(@Nullable String name) {
        if (name == null) {
            Logger.w(TAG, "setName no name");
            return false;
        } else if (Objects.equals(mName, name)) {
            return false;
        } else {
            mName = name;
            return true;
        }
    }

    public boolean setPlanType(int planType) {
        if (mPlanType == planType) {
            return false;
        } else {
            mPlanType = planType;
            return true;
        }
    }

    public boolean setProviderUpdateTimeMs(long providerUpdateTimeMs) {
        if (mProviderUpdateTimeMs == providerUpdateTimeMs) {
            return false;
        } else {
            mProviderUpdateTimeMs = providerUpdateTimeMs;
            return true;
        }
    }

    public boolean setScheduledStartTimeMs(long scheduledStartTimeMs) {
        if (mScheduledStartTimeMs == scheduledStartTimeMs) {
            return false;
        } else {
            mScheduledStartTimeMs = scheduledStartTimeMs;
            return true;
        }
    }

    /**
     * Unlike the other setters, this one always writes the field. Any nonzero stored value counts
     * as set, so a row holding 2 becomes 1 and the method still returns false.
     */
    public boolean setWahooPremium(boolean wahooPremium) {
        boolean wasWahooPremium = mIsWahooPremium != 0;
        mIsWahooPremium = wahooPremium ? 1 : 0;
        return wasWahooPremium != wahooPremium;
    }

    public boolean setWorkoutTypeGroup(int workoutTypeGroup) {
        if (mWorkoutTypeGroup == workoutTypeGroup) {
            return false;
        } else {
            mWorkoutTypeGroup = workoutTypeGroup;
            return true;
        }
    }

    /**
     * A new id is built on every call from provider type, provider id and fitness app id. It is
     * the key used for plan files, broadcasts and lookups.
     */
    @NonNull
    public CruxPlanId getCruxPlanId() {
        return new CruxPlanId(getProviderType(), getProviderId(), getFitnessAppId());
    }

    @Override
    public boolean isDeleted() {
        return mIsDeleted != 0;
    }

    public int getFitnessAppId() {
        return mFitnessAppId;
    }


    public int getLocationType() {
        return mLocationType;
    }

    /**
     * Falls back to the provider id, or to an empty string when that is missing too, so the method
     * never returns null.
     */
    @NonNull
    public String getName() {
        String name = mName;
        return name == null ? getProviderId() : name;
    }

    /**
     * The CRUX plan type
     */
    public int getPlanType() {
        return mPlanType;
    }

    @NonNull
    public String getProviderId() {
        // A missing provider id is returned as an empty string, so getCruxPlanId and toString
        // always have a value to use.
        String providerId = mProviderId;
        return providerId == null ? "" : providerId;
    }

    public int getProviderType() {
        return mProviderType;
    }

    public long getProviderUpdateTimeMs() {
        return mProviderUpdateTimeMs;
    }

    @Override
    @Nullable
    public String getToken() {
        // A missing token is returned as an empty string rather than null.
        String token = mToken;
        return token == null ? "" : token;
    }

    public long getScheduledStartTimeMs() {
        return mScheduledStartTimeMs;
    }

    public int getWorkoutTypeGroup() {
        return mWorkoutTypeGroup;
    }

    public boolean isWahooPremium() {
        return mIsWahooPremium != 0;
    }

    //-----------------------------------------------------------------------------
    // ORMLite
    //-----------------------------------------------------------------------------

    public CloudPlanDao() {
        // ORMLite needs a no-argument constructor to build rows. It starts rows with location type
        // 255 and fitness app id 14, and the database then overwrites the stored columns.
        mLocationType = 255;
        mFitnessAppId = 14;
    }

    /**
     * Copies the identity fields and the token from the plan id. The workout group and location
     * type get the same defaults the no-argument constructor uses.
     */
    public CloudPlanDao(@NonNull CruxPlanId cloudPlanId,
                        int planType,
                        @Nullable CloudAccount cloudAccount) {
        mPlanType = planType;
        mProviderType = cloudPlanId.getCruxPlanProviderType();
        mProviderId = cloudPlanId.getProviderId();
        mFitnessAppId = cloudPlanId.getFitnessAppId();
        mToken = cloudPlanId.getPlanToken();

        mWorkoutTypeGroup = 7;
        mLocationType = 255;

        // Without an account, the inherited mUserCloudId keeps its default value.
        if (cloudAccount != null) {
            mUserCloudId = cloudAccount.getCloudId();
        }
    }

    /**
     * The non-short-circuit |= makes every setter run. With || the first change would skip the
     * later fields, and they would not be updated.
     */
    public boolean updateFromPlan(@NonNull CloudPlan plan) {
        boolean changed = false;

        changed |= setDeleted(plan.isDeleted());
        changed |= setFitnessAppId(plan.getFitnessAppId());
        changed |= setLocationType(plan.getLocationType());
        changed |= setName(plan.getName());
        changed |= setPlanType(plan.getPlanType());
        changed |= setProviderId(plan.getProviderId());
        changed |= setProviderType(plan.getProviderType());
        changed |= setProviderUpdateTimeMs(plan.getProviderUpdateTimeMs());
        changed |= setScheduledStartTimeMs(plan.getScheduledStartTimeMs());
        changed |= setToken(plan.getToken());
        changed |= setWahooPremium(plan.isWahooPremium());
        changed |= setWorkoutTypeGroup(plan.getWorkoutTypeGroup());

        // Ownership goes through the superclass setter, so the user id takes part in the same
        // change flag.
        changed |= setCloudUserIdLong(plan.getCloudUserId());

        return changed;
    }

    /**
     * Mirrors updateFromPlan field for field, except that the times come from the absolute-time
     * getters of CruxBoltPlan.
     */
    public boolean updateFromBoltPlan(@NonNull CruxBoltPlan plan) {
        boolean changed = false;

        changed |= setDeleted(plan.isDeleted());
        changed |= setFitnessAppId(plan.getFitnessAppId());
        changed |= setLocationType(plan.getLocationType());
        changed |= setName(plan.getName());
        changed |= setPlanType(plan.getPlanType());
        changed |= setProviderId(plan.getProviderId());
        changed |= setProviderType(plan.getProviderType());
        changed |= setProviderUpdateTimeMs(plan.getProviderUpdateAbsTimeMs());
        changed |= setScheduledStartTimeMs(plan.getScheduledStartAbsTimeMs());
        changed |= setToken(plan.getToken());
        changed |= setWahooPremium(plan.isWahooPremium());
        changed |= setWorkoutTypeGroup(plan.getWorkoutTypeGroup());

        // The cloud user id is passed as a long, as in updateFromPlan.
        changed |= setCloudUserIdLong(plan.getCloudUserId());

        return changed;
    }


    /**
     * @param includeFileCrc - include file CRC - ONLY VALID FOR onPreComplete
     * @return equivalent CruxBoltPlan
     */
    @NonNull
    public CruxBoltPlan toBoltPlan(boolean includeFileCrc) {
        // The plan type, provider type and provider id are passed to the factory, and the
        // remaining fields are then copied from this row.
        CruxPlanId cloudPlanId = getCruxPlanId();

        CruxBoltPlan boltPlan = CruxBoltPlan.createWrapperV2(getPlanType(), cloudPlanId.getCruxPlanProviderType(), cloudPlanId.getProviderId());

        boltPlan.setIsDeleted(isDeleted());
        // The file starts as OK and is changed only when the caller asks for the CRC below.
        boltPlan.setFileOk(true);
        boltPlan.setFitnessAppId(getFitnessAppId());
        boltPlan.setIsDeleted(isDeleted());
        boltPlan.setLocationType(getLocationType());
        boltPlan.setName(getName());
        boltPlan.setPlanType(getPlanType());
        boltPlan.setProviderUpdateAbsTimeMs(getProviderUpdateTimeMs());
        boltPlan.setScheduledStartAbsTimeMs(getScheduledStartTimeMs());
        boltPlan.setUpdateAbsTimeMs(getUpdateAbsTimeMs());
        boltPlan.setWahooPremium(isWahooPremium());
        boltPlan.setWorkoutTypeGroup(getWorkoutTypeGroup());
        boltPlan.setCloudUserId(getCloudUserId());

        // With fileCrc null, which is the case on any path other than queryForBtleSync or
        // loadByToken with hydration, fileOk becomes false and the CRC is written as 0xFFFFFFFF.
        if (includeFileCrc) {
            boltPlan.setFileOk(fileCrc != null);
            boltPlan.setFileCrc(fileCrc != null ? fileCrc : 0xFFFFFFFFL);
        }

        return boltPlan;
    }

    @Nullable
    @WorkerThread
    public CruxPlan getCruxPlan() {
        CruxPlanId cloudPlanId = getCruxPlanId();
        // A null plan file yields null without touching PlanManager.
        File planFile = CloudSettings.getInstance().getPlanFile(cloudPlanId);
        if (planFile == null) {
            Logger.w(TAG, "getCruxPlan no planFile", cloudPlanId);
            return null;

        } else {
            PlanManager planManager = PlanManager.getInstance();
            // When PlanManager has no instance, the plan is built with a null config.
            CruxPlanCfg cfg = planManager != null ? planManager.getCfg() : null;
            CruxPlan cruxPlan = new CruxPlan(cloudPlanId, planFile, cfg);
            cruxPlan.load();
            // The scheduled start from the database row replaces whatever load() read, so the
            // returned plan follows the row.
            cruxPlan.setScheduledStartTimeMs(getScheduledStartTimeMs());
            return cruxPlan;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Reads the raw field, so a missing provider id prints as null here rather than as an
        // empty string.
        return "CloudPlanDao [" + CruxBoltPlanProviderType.toString(mProviderType) + ":" + mProviderId + " " + getUpdateAbsTimeMs() + "]";
    }

    @NonNull
    @Override
    public Encoder encode() {
        // The plan fields are appended after the superclass fields, in this order: plan id text,
        // location type, scheduled start. A reader of the encoding has to consume them in the same
        // order.
        Encoder encoder = super.encode();

        encoder.writeString(getCruxPlanId().toString());
        encoder.writeInt(mLocationType);
        encoder.writeLong(getScheduledStartTimeMs());

        return encoder;
    }

    @Override
    public void toJson(@NonNull JsonWriter json, boolean isJsonFile) throws IOException {
        super.toJson(json, isJsonFile);

        // The location type is written by its name, and the plan id is written as a nested object.
        json.writeObject("planId", getCruxPlanId(), true);
        json.writeString("locationType", CruxWorkoutLocationType.toString(mLocationType));

        long scheduledStartTimeMs = getScheduledStartTimeMs();
        // A scheduled start of 0 or less is left out. A positive value is written both as raw
        // milliseconds and as a formatted local time.
        if (scheduledStartTimeMs > 0) {
            json.writeLong("scheduledUtc", scheduledStartTimeMs);
            String scheduledLoc = DateTime.of(scheduledStartTimeMs).format("yyyy-MM-dd HH:mm:ss");
            json.writeString("scheduledLoc", scheduledLoc);
        }
    }

    @MainThread
    public static void observeCruxPlan(@NonNull CruxPlanId planId, @NonNull CruxPlanCallback callback) {
        // The plan is loaded inside onPreComplete and kept in the anonymous field, so
        // onPostComplete hands the same instance to the caller without reading the file again.
        observeByPlanId(planId, new PlanCallback() {
            @Nullable
            CruxPlan plan;

            @Override
            public void onPreComplete(@Nullable CloudPlanDao dao) {
                // When no row matches, or the row has no plan file, plan stays null and both
                // callbacks receive null.
                if (dao != null) {
                    plan = dao.getCruxPlan();
                }
                callback.onPreComplete(plan);
            }

            @Override
            public void onPostComplete(@Nullable CloudPlanDao dao) {
                // Passes on the plan loaded in onPreComplete; it ignores the DAO given here.
                callback.onPostComplete(plan);
            }
        });
    }

}
