/*
 * Defines a SQLite database on top of StdDatabase: getDaoClasses supplies the DAO classes that
 * make up the schema, getDatabaseName and the constructor give its name, file and version, and
 * onUpgrade brings an older stored schema up to version 30. onUpgrade first runs the base upgrade,
 * then a chain of numbered steps, each guarded by oldVersion < N, that create tables or add
 * columns through helper methods. Three local flags carry state between steps, so column additions
 * are skipped for a table that an earlier step created in the same call.
 */
package com.ralrevio.fitness.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.j256.ormlite.support.ConnectionSource;
import com.ralrevio.common.log.Logger;
import com.ralrevio.common.util.ClassCollection;
import com.ralrevio.support.cloud.Cloud247DaySummaryDao;
import com.ralrevio.support.cloud.CloudBikingProfileDao;
import com.ralrevio.support.cloud.CloudConnectedAppDao;
import com.ralrevio.support.cloud.CloudConnectedAppDeviceDao;
import com.ralrevio.support.cloud.CloudConnectedAppUploadDao;
import com.ralrevio.support.cloud.CloudConnectedAppUserDao;
import com.ralrevio.support.cloud.CloudFitnessAppDao;
import com.ralrevio.support.cloud.CloudHeartRateZoneCfgDao;
import com.ralrevio.support.cloud.CloudParticipantDao;
import com.ralrevio.support.cloud.CloudPlanDao;
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao;
import com.ralrevio.support.cloud.CloudRouteDao;
import com.ralrevio.support.cloud.CloudSummaryNoteDao;
import com.ralrevio.support.cloud.CloudWorkoutDao;
import com.ralrevio.support.cloud.CloudWorkoutUploadDao;
import com.ralrevio.support.database.StdDatabase;
import com.ralrevio.support.segments.StdSegmentDao;
import com.ralrevio.support.stdworkout.StdPeriodDao;

import java.util.Collection;

/**
 * Collection of DAOs that make up the WFDatabase2 database.
 */
public class WFDatabase2 extends StdDatabase {

    @NonNull
    private static final String TAG = "WFDatabase2";

    /**
     * The last upgrade step checks oldVersion < 30, so a database already stored at this version
     * runs none of the numbered steps; a new step needs this raised to its number.
     */
    private static final int DATABASE_VERSION = 30;

    /**
     * Returns 17 DAO classes. Every table that a step in onUpgrade creates is also listed here, so
     * a table added to the schema appears both here and in its own upgrade step for older
     * databases.
     */
    @NonNull
    @Override
    protected Collection<Class<?>> getDaoClasses() {
        final Collection<Class<?>> daoClasses = new ClassCollection<>();
        daoClasses.add(StdPeriodDao.class);
        daoClasses.add(StdSegmentDao.class);
        daoClasses.add(CloudWorkoutDao.class);
        daoClasses.add(CloudParticipantDao.class);
        daoClasses.add(CloudRouteDao.class);
        daoClasses.add(CloudWorkoutUploadDao.class);
        daoClasses.add(Cloud247DaySummaryDao.class);
        daoClasses.add(CloudPlanDao.class);
        daoClasses.add(CloudPowerZoneCfgDao.class);
        daoClasses.add(CloudConnectedAppDao.class);
        daoClasses.add(CloudConnectedAppUserDao.class);
        daoClasses.add(CloudBikingProfileDao.class);
        daoClasses.add(CloudConnectedAppDeviceDao.class);
        daoClasses.add(CloudConnectedAppUploadDao.class);
        daoClasses.add(CloudFitnessAppDao.class);
        daoClasses.add(CloudSummaryNoteDao.class);
        daoClasses.add(CloudHeartRateZoneCfgDao.class);
        return daoClasses;
    }

    @Override
    @NonNull
    protected String getDatabaseName() {
        return "WFDatabase2";
    }

    @Override
    public void onUpgrade(@NonNull SQLiteDatabase database, @NonNull ConnectionSource cs, int oldVersion, int newVersion) {
        // The base class upgrade runs before any of the numbered steps below.
        super.onUpgrade(database, cs, oldVersion, newVersion);

        // The steps are separate ifs, not else-ifs, so a database several versions behind runs
        // every later step in ascending order; for example, oldVersion 27 runs steps 28, 29 and 30
        // and nothing before them.
        if (oldVersion < 2) {
            Logger.info(TAG, "onUpgrade-2 adding CloudWorkoutDao");
            addCloudWorkoutDao(database);
        }

        if (oldVersion < 3) {
            Logger.info(TAG, "onUpgrade-3 CloudRouteDao");
            createTable(CloudRouteDao.class);
        }

        if (oldVersion < 4) {
            Logger.info(TAG, "onUpgrade-4 updateStdPeriodSessionIndex");
            updateStdPeriodSessionIndex(database);
        }

        if (oldVersion < 5) {
            Logger.info(TAG, "onUpgrade-5 CloudWorkoutUploadDao");
            createTable(CloudWorkoutUploadDao.class);
        }

        if (oldVersion < 6) {
            Logger.info(TAG, "onUpgrade-6 updateStdPeriodElemntHasSummaryCloudId");
            updateStdPeriodElemntHasSummaryCloudId(database);
        }

        if (oldVersion < 7) {
            Logger.info(TAG, "onUpgrade-25 CloudWorkoutUploadDao");
            createTable(Cloud247DaySummaryDao.class);
        }

        // Set when step 8 creates the plan table during this call. Steps 9, 10 and 19 add columns
        // to an older plan table, and they are skipped when the table was created in this same
        // upgrade.
        boolean createdTtTable = false;

        if (oldVersion < 8) {
            Logger.info(TAG, "onUpgrade-8 CloudPlanDao");
            createTable(CloudPlanDao.class);
            createdTtTable = true;
        }

        // With oldVersion 8, step 8 does not run, the flag stays false, and this step alters the
        // existing plan table; with oldVersion 5, step 8 creates the table and this step is
        // skipped.
        if (oldVersion < 9) {
            if (!createdTtTable) {
                Logger.info(TAG, "onUpgrade-9 updateCloudPlanDaoAddWorkoutType");
                updateCloudPlanDaoAddWorkoutType(database);
            }
        }

        if (oldVersion < 10) {
            if (!createdTtTable) {
                Logger.info(TAG, "onUpgrade-10 updateCloudPlanDaoAddPlanType");
                updateCloudPlanDaoAddPlanType(database);
            }
        }

        if (oldVersion < 11) {
            Logger.info(TAG, "onUpgrade-11 createTableIfNotExists cloudPlanDao");
            createTableIfNotExists(CloudPlanDao.class);
        }

        // Set when step 12 creates the power zone config table during this upgrade. Step 13 and the
        // power zone column update of step 30 are skipped when it is set.
        boolean createdTtCfgTable = false;

        if (oldVersion < 12) {
            Logger.info(TAG, "onUpgrade-12 createTableIfNotExists cloudPowerZoneCfgDao");
            createTableIfNotExists(CloudPowerZoneCfgDao.class);
            createdTtCfgTable = true;
        }

        if (oldVersion < 13) {
            if (!createdTtCfgTable) {
                Logger.info(TAG, "onUpgrade-13 updateCloudPowerZoneCfgDaoAddFields");
                updateCloudPowerZoneCfgDaoAddFields(database);
            }
        }

        if (oldVersion < 14) {
            Logger.info(TAG, "onUpgrade-14 updateCloudRouteDaoAddWorkoutTypeGroup");
            updateCloudRouteDaoAddWorkoutTypeGroup(database);
        }

        if (oldVersion < 15) {
            Logger.info(TAG, "onUpgrade-15 updateCloudRouteDaoAddFitnessAppId");
            updateCloudRouteDaoAddFitnessAppId(database);
        }

        // Set when step 16 creates the connected app tables during this call; step 29 uses it to
        // skip adding plans to a table that was just created.
        boolean createdCcCfgTable = false;

        if (oldVersion < 16) {
            Logger.info(TAG, "onUpgrade-16 createTableIfNotExists CloudConnectedAppDao, CloudConnectedAppUserDao");
            createTableIfNotExists(CloudConnectedAppDao.class);
            createTableIfNotExists(CloudConnectedAppUserDao.class);
            createdCcCfgTable = true;
        }

        if (oldVersion < 17) {
            Logger.info(TAG, "onUpgrade-17 createTableIfNotExists CloudBikingProfileDao");
            createTableIfNotExists(CloudBikingProfileDao.class);
        }

        if (oldVersion < 18) {
            Logger.info(TAG, "onUpgrade-18 createTableIfNotExists CloudConnectedAppDeviceDao");
            createTableIfNotExists(CloudConnectedAppDeviceDao.class);
        }

        // Guarded by the flag from step 8, like steps 9 and 10, so a database below version 8 gets
        // the fitness app column only through the table creation.
        if (oldVersion < 19) {
            if (!createdTtTable) {
                Logger.info(TAG, "onUpgrade-19 updateCloudPlanDaoAddFitnessAppId");
                updateCloudPlanDaoAddFitnessAppId(database);
            }
        }

        if (oldVersion < 20) {
            Logger.info(TAG, "onUpgrade-20 updateCloudConnectedAppDaoAddIconUrls");
            updateCloudConnectedAppDaoAddIconUrls(database);
        }

        if (oldVersion < 21) {
            Logger.info(TAG, "onUpgrade-21 updateCloudWorkoutDaoAddPlanId");
            updateCloudWorkoutDaoAddPlanId(database);
        }

        if (oldVersion < 22) {
            Logger.info(TAG, "onUpgrade-22 updateCloudPlanDaoAddIsWahooPremium");
            updateCloudPlanDaoAddIsWahooPremium(database);
        }

        if (oldVersion < 23) {
            Logger.info(TAG, "onUpgrade-23 createTableIfNotExists CloudConnectedAppUploadDao");
            createTableIfNotExists(CloudConnectedAppUploadDao.class);
        }

        if (oldVersion < 24) {
            Logger.info(TAG, "onUpgrade-24 updateCloudRouteDaoAddPublicShareExpiryTimeMs");
            updateCloudRouteDaoAddPublicShareExpiryTimeMs(database);
        }

        if (oldVersion < 26) {
            Logger.info(TAG, "onUpgrade-26 updateCloud247DaySummaryDaoAddSource");
            updateCloud247DaySummaryDaoAddSource(database);
        }

        if (oldVersion < 27) {
            Logger.info(TAG, "onUpgrade-27 createTableIfNotExists CloudFitnessAppDao");
            createTableIfNotExists(CloudFitnessAppDao.class);
        }

        if (oldVersion < 28) {
            Logger.info(TAG, "onUpgrade-28 createTableIfNotExists CloudSummaryNoteDao");
            createTableIfNotExists(CloudSummaryNoteDao.class);
        }

        // Runs only for databases that were already at version 16 or higher before this upgrade,
        // because below that step 16 sets createdCcCfgTable.
        if (oldVersion < 29) {
            if (!createdCcCfgTable) {
                Logger.info(TAG, "onUpgrade-29 updateCloudConnectedAppDaoAddPlans");
                updateCloudConnectedAppDaoAddPlans(database);
            }
        }

        // Every database below version 30 gets the heart rate zone table, whatever ran earlier in
        // this call.
        if (oldVersion < 30) {
            Logger.info(TAG, "onUpgrade-30 createTableIfNotExists CloudHeartRateZoneCfgDao");
            createTableIfNotExists(CloudHeartRateZoneCfgDao.class);
            // The second power zone column update is skipped when step 12 ran in this upgrade.
            if (!createdTtCfgTable) {
                Logger.info(TAG, "onUpgrade-30 updateCloudPowerZoneCfgDaoAddFieldsV2");
                updateCloudPowerZoneCfgDaoAddFieldsV2(database);
            }

        }

    }

    /**
     * Opens the file "WFDatabase2.sqlite" with DATABASE_VERSION, the number that onUpgrade's
     * oldVersion checks count up to.
     */
    public WFDatabase2(@NonNull Context ctx) {
        super(ctx, "WFDatabase2.sqlite", null, DATABASE_VERSION);
    }

}
