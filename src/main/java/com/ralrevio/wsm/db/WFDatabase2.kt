/*
 * Defines the app's SQLite database, which holds cloud-synced records alongside standard workout
 * periods and segments. The base StdDatabase receives the file name and version 39, and
 * getDatabaseClasses supplies it with the DAO classes that make up the schema. When an older
 * stored version is opened, onUpgrade walks a ladder of version checks in ascending order, each
 * one adding a table or columns, so a device at any old version reaches the current schema. Local
 * flags carry state from earlier rungs to later ones and skip column additions for tables that an
 * earlier rung marks as pending creation.
 */
package com.ralrevio.wsm.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.j256.ormlite.support.ConnectionSource
import com.ralrevio.common.log.Log
import com.ralrevio.common.util.Array
import com.ralrevio.support.cloud.Cloud247DaySummaryDao
import com.ralrevio.support.cloud.CloudBikingProfileDao
import com.ralrevio.support.cloud.CloudConnectedAppUploadDao
import com.ralrevio.support.cloud.CloudHeartrateZoneCfgDao
import com.ralrevio.support.cloud.CloudParticipantDao
import com.ralrevio.support.cloud.CloudPoiDao
import com.ralrevio.support.cloud.CloudPowerZoneCfgDao
import com.ralrevio.support.cloud.CloudSpeedZoneCfgDao
import com.ralrevio.support.cloud.CloudSummaryNoteDao
import com.ralrevio.support.cloud.CloudWorkoutDao
import com.ralrevio.support.cloud.CloudWorkoutUploadDao
import com.ralrevio.support.database.StdDatabase
import com.ralrevio.support.segments.StdSegmentDao
import com.ralrevio.support.stdworkout.StdPeriodDao

/**
 * Stores cloud workouts along with stdworkouts.
 */
class WFDatabase2 (context: Context) : StdDatabase(context, "WFDatabase.sqlite", null, DATABASE_VERSION)
{
    override fun TAG(): String
    {
        return TAG
    }

    /**
     * Returns the 13 DAO classes in the imported Array collection, which supports add, rather than
     * Kotlin's fixed-size array; a table class missing from this list is not part of the schema
     * the base class is given.
     */
    override fun getDatabaseClasses() : Collection<Class<*>>
    {
        val list = Array<Class<*>>()
        list.add(StdPeriodDao::class.java)
        list.add(StdSegmentDao::class.java)
        list.add(CloudWorkoutDao::class.java)
        list.add(CloudParticipantDao::class.java)
        list.add(CloudWorkoutUploadDao::class.java)
        list.add(Cloud247DaySummaryDao::class.java)
        list.add(CloudPowerZoneCfgDao::class.java)
        list.add(CloudBikingProfileDao::class.java)
        list.add(CloudConnectedAppUploadDao::class.java)
        list.add(CloudSummaryNoteDao::class.java)
        list.add(CloudHeartrateZoneCfgDao::class.java)
        list.add(CloudPoiDao::class.java)
        list.add(CloudSpeedZoneCfgDao::class.java)
        return list
    }

    /**
     * Every guard is a separate if rather than else-if, so all steps above the stored version run
     * in order. Example: oldVersion 20 runs steps 21, 22, 23 and 24, then 26 through 39 in turn.
     * Version numbers that have no guard of their own, such as 25 or 30, fall into the next higher
     * guard: oldVersion 25 starts with the step 26 column addition.
     */
    override fun onUpgrade(database : SQLiteDatabase, connectionSource : ConnectionSource, oldVersion : Int, newVersion : Int)
    {
        // The base upgrade runs before any of the steps below.
        super.onUpgrade(database, connectionSource, oldVersion, newVersion)

        if (oldVersion < 2)
        {
            Log.w(TAG, "onUpgrade-2 adding CloudWorkoutDao")
            updateCloudSync(database)
        }

        // This rung only logs and changes nothing in the schema, as do rungs 11, 14, 15, 18, 24
        // and 27.
        if (oldVersion < 3)
        {
            Log.w(TAG, "onUpgrade-3")
        }

        if (oldVersion < 4)
        {
            Log.w(TAG, "onUpgrade-4 updateStdPeriodSessionIndex")
            updateStdPeriodSessionIndex(database)
        }

        if (oldVersion < 5)
        {
            Log.w(TAG, "onUpgrade-5 CloudWorkoutUploadDao")
            createTable(CloudWorkoutUploadDao::class.java)
        }

        if (oldVersion < 6)
        {
            Log.w(TAG, "onUpgrade-6 updateStdPeriodElemntHasSummaryCloudId")
            updateStdPeriodElemntHasCloudId(database)
        }
        if (oldVersion < 7)
        {
            Log.w(TAG, "onUpgrade-25 CloudWorkoutUploadDao")
            createTable(Cloud247DaySummaryDao::class.java)
        }

        // Set for any stored version older than 8, and then steps 9, 10 and 19 skip their
        // plan-table column changes. Example: oldVersion 5 sets it and skips all three, while
        // oldVersion 8 leaves it false and runs them.
        var cloudPlanDaoPendingCreation = false
        if (oldVersion < 8)
        {
            Log.w(TAG, "onUpgrade-8 CloudPlanDao")
            cloudPlanDaoPendingCreation = true
        }

        if (oldVersion < 9)
        {
            if (!cloudPlanDaoPendingCreation)
            {
                Log.w(TAG, "onUpgrade-9 updateCloudPlanDaoAddWorkoutType")
                updateCloudPlanDaoAddWorkoutType(database)
            }
        }

        if (oldVersion < 10)
        {
            if (!cloudPlanDaoPendingCreation)
            {
                Log.w(TAG, "onUpgrade-10 updateCloudPlanDaoAddPlanType")
                updateCloudPlanDaoAddPlanType(database)
            }
        }

        if (oldVersion < 11)
        {
            Log.w(TAG, "onUpgrade-11 createTableIfNotExists cloudPlanDao")
        }

        // Set when step 12 has just created the power zone table, so that step 13 does not add the
        // same fields to it. oldVersion 12 leaves it false and runs step 13.
        var cloudPowerZoneCfgDaoPendingCreation = false
        if (oldVersion < 12)
        {
            Log.w(TAG, "onUpgrade-12 createTableIfNotExists cloudPowerZoneCfgDao")
            createTableIfNotExists(CloudPowerZoneCfgDao::class.java)
            cloudPowerZoneCfgDaoPendingCreation = true
        }

        if (oldVersion < 13)
        {
            if (!cloudPowerZoneCfgDaoPendingCreation)
            {
                Log.w(TAG, "onUpgrade-13 updateCloudPowerZoneCfgDaoAddFields")
                updateCloudPowerZoneCfgDaoAddFields(database)
            }
        }

        if (oldVersion < 14)
        {
            Log.w(TAG, "onUpgrade-14")
        }

        if (oldVersion < 15)
        {
            Log.w(TAG, "onUpgrade-15")
        }

        // Set for stored versions older than 16, and then step 29 skips its connected-app column
        // change. Example: oldVersion 20 leaves it false, so step 29 runs.
        var cloudConnectedAppsDaoPendingCreation = false
        if (oldVersion < 16)
        {
            Log.w(TAG, "onUpgrade-16 createTableIfNotExists CloudConnectedAppDao, CloudConnectedAppUserDao")
            cloudConnectedAppsDaoPendingCreation = true
        }

        if (oldVersion < 17)
        {
            Log.w(TAG, "onUpgrade-17 createTableIfNotExists CloudBikingProfileDao")
            createTableIfNotExists(CloudBikingProfileDao::class.java)
        }

        if (oldVersion < 18)
        {
            Log.w(TAG, "onUpgrade-18 createTableIfNotExists CloudConnectedAppDeviceDao")
        }

        if (oldVersion < 19)
        {
            if (!cloudPlanDaoPendingCreation)
            {
                Log.w(TAG, "onUpgrade-19 updateCloudPlanDaoAddFitnessAppId")
                updateCloudPlanDaoAddFitnessAppId(database)
            }
        }

        if (oldVersion < 20)
        {
            Log.w(TAG, "onUpgrade-20 updateCloudConnectedAppDaoAddIconUrls")
            updateCloudConnectedAppDaoAddIconUrls(database)
        }

        if (oldVersion < 21)
        {
            Log.w(TAG, "onUpgrade-21 updateCloudWorkoutDaoAddPlanId")
            updateCloudWorkoutDaoAddPlanId(database)
        }

        if (oldVersion < 22)
        {
            Log.w(TAG, "onUpgrade-22 updateCloudPlanDaoAddIsWahooPremium")
            updateCloudPlanDaoAddIsWahooPremium(database)
        }

        if (oldVersion < 23)
        {
            Log.w(TAG, "onUpgrade-23 createTableIfNotExists CloudConnectedAppUploadDao")
            createTableIfNotExists(CloudConnectedAppUploadDao::class.java)
        }

        if (oldVersion < 24) {
            Log.w(TAG, "onUpgrade-24")
        }

        if (oldVersion < 26) {
            Log.w(TAG, "onUpgrade-26 updateCloud247DaySummaryDaoAddSource")
            updateCloud247DaySummaryDaoAddSource(database);
        }

        if (oldVersion < 27) {
            Log.w(TAG, "onUpgrade-27 createTableIfNotExists CloudFitnessAppDao")
        }

        if (oldVersion < 28) {
            Log.w(TAG, "onUpgrade-28 createTableIfNotExists CloudSummaryNoteDao")
            createTableIfNotExists(CloudSummaryNoteDao::class.java);
        }

        if (oldVersion < 29) {
            if (!cloudConnectedAppsDaoPendingCreation)
            {
                Log.w(TAG, "onUpgrade-29 updateCloudConnectedAppDaoAddPlans")
                updateCloudConnectedAppDaoAddPlans(database);
            }
        }

        // Version 31 creates the heart-rate zone table first and then adds a second set of power
        // zone fields.
        if (oldVersion < 31) {
            Log.w(TAG, "onUpgrade-31 createTableIfNotExists CloudHeartrateZoneCfgDao")
            createTableIfNotExists(CloudHeartrateZoneCfgDao::class.java);
            Log.w(TAG, "onUpgrade-31 updateCloudPowerZoneCfgDaoAddFieldsV2")
            updateCloudPowerZoneCfgDaoAddFieldsV2(database);
        }

        if (oldVersion < 33) {
            Log.w(TAG, "onUpgrade-33 updateCloudConnectedAppDaoAddIconImageData")
            updateCloudConnectedAppsDaoAddLocalImageData(database);
        }

        if (oldVersion < 36) {
            Log.w(TAG, "onUpgrade-36 CloudPoiDao")
            createTable(CloudPoiDao::class.java)
        }

        // The last guard matches DATABASE_VERSION, so a stored version of 39 passes none of the
        // guards.
        if (oldVersion < 39) {
            Log.w(TAG, "onUpgrade-39 createTableIfNotExists CloudSpeedZoneCfgDao")
            createTableIfNotExists(CloudSpeedZoneCfgDao::class.java);
        }
    }

    companion object
    {
        // Passed to the StdDatabase constructor as the current schema version, and the guards in
        // onUpgrade stop at the same number.
        private const val DATABASE_VERSION = 39
        // The log tag that TAG() returns and that every upgrade message uses.
        private const val TAG = "WFDatabase"
    }
}
