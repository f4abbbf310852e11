/*
 * Implements the abstract KDatabase on Room for 23 tables. Each table holds an auto-increment id,
 * an indexed clId, a nullable token, userClId, updateTimeMs and a json payload, and a few tables
 * add columns of their own. createOpenDelegate gives Room the schema version, the SQL that creates
 * and drops the entity tables, and a validator that rebuilds each expected TableInfo and compares
 * it with what SQLite reports. createInvalidationTracker and clearAllTables name the same table
 * list, and each DAO property hands out one lazily built DAO bound to this database. No foreign
 * keys, views, FTS tables or auto-migrations are declared.
 */
package com.ralrevio.kotlin_common.database.room

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.dropFtsSyncTriggers
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import com.ralrevio.kotlin_common.database.room.dao.KCloudAutoSpindownResultRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudAutoSpindownResultRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudBikingProfileRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudBikingProfileRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudConnectedAppRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudConnectedAppRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudConnectedAppUserRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudConnectedAppUserRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudDeviceAgreementRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudDeviceAgreementRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudDeviceOdometerLogRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudDeviceOdometerLogRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudFitnessAppRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudFitnessAppRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudFitnessProfileRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudFitnessProfileRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudFwuResultRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudFwuResultRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudHeartRateZoneRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudHeartRateZoneRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudLogRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudLogRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudPlanRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudPlanRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudPowerZoneRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudPowerZoneRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudProductConfigurationRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudProductConfigurationRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudRouteRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudRouteRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudSavedLocationRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudSavedLocationRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudSegmentRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudSegmentRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudSpeedZoneRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudSpeedZoneRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudSpindownResultRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudSpindownResultRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudSummaryRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudSummaryRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudWorkoutAlertRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudWorkoutAlertRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudWorkoutProfileRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudWorkoutProfileRoomDao_Impl
import com.ralrevio.kotlin_common.database.room.dao.KCloudWorkoutRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudWorkoutRoomDao_Impl

import kotlin.reflect.KClass

/**
 * Concrete database whose superclass declares the DAO properties and hooks that are overridden
 * below. The suppressed warnings match what the body does: locals start with an underscore
 * (LocalVariableName), and locals such as connection names repeat across nested scopes. Every
 * member here either describes the SQLite schema to Room or wires a DAO implementation to this
 * instance. Changing a column, index or table therefore means editing createAllTables,
 * dropAllTables, onValidateSchema, the tracker list and the clear list together, or validation and
 * change tracking will disagree with the real schema.
 */
@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "LocalVariableName")
internal class KDatabase_Impl : KDatabase() {
  /**
   * DAO holders use Kotlin's lazy, whose default mode is synchronized. The first read of the
   * matching DAO property builds the implementation with this database as its argument, and every
   * later read, from any thread, returns that same instance. Nothing is built until a caller asks
   * for that DAO, so opening the database does not construct 23 objects up front. The same pattern
   * repeats for each DAO field below, one field per table.
   */
  private val _kCloudAutoSpindownResultRoomDao: Lazy<KCloudAutoSpindownResultRoomDao> = lazy {
    KCloudAutoSpindownResultRoomDao_Impl(this)
  }

  private val _kCloudBikingProfileRoomDao: Lazy<KCloudBikingProfileRoomDao> = lazy {
    KCloudBikingProfileRoomDao_Impl(this)
  }

  private val _kCloudConnectedAppRoomDao: Lazy<KCloudConnectedAppRoomDao> = lazy {
    KCloudConnectedAppRoomDao_Impl(this)
  }

  private val _kCloudConnectedAppUserRoomDao: Lazy<KCloudConnectedAppUserRoomDao> = lazy {
    KCloudConnectedAppUserRoomDao_Impl(this)
  }

  private val _kCloudDeviceAgreementRoomDao: Lazy<KCloudDeviceAgreementRoomDao> = lazy {
    KCloudDeviceAgreementRoomDao_Impl(this)
  }

  private val _kCloudDeviceOdometerLogRoomDao: Lazy<KCloudDeviceOdometerLogRoomDao> = lazy {
    KCloudDeviceOdometerLogRoomDao_Impl(this)
  }

  private val _kCloudFitnessAppRoomDao: Lazy<KCloudFitnessAppRoomDao> = lazy {
    KCloudFitnessAppRoomDao_Impl(this)
  }

  private val _kCloudFitnessProfileRoomDao: Lazy<KCloudFitnessProfileRoomDao> = lazy {
    KCloudFitnessProfileRoomDao_Impl(this)
  }

  private val _kCloudFwuResultRoomDao: Lazy<KCloudFwuResultRoomDao> = lazy {
    KCloudFwuResultRoomDao_Impl(this)
  }

  private val _kCloudHeartRateZoneRoomDao: Lazy<KCloudHeartRateZoneRoomDao> = lazy {
    KCloudHeartRateZoneRoomDao_Impl(this)
  }

  private val _kCloudLogRoomDao: Lazy<KCloudLogRoomDao> = lazy {
    KCloudLogRoomDao_Impl(this)
  }

  private val _kCloudPlanRoomDao: Lazy<KCloudPlanRoomDao> = lazy {
    KCloudPlanRoomDao_Impl(this)
  }

  private val _kCloudPowerZoneRoomDao: Lazy<KCloudPowerZoneRoomDao> = lazy {
    KCloudPowerZoneRoomDao_Impl(this)
  }

  private val _kCloudProductConfigurationRoomDao: Lazy<KCloudProductConfigurationRoomDao> = lazy {
    KCloudProductConfigurationRoomDao_Impl(this)
  }

  private val _kCloudRouteRoomDao: Lazy<KCloudRouteRoomDao> = lazy {
    KCloudRouteRoomDao_Impl(this)
  }

  private val _kCloudSavedLocationRoomDao: Lazy<KCloudSavedLocationRoomDao> = lazy {
    KCloudSavedLocationRoomDao_Impl(this)
  }

  private val _kCloudSegmentRoomDao: Lazy<KCloudSegmentRoomDao> = lazy {
    KCloudSegmentRoomDao_Impl(this)
  }

  private val _kCloudSpeedZoneRoomDao: Lazy<KCloudSpeedZoneRoomDao> = lazy {
    KCloudSpeedZoneRoomDao_Impl(this)
  }

  private val _kCloudSpindownResultRoomDao: Lazy<KCloudSpindownResultRoomDao> = lazy {
    KCloudSpindownResultRoomDao_Impl(this)
  }

  private val _kCloudSummaryRoomDao: Lazy<KCloudSummaryRoomDao> = lazy {
    KCloudSummaryRoomDao_Impl(this)
  }

  /**
   * The Workout holder sits before WorkoutAlert and WorkoutProfile here, and the type converter
   * map follows the same order. The order only affects readability, because each DAO is looked up
   * through its own property, never by position.
   */
  private val _kCloudWorkoutRoomDao: Lazy<KCloudWorkoutRoomDao> = lazy {
    KCloudWorkoutRoomDao_Impl(this)
  }

  private val _kCloudWorkoutAlertRoomDao: Lazy<KCloudWorkoutAlertRoomDao> = lazy {
    KCloudWorkoutAlertRoomDao_Impl(this)
  }

  private val _kCloudWorkoutProfileRoomDao: Lazy<KCloudWorkoutProfileRoomDao> = lazy {
    KCloudWorkoutProfileRoomDao_Impl(this)
  }

  /**
   * Builds the single delegate Room uses to create, drop, validate and open the schema. The
   * anonymous object closes over nothing but this database, so its hooks act only through the
   * connection passed in and the inherited internalInitInvalidationTracker.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The arguments are the schema version 24 and two fixed hash strings. The first hash is the
    // same text createAllTables writes into room_master_table, so a database created through this
    // delegate stores the identity Room compares against when it opens the file again. Bumping the
    // version without a migration path, or changing the schema without changing this hash, breaks
    // that comparison.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(24,
        "1b82295422e9182baa71503a6559b7b3", "c2815c559f5d3b0a1acf4e6109af0cb0") {
      // Runs one statement per table and index, then writes the identity row. Every CREATE uses IF
      // NOT EXISTS, so rerunning on a connection that already has a table leaves that table as it
      // is rather than failing. The flip side is that a stale table with wrong columns also
      // survives silently, and only onValidateSchema below will notice it.
      public override fun createAllTables(connection: SQLiteConnection) {
        // This is the base shape most tables share: id is the only primary key, and AUTOINCREMENT
        // makes SQLite hand out ids that are never reused after a delete. clId, userClId and
        // updateTimeMs are NOT NULL integers, json is NOT NULL text, and only token may be null.
        // Tables that need a deleted flag or extra fields append them after json.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudAutoSpindownResult` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL)")
        // The clId index is declared without UNIQUE, so SQLite accepts several rows with the same
        // clId. Any rule that a clId appears at most once per table has to be kept by the code
        // that writes rows, not by the schema. Every table below gets the same kind of non-unique
        // clId index, named index_<table>_clId.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudAutoSpindownResult_clId` ON `KCloudAutoSpindownResult` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudBikingProfile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudBikingProfile_clId` ON `KCloudBikingProfile` (`clId`)")
        // KCloudConnectedApp adds iconImageDataString as NOT NULL text. An insert that binds null
        // for it fails with a constraint error, so callers must store an empty or real string
        // instead.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudConnectedApp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `iconImageDataString` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudConnectedApp_clId` ON `KCloudConnectedApp` (`clId`)")
        // KCloudConnectedAppUser adds connectedAppClId as a NOT NULL integer. No foreign key ties
        // it to KCloudConnectedApp, so a value that matches no row there is still accepted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudConnectedAppUser` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `connectedAppClId` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudConnectedAppUser_clId` ON `KCloudConnectedAppUser` (`clId`)")
        // The second index on this table makes lookups by connectedAppClId indexed as well as
        // lookups by clId. It is also non-unique, so one connectedAppClId can appear in many rows.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudConnectedAppUser_connectedAppClId` ON `KCloudConnectedAppUser` (`connectedAppClId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudDeviceAgreement` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudDeviceAgreement_clId` ON `KCloudDeviceAgreement` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudDeviceOdometerLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudDeviceOdometerLog_clId` ON `KCloudDeviceOdometerLog` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudFitnessApp` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudFitnessApp_clId` ON `KCloudFitnessApp` (`clId`)")
        // KCloudFitnessProfile is the first table here with a NOT NULL integer deleted column.
        // Thirteen of the 23 tables carry it and the other ten do not, so code that filters on
        // deleted cannot be shared with tables such as KCloudBikingProfile or KCloudLog.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudFitnessProfile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudFitnessProfile_clId` ON `KCloudFitnessProfile` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudFwuResult` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudFwuResult_clId` ON `KCloudFwuResult` (`clId`)")
        // KCloudHeartRateZone lists updateTimeMs before userClId, the reverse of most tables.
        // Statements that name their columns are unaffected, but anything relying on column
        // position, such as SELECT * read by index, sees a different layout here.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudHeartRateZone` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `updateTimeMs` INTEGER NOT NULL, `userClId` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudHeartRateZone_clId` ON `KCloudHeartRateZone` (`clId`)")
        // KCloudLog adds logSyncType as a NOT NULL integer and has no deleted column.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudLog` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `logSyncType` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudLog_clId` ON `KCloudLog` (`clId`)")
        // KCloudPlan places userClId before token, unlike the base shape. KCloudRoute and
        // KCloudSegment use the same order, so these three tables share a column layout that
        // differs from the rest.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudPlan` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `userClId` INTEGER NOT NULL, `token` TEXT, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudPlan_clId` ON `KCloudPlan` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudPowerZone` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudPowerZone_clId` ON `KCloudPowerZone` (`clId`)")
        // KCloudProductConfiguration is the widest table: besides the base columns and deleted, it
        // adds profileId as NOT NULL text and productTypeId as a NOT NULL integer between userClId
        // and updateTimeMs. Its only index is still on clId, so queries on profileId or
        // productTypeId scan the table.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudProductConfiguration` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `profileId` TEXT NOT NULL, `productTypeId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudProductConfiguration_clId` ON `KCloudProductConfiguration` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudRoute` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `userClId` INTEGER NOT NULL, `token` TEXT, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudRoute_clId` ON `KCloudRoute` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudSavedLocation` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudSavedLocation_clId` ON `KCloudSavedLocation` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudSegment` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `userClId` INTEGER NOT NULL, `token` TEXT, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudSegment_clId` ON `KCloudSegment` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudSpeedZone` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudSpeedZone_clId` ON `KCloudSpeedZone` (`clId`)")
        // KCloudSpindownResult has the same six columns as KCloudAutoSpindownResult and no deleted
        // column. The two tables are kept separate, so rows in one are never visible through the
        // other's queries.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudSpindownResult` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudSpindownResult_clId` ON `KCloudSpindownResult` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudSummary` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudSummary_clId` ON `KCloudSummary` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudWorkout` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudWorkout_clId` ON `KCloudWorkout` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudWorkoutAlert` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudWorkoutAlert_clId` ON `KCloudWorkoutAlert` (`clId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `KCloudWorkoutProfile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `clId` INTEGER NOT NULL, `token` TEXT, `userClId` INTEGER NOT NULL, `updateTimeMs` INTEGER NOT NULL, `json` TEXT NOT NULL, `deleted` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_KCloudWorkoutProfile_clId` ON `KCloudWorkoutProfile` (`clId`)")
        // room_master_table holds Room's own bookkeeping. It is created here rather than with the
        // entity tables, and dropAllTables below never removes it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE on a fixed id keeps at most one identity row. Rerunning
        // createAllTables overwrites that row instead of failing on a duplicate key, and the
        // stored hash always equals the first hash given to the delegate.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1b82295422e9182baa71503a6559b7b3')")
      }

      // Drops the 23 entity tables in the order they are created. IF EXISTS lets this run on a
      // partly built database without error. Indexes go away with their tables, and
      // room_master_table is left in place, so createAllTables can run right after this to rebuild
      // a matching schema.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `KCloudAutoSpindownResult`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudBikingProfile`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudConnectedApp`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudConnectedAppUser`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudDeviceAgreement`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudDeviceOdometerLog`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudFitnessApp`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudFitnessProfile`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudFwuResult`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudHeartRateZone`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudLog`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudPlan`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudPowerZone`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudProductConfiguration`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudRoute`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudSavedLocation`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudSegment`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudSpeedZone`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudSpindownResult`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudSummary`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudWorkout`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudWorkoutAlert`")
        connection.execSQL("DROP TABLE IF EXISTS `KCloudWorkoutProfile`")
      }

      // Called each time a connection is opened. It hands the connection to the invalidation
      // tracker built by createInvalidationTracker, so change notifications for the 23 tables are
      // set up before any DAO query runs on it.
      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      // Runs before migrations and removes the sync triggers Room keeps for FTS tables, so a
      // migration can alter tables without old triggers firing. No FTS table is created in
      // createAllTables, so the call has nothing of this schema's own to clear.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Checks the open database table by table against the schema this code expects. For each
      // table it builds the expected columns and indices, reads the actual description from SQLite
      // with read, and returns a failed result on the first mismatch. Tables after a failing one
      // are not checked at all, so the message names only one table even if several differ. The
      // result is a success only when all 23 comparisons pass.
      public override fun onValidateSchema(connection: SQLiteConnection): ValidationResult {
        // A LinkedHashMap keeps insertion order, so the Expected part of a failure message lists
        // columns in the same order as the CREATE statement. That makes a diff against the Found
        // part easier to read.
        val _columnsKCloudAutoSpindownResult: MutableMap<String, TableInfo.Column> =
            LinkedHashMap()
        // Column arguments are the name, the declared type, whether it is NOT NULL, its position
        // in the primary key and its default value. Here true matches NOT NULL, 1 marks id as the
        // first and only key column, and null means no default, matching the DDL, which sets no
        // DEFAULT.
        _columnsKCloudAutoSpindownResult.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        // A primary-key position of 0 means the column is not part of the key. Every column except
        // id uses 0 throughout this method.
        _columnsKCloudAutoSpindownResult.put("clId", TableInfo.Column("clId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // token is the only base column declared nullable, so it is the one entry with false for
        // NOT NULL. If a table on disk declared token NOT NULL, the column would differ and
        // validation would fail.
        _columnsKCloudAutoSpindownResult.put("token", TableInfo.Column("token", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudAutoSpindownResult.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudAutoSpindownResult.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudAutoSpindownResult.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The foreign-key set stays empty for every table, matching the DDL, which declares no
        // REFERENCES clause. If a relation such as connectedAppClId were ever made a real foreign
        // key, it would have to appear both in the CREATE statement and here.
        val _foreignKeysKCloudAutoSpindownResult: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudAutoSpindownResult: MutableSet<TableInfo.Index> = mutableSetOf()
        // Index arguments are the index name, whether it is unique, its columns and their sort
        // orders. false matches the plain CREATE INDEX above, and ASC is SQLite's default order,
        // since the DDL names none. Renaming an index in createAllTables without changing the name
        // here makes validation fail.
        _indicesKCloudAutoSpindownResult.add(TableInfo.Index("index_KCloudAutoSpindownResult_clId",
            false, listOf("clId"), listOf("ASC")))
        // Assembles the expected description from the table name and the three collections just
        // built. The name must match the SQL table name exactly, because read below looks the
        // table up by the same string.
        val _infoKCloudAutoSpindownResult: TableInfo = TableInfo("KCloudAutoSpindownResult",
            _columnsKCloudAutoSpindownResult, _foreignKeysKCloudAutoSpindownResult,
            _indicesKCloudAutoSpindownResult)
        // read asks SQLite for the table's actual columns, foreign keys and indices on this
        // connection. If the table is missing, the description it returns cannot equal the
        // expected one, so a missing table fails the same way as a changed one.
        val _existingKCloudAutoSpindownResult: TableInfo =
            read(connection, "KCloudAutoSpindownResult")
        // Equality compares the whole description. One mismatch, such as a column that is now
        // nullable, a missing index or an extra column, sends control to the failure branch.
        if (!_infoKCloudAutoSpindownResult.equals(_existingKCloudAutoSpindownResult)) {
          // The message names the table and, in parentheses, the entity class it maps to, then
          // prints both descriptions. For example, a KCloudLog table on disk without logSyncType
          // would produce text beginning KCloudLog(...KCloudLogRoom). followed by Expected: with
          // seven columns and Found: with six.
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudAutoSpindownResult(com.ralrevio.kotlin_common.database.room.entity.KCloudAutoSpindownResultRoom).\n"
                      + " Expected:\n" + _infoKCloudAutoSpindownResult + "\n" + " Found:\n" +
              _existingKCloudAutoSpindownResult)
        }
        // KCloudBikingProfile checks only the six base columns and the clId index. The same block
        // shape repeats for each table, so a new table needs its own block in this method as well
        // as its CREATE statement.
        val _columnsKCloudBikingProfile: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudBikingProfile.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudBikingProfile.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudBikingProfile.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudBikingProfile.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudBikingProfile.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudBikingProfile.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudBikingProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudBikingProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudBikingProfile.add(TableInfo.Index("index_KCloudBikingProfile_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudBikingProfile: TableInfo = TableInfo("KCloudBikingProfile",
            _columnsKCloudBikingProfile, _foreignKeysKCloudBikingProfile,
            _indicesKCloudBikingProfile)
        val _existingKCloudBikingProfile: TableInfo = read(connection, "KCloudBikingProfile")
        if (!_infoKCloudBikingProfile.equals(_existingKCloudBikingProfile)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudBikingProfile(com.ralrevio.kotlin_common.database.room.entity.KCloudBikingProfileRoom).\n"
                      + " Expected:\n" + _infoKCloudBikingProfile + "\n" + " Found:\n" +
              _existingKCloudBikingProfile)
        }
        val _columnsKCloudConnectedApp: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudConnectedApp.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudConnectedApp.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudConnectedApp.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudConnectedApp.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudConnectedApp.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudConnectedApp.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // iconImageDataString is checked as NOT NULL text. A table on disk that is missing this
        // column, or allows null in it, fails here even if every base column matches.
        _columnsKCloudConnectedApp.put("iconImageDataString",
            TableInfo.Column("iconImageDataString", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudConnectedApp: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudConnectedApp: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudConnectedApp.add(TableInfo.Index("index_KCloudConnectedApp_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudConnectedApp: TableInfo = TableInfo("KCloudConnectedApp",
            _columnsKCloudConnectedApp, _foreignKeysKCloudConnectedApp, _indicesKCloudConnectedApp)
        val _existingKCloudConnectedApp: TableInfo = read(connection, "KCloudConnectedApp")
        if (!_infoKCloudConnectedApp.equals(_existingKCloudConnectedApp)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudConnectedApp(com.ralrevio.kotlin_common.database.room.entity.KCloudConnectedAppRoom).\n"
                      + " Expected:\n" + _infoKCloudConnectedApp + "\n" + " Found:\n" +
              _existingKCloudConnectedApp)
        }
        val _columnsKCloudConnectedAppUser: MutableMap<String, TableInfo.Column> =
            LinkedHashMap()
        _columnsKCloudConnectedAppUser.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudConnectedAppUser.put("clId", TableInfo.Column("clId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudConnectedAppUser.put("token", TableInfo.Column("token", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudConnectedAppUser.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudConnectedAppUser.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudConnectedAppUser.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // connectedAppClId is checked as a NOT NULL integer that is not part of the key, matching
        // its declaration in the CREATE statement.
        _columnsKCloudConnectedAppUser.put("connectedAppClId",
            TableInfo.Column("connectedAppClId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudConnectedAppUser: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudConnectedAppUser: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudConnectedAppUser.add(TableInfo.Index("index_KCloudConnectedAppUser_clId",
            false, listOf("clId"), listOf("ASC")))
        // Both indices must exist on disk. If a database has only the clId index, the two index
        // sets differ and validation fails on KCloudConnectedAppUser.
        _indicesKCloudConnectedAppUser.add(TableInfo.Index("index_KCloudConnectedAppUser_connectedAppClId",
            false, listOf("connectedAppClId"), listOf("ASC")))
        val _infoKCloudConnectedAppUser: TableInfo = TableInfo("KCloudConnectedAppUser",
            _columnsKCloudConnectedAppUser, _foreignKeysKCloudConnectedAppUser,
            _indicesKCloudConnectedAppUser)
        val _existingKCloudConnectedAppUser: TableInfo = read(connection, "KCloudConnectedAppUser")
        if (!_infoKCloudConnectedAppUser.equals(_existingKCloudConnectedAppUser)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudConnectedAppUser(com.ralrevio.kotlin_common.database.room.entity.KCloudConnectedAppUserRoom).\n"
                      + " Expected:\n" + _infoKCloudConnectedAppUser + "\n" + " Found:\n" +
              _existingKCloudConnectedAppUser)
        }
        val _columnsKCloudDeviceAgreement: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudDeviceAgreement.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudDeviceAgreement.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudDeviceAgreement.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudDeviceAgreement.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudDeviceAgreement.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudDeviceAgreement.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudDeviceAgreement: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudDeviceAgreement: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudDeviceAgreement.add(TableInfo.Index("index_KCloudDeviceAgreement_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudDeviceAgreement: TableInfo = TableInfo("KCloudDeviceAgreement",
            _columnsKCloudDeviceAgreement, _foreignKeysKCloudDeviceAgreement,
            _indicesKCloudDeviceAgreement)
        val _existingKCloudDeviceAgreement: TableInfo = read(connection, "KCloudDeviceAgreement")
        if (!_infoKCloudDeviceAgreement.equals(_existingKCloudDeviceAgreement)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudDeviceAgreement(com.ralrevio.kotlin_common.database.room.entity.KCloudDeviceAgreementRoom).\n"
                      + " Expected:\n" + _infoKCloudDeviceAgreement + "\n" + " Found:\n" +
              _existingKCloudDeviceAgreement)
        }
        val _columnsKCloudDeviceOdometerLog: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudDeviceOdometerLog.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudDeviceOdometerLog.put("clId", TableInfo.Column("clId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudDeviceOdometerLog.put("token", TableInfo.Column("token", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudDeviceOdometerLog.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudDeviceOdometerLog.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudDeviceOdometerLog.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudDeviceOdometerLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudDeviceOdometerLog: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudDeviceOdometerLog.add(TableInfo.Index("index_KCloudDeviceOdometerLog_clId",
            false, listOf("clId"), listOf("ASC")))
        val _infoKCloudDeviceOdometerLog: TableInfo = TableInfo("KCloudDeviceOdometerLog",
            _columnsKCloudDeviceOdometerLog, _foreignKeysKCloudDeviceOdometerLog,
            _indicesKCloudDeviceOdometerLog)
        val _existingKCloudDeviceOdometerLog: TableInfo = read(connection, "KCloudDeviceOdometerLog")
        if (!_infoKCloudDeviceOdometerLog.equals(_existingKCloudDeviceOdometerLog)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudDeviceOdometerLog(com.ralrevio.kotlin_common.database.room.entity.KCloudDeviceOdometerLogRoom).\n"
                      + " Expected:\n" + _infoKCloudDeviceOdometerLog + "\n" + " Found:\n" +
              _existingKCloudDeviceOdometerLog)
        }
        val _columnsKCloudFitnessApp: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudFitnessApp.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFitnessApp.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFitnessApp.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFitnessApp.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFitnessApp.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFitnessApp.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudFitnessApp: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudFitnessApp: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudFitnessApp.add(TableInfo.Index("index_KCloudFitnessApp_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudFitnessApp: TableInfo = TableInfo("KCloudFitnessApp",
            _columnsKCloudFitnessApp, _foreignKeysKCloudFitnessApp, _indicesKCloudFitnessApp)
        val _existingKCloudFitnessApp: TableInfo = read(connection, "KCloudFitnessApp")
        if (!_infoKCloudFitnessApp.equals(_existingKCloudFitnessApp)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudFitnessApp(com.ralrevio.kotlin_common.database.room.entity.KCloudFitnessAppRoom).\n"
                      + " Expected:\n" + _infoKCloudFitnessApp + "\n" + " Found:\n" +
              _existingKCloudFitnessApp)
        }
        val _columnsKCloudFitnessProfile: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudFitnessProfile.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFitnessProfile.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFitnessProfile.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFitnessProfile.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFitnessProfile.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFitnessProfile.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // deleted is expected as a NOT NULL integer. For instance, an older KCloudFitnessProfile
        // table without deleted would pass every earlier table's check, then fail here with Found
        // listing six columns against Expected's seven.
        _columnsKCloudFitnessProfile.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudFitnessProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudFitnessProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudFitnessProfile.add(TableInfo.Index("index_KCloudFitnessProfile_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudFitnessProfile: TableInfo = TableInfo("KCloudFitnessProfile",
            _columnsKCloudFitnessProfile, _foreignKeysKCloudFitnessProfile,
            _indicesKCloudFitnessProfile)
        val _existingKCloudFitnessProfile: TableInfo = read(connection, "KCloudFitnessProfile")
        if (!_infoKCloudFitnessProfile.equals(_existingKCloudFitnessProfile)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudFitnessProfile(com.ralrevio.kotlin_common.database.room.entity.KCloudFitnessProfileRoom).\n"
                      + " Expected:\n" + _infoKCloudFitnessProfile + "\n" + " Found:\n" +
              _existingKCloudFitnessProfile)
        }
        val _columnsKCloudFwuResult: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudFwuResult.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFwuResult.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFwuResult.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFwuResult.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFwuResult.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudFwuResult.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudFwuResult: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudFwuResult: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudFwuResult.add(TableInfo.Index("index_KCloudFwuResult_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudFwuResult: TableInfo = TableInfo("KCloudFwuResult",
            _columnsKCloudFwuResult, _foreignKeysKCloudFwuResult, _indicesKCloudFwuResult)
        val _existingKCloudFwuResult: TableInfo = read(connection, "KCloudFwuResult")
        if (!_infoKCloudFwuResult.equals(_existingKCloudFwuResult)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudFwuResult(com.ralrevio.kotlin_common.database.room.entity.KCloudFwuResultRoom).\n"
                      + " Expected:\n" + _infoKCloudFwuResult + "\n" + " Found:\n" +
              _existingKCloudFwuResult)
        }
        val _columnsKCloudHeartRateZone: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudHeartRateZone.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudHeartRateZone.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudHeartRateZone.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // The checks follow the KCloudHeartRateZone DDL, with updateTimeMs added before userClId.
        // Keeping this map in the same order as the CREATE statement keeps the printed Expected
        // text aligned with the SQL.
        _columnsKCloudHeartRateZone.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudHeartRateZone.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudHeartRateZone.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudHeartRateZone.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudHeartRateZone: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudHeartRateZone: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudHeartRateZone.add(TableInfo.Index("index_KCloudHeartRateZone_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudHeartRateZone: TableInfo = TableInfo("KCloudHeartRateZone",
            _columnsKCloudHeartRateZone, _foreignKeysKCloudHeartRateZone,
            _indicesKCloudHeartRateZone)
        val _existingKCloudHeartRateZone: TableInfo = read(connection, "KCloudHeartRateZone")
        if (!_infoKCloudHeartRateZone.equals(_existingKCloudHeartRateZone)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudHeartRateZone(com.ralrevio.kotlin_common.database.room.entity.KCloudHeartRateZoneRoom).\n"
                      + " Expected:\n" + _infoKCloudHeartRateZone + "\n" + " Found:\n" +
              _existingKCloudHeartRateZone)
        }
        val _columnsKCloudLog: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudLog.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudLog.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudLog.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudLog.put("userClId", TableInfo.Column("userClId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudLog.put("updateTimeMs", TableInfo.Column("updateTimeMs", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudLog.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // logSyncType is checked as a NOT NULL integer with no default. Rows therefore always need
        // a value for it, and adding a DEFAULT in the DDL would require the same change here.
        _columnsKCloudLog.put("logSyncType", TableInfo.Column("logSyncType", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudLog: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudLog: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudLog.add(TableInfo.Index("index_KCloudLog_clId", false, listOf("clId"),
            listOf("ASC")))
        val _infoKCloudLog: TableInfo = TableInfo("KCloudLog", _columnsKCloudLog,
            _foreignKeysKCloudLog, _indicesKCloudLog)
        val _existingKCloudLog: TableInfo = read(connection, "KCloudLog")
        if (!_infoKCloudLog.equals(_existingKCloudLog)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudLog(com.ralrevio.kotlin_common.database.room.entity.KCloudLogRoom).\n" +
              " Expected:\n" + _infoKCloudLog + "\n" + " Found:\n" + _existingKCloudLog)
        }
        val _columnsKCloudPlan: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudPlan.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudPlan.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // For KCloudPlan the map adds userClId before token, following the Plan CREATE statement.
        _columnsKCloudPlan.put("userClId", TableInfo.Column("userClId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudPlan.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudPlan.put("updateTimeMs", TableInfo.Column("updateTimeMs", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudPlan.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudPlan.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudPlan: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudPlan: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudPlan.add(TableInfo.Index("index_KCloudPlan_clId", false, listOf("clId"),
            listOf("ASC")))
        val _infoKCloudPlan: TableInfo = TableInfo("KCloudPlan", _columnsKCloudPlan,
            _foreignKeysKCloudPlan, _indicesKCloudPlan)
        val _existingKCloudPlan: TableInfo = read(connection, "KCloudPlan")
        if (!_infoKCloudPlan.equals(_existingKCloudPlan)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudPlan(com.ralrevio.kotlin_common.database.room.entity.KCloudPlanRoom).\n" +
              " Expected:\n" + _infoKCloudPlan + "\n" + " Found:\n" + _existingKCloudPlan)
        }
        val _columnsKCloudPowerZone: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudPowerZone.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudPowerZone.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudPowerZone.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudPowerZone.put("userClId", TableInfo.Column("userClId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudPowerZone.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudPowerZone.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudPowerZone.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudPowerZone: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudPowerZone: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudPowerZone.add(TableInfo.Index("index_KCloudPowerZone_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudPowerZone: TableInfo = TableInfo("KCloudPowerZone", _columnsKCloudPowerZone,
            _foreignKeysKCloudPowerZone, _indicesKCloudPowerZone)
        val _existingKCloudPowerZone: TableInfo = read(connection, "KCloudPowerZone")
        if (!_infoKCloudPowerZone.equals(_existingKCloudPowerZone)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudPowerZone(com.ralrevio.kotlin_common.database.room.entity.KCloudPowerZoneRoom).\n"
                      + " Expected:\n" + _infoKCloudPowerZone + "\n" + " Found:\n" +
              _existingKCloudPowerZone)
        }
        val _columnsKCloudProductConfiguration: MutableMap<String, TableInfo.Column> =
            LinkedHashMap()
        _columnsKCloudProductConfiguration.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudProductConfiguration.put("clId", TableInfo.Column("clId", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudProductConfiguration.put("token", TableInfo.Column("token", "TEXT", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudProductConfiguration.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // profileId is NOT NULL text. It is the only text column besides json and token in any
        // table here that is not part of the base shape apart from iconImageDataString.
        _columnsKCloudProductConfiguration.put("profileId",
            TableInfo.Column("profileId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // productTypeId is checked as a NOT NULL integer, in the position the ProductConfiguration
        // DDL gives it.
        _columnsKCloudProductConfiguration.put("productTypeId",
            TableInfo.Column("productTypeId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudProductConfiguration.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudProductConfiguration.put("json", TableInfo.Column("json", "TEXT", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        // The ProductConfiguration block checks nine columns in all, the most of any table, and
        // still only the one clId index.
        _columnsKCloudProductConfiguration.put("deleted", TableInfo.Column("deleted", "INTEGER",
            true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudProductConfiguration: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudProductConfiguration: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudProductConfiguration.add(TableInfo.Index("index_KCloudProductConfiguration_clId",
            false, listOf("clId"), listOf("ASC")))
        val _infoKCloudProductConfiguration: TableInfo =
            TableInfo("KCloudProductConfiguration", _columnsKCloudProductConfiguration,
            _foreignKeysKCloudProductConfiguration, _indicesKCloudProductConfiguration)
        val _existingKCloudProductConfiguration: TableInfo =
            read(connection, "KCloudProductConfiguration")
        if (!_infoKCloudProductConfiguration.equals(_existingKCloudProductConfiguration)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudProductConfiguration(com.ralrevio.kotlin_common.database.room.entity.KCloudProductConfigurationRoom).\n"
                      + " Expected:\n" + _infoKCloudProductConfiguration + "\n" + " Found:\n" +
              _existingKCloudProductConfiguration)
        }
        val _columnsKCloudRoute: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudRoute.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudRoute.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // KCloudRoute repeats the Plan layout, with userClId ahead of token.
        _columnsKCloudRoute.put("userClId", TableInfo.Column("userClId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudRoute.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudRoute.put("updateTimeMs", TableInfo.Column("updateTimeMs", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudRoute.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudRoute.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudRoute: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudRoute: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudRoute.add(TableInfo.Index("index_KCloudRoute_clId", false, listOf("clId"),
            listOf("ASC")))
        val _infoKCloudRoute: TableInfo = TableInfo("KCloudRoute", _columnsKCloudRoute,
            _foreignKeysKCloudRoute, _indicesKCloudRoute)
        val _existingKCloudRoute: TableInfo = read(connection, "KCloudRoute")
        if (!_infoKCloudRoute.equals(_existingKCloudRoute)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudRoute(com.ralrevio.kotlin_common.database.room.entity.KCloudRouteRoom).\n" +
              " Expected:\n" + _infoKCloudRoute + "\n" + " Found:\n" + _existingKCloudRoute)
        }
        val _columnsKCloudSavedLocation: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudSavedLocation.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSavedLocation.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSavedLocation.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSavedLocation.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSavedLocation.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSavedLocation.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSavedLocation.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudSavedLocation: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudSavedLocation: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudSavedLocation.add(TableInfo.Index("index_KCloudSavedLocation_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudSavedLocation: TableInfo = TableInfo("KCloudSavedLocation",
            _columnsKCloudSavedLocation, _foreignKeysKCloudSavedLocation,
            _indicesKCloudSavedLocation)
        val _existingKCloudSavedLocation: TableInfo = read(connection, "KCloudSavedLocation")
        if (!_infoKCloudSavedLocation.equals(_existingKCloudSavedLocation)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudSavedLocation(com.ralrevio.kotlin_common.database.room.entity.KCloudSavedLocationRoom).\n"
                      + " Expected:\n" + _infoKCloudSavedLocation + "\n" + " Found:\n" +
              _existingKCloudSavedLocation)
        }
        val _columnsKCloudSegment: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudSegment.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSegment.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        // KCloudSegment also puts userClId ahead of token, the third table with this order.
        _columnsKCloudSegment.put("userClId", TableInfo.Column("userClId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSegment.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSegment.put("updateTimeMs", TableInfo.Column("updateTimeMs", "INTEGER", true,
            0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSegment.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSegment.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudSegment: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudSegment: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudSegment.add(TableInfo.Index("index_KCloudSegment_clId", false, listOf("clId"),
            listOf("ASC")))
        val _infoKCloudSegment: TableInfo = TableInfo("KCloudSegment", _columnsKCloudSegment,
            _foreignKeysKCloudSegment, _indicesKCloudSegment)
        val _existingKCloudSegment: TableInfo = read(connection, "KCloudSegment")
        if (!_infoKCloudSegment.equals(_existingKCloudSegment)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudSegment(com.ralrevio.kotlin_common.database.room.entity.KCloudSegmentRoom).\n"
                      + " Expected:\n" + _infoKCloudSegment + "\n" + " Found:\n" +
              _existingKCloudSegment)
        }
        val _columnsKCloudSpeedZone: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudSpeedZone.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSpeedZone.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSpeedZone.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSpeedZone.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSpeedZone.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSpeedZone.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSpeedZone.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudSpeedZone: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudSpeedZone: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudSpeedZone.add(TableInfo.Index("index_KCloudSpeedZone_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudSpeedZone: TableInfo = TableInfo("KCloudSpeedZone", _columnsKCloudSpeedZone,
            _foreignKeysKCloudSpeedZone, _indicesKCloudSpeedZone)
        val _existingKCloudSpeedZone: TableInfo = read(connection, "KCloudSpeedZone")
        if (!_infoKCloudSpeedZone.equals(_existingKCloudSpeedZone)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudSpeedZone(com.ralrevio.kotlin_common.database.room.entity.KCloudSpeedZoneRoom).\n"
                      + " Expected:\n" + _infoKCloudSpeedZone + "\n" + " Found:\n" +
              _existingKCloudSpeedZone)
        }
        // KCloudSpindownResult is checked against the six base columns only, like
        // KCloudAutoSpindownResult at the start of the method.
        val _columnsKCloudSpindownResult: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudSpindownResult.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSpindownResult.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSpindownResult.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSpindownResult.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSpindownResult.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSpindownResult.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudSpindownResult: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudSpindownResult: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudSpindownResult.add(TableInfo.Index("index_KCloudSpindownResult_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudSpindownResult: TableInfo = TableInfo("KCloudSpindownResult",
            _columnsKCloudSpindownResult, _foreignKeysKCloudSpindownResult,
            _indicesKCloudSpindownResult)
        val _existingKCloudSpindownResult: TableInfo = read(connection, "KCloudSpindownResult")
        if (!_infoKCloudSpindownResult.equals(_existingKCloudSpindownResult)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudSpindownResult(com.ralrevio.kotlin_common.database.room.entity.KCloudSpindownResultRoom).\n"
                      + " Expected:\n" + _infoKCloudSpindownResult + "\n" + " Found:\n" +
              _existingKCloudSpindownResult)
        }
        // KCloudSummary carries deleted, so the check requires seven columns. An older table
        // without it fails here after all earlier tables have passed.
        val _columnsKCloudSummary: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudSummary.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSummary.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSummary.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSummary.put("userClId", TableInfo.Column("userClId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSummary.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSummary.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudSummary.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudSummary: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudSummary: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudSummary.add(TableInfo.Index("index_KCloudSummary_clId", false, listOf("clId"),
            listOf("ASC")))
        val _infoKCloudSummary: TableInfo = TableInfo("KCloudSummary", _columnsKCloudSummary,
            _foreignKeysKCloudSummary, _indicesKCloudSummary)
        val _existingKCloudSummary: TableInfo = read(connection, "KCloudSummary")
        if (!_infoKCloudSummary.equals(_existingKCloudSummary)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudSummary(com.ralrevio.kotlin_common.database.room.entity.KCloudSummaryRoom).\n"
                      + " Expected:\n" + _infoKCloudSummary + "\n" + " Found:\n" +
              _existingKCloudSummary)
        }
        val _columnsKCloudWorkout: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudWorkout.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkout.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkout.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkout.put("userClId", TableInfo.Column("userClId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkout.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkout.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkout.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudWorkout: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudWorkout: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudWorkout.add(TableInfo.Index("index_KCloudWorkout_clId", false, listOf("clId"),
            listOf("ASC")))
        val _infoKCloudWorkout: TableInfo = TableInfo("KCloudWorkout", _columnsKCloudWorkout,
            _foreignKeysKCloudWorkout, _indicesKCloudWorkout)
        val _existingKCloudWorkout: TableInfo = read(connection, "KCloudWorkout")
        if (!_infoKCloudWorkout.equals(_existingKCloudWorkout)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudWorkout(com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutRoom).\n"
                      + " Expected:\n" + _infoKCloudWorkout + "\n" + " Found:\n" +
              _existingKCloudWorkout)
        }
        val _columnsKCloudWorkoutAlert: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudWorkoutAlert.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutAlert.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutAlert.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutAlert.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutAlert.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutAlert.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutAlert.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudWorkoutAlert: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudWorkoutAlert: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudWorkoutAlert.add(TableInfo.Index("index_KCloudWorkoutAlert_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudWorkoutAlert: TableInfo = TableInfo("KCloudWorkoutAlert",
            _columnsKCloudWorkoutAlert, _foreignKeysKCloudWorkoutAlert,
            _indicesKCloudWorkoutAlert)
        val _existingKCloudWorkoutAlert: TableInfo = read(connection, "KCloudWorkoutAlert")
        if (!_infoKCloudWorkoutAlert.equals(_existingKCloudWorkoutAlert)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudWorkoutAlert(com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutAlertRoom).\n"
                      + " Expected:\n" + _infoKCloudWorkoutAlert + "\n" + " Found:\n" +
              _existingKCloudWorkoutAlert)
        }
        // The KCloudWorkoutProfile block is the last of the 23 checks, so reaching its end means
        // every table matched.
        val _columnsKCloudWorkoutProfile: MutableMap<String, TableInfo.Column> = LinkedHashMap()
        _columnsKCloudWorkoutProfile.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutProfile.put("clId", TableInfo.Column("clId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutProfile.put("token", TableInfo.Column("token", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutProfile.put("userClId",
            TableInfo.Column("userClId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutProfile.put("updateTimeMs",
            TableInfo.Column("updateTimeMs", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutProfile.put("json", TableInfo.Column("json", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsKCloudWorkoutProfile.put("deleted", TableInfo.Column("deleted", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysKCloudWorkoutProfile: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesKCloudWorkoutProfile: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesKCloudWorkoutProfile.add(TableInfo.Index("index_KCloudWorkoutProfile_clId", false,
            listOf("clId"), listOf("ASC")))
        val _infoKCloudWorkoutProfile: TableInfo = TableInfo("KCloudWorkoutProfile",
            _columnsKCloudWorkoutProfile, _foreignKeysKCloudWorkoutProfile,
            _indicesKCloudWorkoutProfile)
        val _existingKCloudWorkoutProfile: TableInfo = read(connection, "KCloudWorkoutProfile")
        if (!_infoKCloudWorkoutProfile.equals(_existingKCloudWorkoutProfile)) {
          return RoomOpenDelegate.ValidationResult(false,
              "KCloudWorkoutProfile(com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutProfileRoom).\n"
                      + " Expected:\n" + _infoKCloudWorkoutProfile + "\n" + " Found:\n" +
              _existingKCloudWorkoutProfile)
        }
        // Reached only after every table compared equal. The success result carries no message,
        // which is why null is passed.
        return RoomOpenDelegate.ValidationResult(true, null)
      }

      // Nothing runs after migrations. Any data fix-up tied to a schema change would need to live
      // in the migrations themselves.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Nothing extra runs after createAllTables on a fresh database, so a new install starts with
      // every table empty.
      public override fun onCreate(connection: SQLiteConnection): Unit {
      }
    }
    // The delegate is returned as is. Room keeps it and calls its hooks during open, create and
    // migration.
    return _openDelegate
  }

  /**
   * Builds the tracker that lets observers learn when these tables change. The table names listed
   * must match the SQL names exactly. A table left out here is still created and validated, but
   * writes to it never notify observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // The shadow-table map is empty because no FTS table exists. Such a table's content table
    // would otherwise be mapped here so that its changes are reported under the right name.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    // The view map is empty because the schema defines no views, so no view name has to be
    // expanded into the tables it reads.
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // The 23 names match createAllTables one for one and are in the same order. Adding a table
    // means adding its name here and to clearAllTables too.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "KCloudAutoSpindownResult",
        "KCloudBikingProfile", "KCloudConnectedApp", "KCloudConnectedAppUser",
        "KCloudDeviceAgreement", "KCloudDeviceOdometerLog", "KCloudFitnessApp", "KCloudFitnessProfile",
        "KCloudFwuResult", "KCloudHeartRateZone", "KCloudLog", "KCloudPlan", "KCloudPowerZone",
        "KCloudProductConfiguration", "KCloudRoute", "KCloudSavedLocation", "KCloudSegment",
        "KCloudSpeedZone", "KCloudSpindownResult", "KCloudSummary", "KCloudWorkout",
        "KCloudWorkoutAlert", "KCloudWorkoutProfile")
  }

  /**
   * Deletes the data from every entity table while keeping the tables, their indexes and
   * room_master_table. Because the schema stays, the database stays valid and needs no re-creation
   * afterwards.
   */
  public override fun clearAllTables() {
    // false says the schema has no foreign keys, which matches the empty foreign-key sets in
    // onValidateSchema, so the rows can be deleted table by table in any order. The same 23 names
    // as the tracker are passed.
    super.performClear(false, "KCloudAutoSpindownResult", "KCloudBikingProfile", "KCloudConnectedApp",
        "KCloudConnectedAppUser", "KCloudDeviceAgreement", "KCloudDeviceOdometerLog", "KCloudFitnessApp",
        "KCloudFitnessProfile", "KCloudFwuResult", "KCloudHeartRateZone", "KCloudLog", "KCloudPlan",
        "KCloudPowerZone", "KCloudProductConfiguration", "KCloudRoute", "KCloudSavedLocation",
        "KCloudSegment", "KCloudSpeedZone", "KCloudSpindownResult", "KCloudSummary", "KCloudWorkout",
        "KCloudWorkoutAlert", "KCloudWorkoutProfile")
  }

  /**
   * Maps each DAO interface to the type converter classes that its implementation reports through
   * getRequiredConverters. Room uses these lists to match converters the database has been given
   * against what each DAO needs. There are 23 entries, one per DAO.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    // A plain mutable map is enough because each key is a distinct DAO class. If the same class
    // were put twice, the later list would replace the earlier one.
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(KCloudAutoSpindownResultRoomDao::class,
        KCloudAutoSpindownResultRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudBikingProfileRoomDao::class,
        KCloudBikingProfileRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudConnectedAppRoomDao::class,
        KCloudConnectedAppRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudConnectedAppUserRoomDao::class,
        KCloudConnectedAppUserRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudDeviceAgreementRoomDao::class,
        KCloudDeviceAgreementRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudDeviceOdometerLogRoomDao::class,
        KCloudDeviceOdometerLogRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudFitnessAppRoomDao::class,
        KCloudFitnessAppRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudFitnessProfileRoomDao::class,
        KCloudFitnessProfileRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudFwuResultRoomDao::class,
        KCloudFwuResultRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudHeartRateZoneRoomDao::class,
        KCloudHeartRateZoneRoomDao_Impl.getRequiredConverters())
    // KCloudLog and KCloudPlan fit on one line each, but the entries follow the same pattern as
    // the rest.
    _typeConvertersMap.put(KCloudLogRoomDao::class, KCloudLogRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudPlanRoomDao::class, KCloudPlanRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudPowerZoneRoomDao::class,
        KCloudPowerZoneRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudProductConfigurationRoomDao::class,
        KCloudProductConfigurationRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudRouteRoomDao::class, KCloudRouteRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudSavedLocationRoomDao::class,
        KCloudSavedLocationRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudSegmentRoomDao::class,
        KCloudSegmentRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudSpeedZoneRoomDao::class,
        KCloudSpeedZoneRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudSpindownResultRoomDao::class,
        KCloudSpindownResultRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudSummaryRoomDao::class,
        KCloudSummaryRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudWorkoutRoomDao::class,
        KCloudWorkoutRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudWorkoutAlertRoomDao::class,
        KCloudWorkoutAlertRoomDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(KCloudWorkoutProfileRoomDao::class,
        KCloudWorkoutProfileRoomDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * The returned set is always empty because no auto-migration for this schema needs a spec class.
   * Room therefore expects no spec instances to be registered for this database.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Always returns an empty list, so the specs map passed in is never read. Moving between schema
   * versions relies only on whatever migrations are registered elsewhere, or on Room's fallback
   * handling when none match.
   */
  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each DAO property reads the matching lazy holder, so the first call builds the implementation
   * and every later call returns that same object. They are protected, so only KDatabase and its
   * subclasses reach the DAOs directly.
   */
  protected override val autoSpindownResultDao: KCloudAutoSpindownResultRoomDao get() =
      _kCloudAutoSpindownResultRoomDao.value

  protected override val bikingProfileDao: KCloudBikingProfileRoomDao get() =
      _kCloudBikingProfileRoomDao.value

  protected override val connectedAppDao: KCloudConnectedAppRoomDao get() =
      _kCloudConnectedAppRoomDao.value

  protected override val connectedAppUserDao: KCloudConnectedAppUserRoomDao get() =
      _kCloudConnectedAppUserRoomDao.value

  protected override val deviceAgreementDao: KCloudDeviceAgreementRoomDao get() =
      _kCloudDeviceAgreementRoomDao.value

  protected override val deviceOdometerLogDao: KCloudDeviceOdometerLogRoomDao get() =
      _kCloudDeviceOdometerLogRoomDao.value

  /**
   * The FitnessApp DAO works like the others: its getter just forwards to the lazy holder and does
   * no work of its own once built.
   */
  protected override val fitnessAppDao: KCloudFitnessAppRoomDao get() = _kCloudFitnessAppRoomDao.value

  protected override val fitnessProfileDao: KCloudFitnessProfileRoomDao get() =
      _kCloudFitnessProfileRoomDao.value

  protected override val fwuResultDao: KCloudFwuResultRoomDao get() = _kCloudFwuResultRoomDao.value

  protected override val heartRateZoneDao: KCloudHeartRateZoneRoomDao get() =
      _kCloudHeartRateZoneRoomDao.value

  /**
   * logDao serves KCloudLog, the one table with a logSyncType column.
   */
  protected override val logDao: KCloudLogRoomDao get() = _kCloudLogRoomDao.value

  protected override val planDao: KCloudPlanRoomDao get() = _kCloudPlanRoomDao.value

  protected override val powerZoneDao: KCloudPowerZoneRoomDao get() = _kCloudPowerZoneRoomDao.value

  /**
   * productConfigurationDao returns the DAO for the table that also carries profileId and
   * productTypeId.
   */
  protected override val productConfigurationDao: KCloudProductConfigurationRoomDao get() =
      _kCloudProductConfigurationRoomDao.value

  protected override val routeDao: KCloudRouteRoomDao get() = _kCloudRouteRoomDao.value

  protected override val savedLocationDao: KCloudSavedLocationRoomDao get() =
      _kCloudSavedLocationRoomDao.value

  protected override val segmentDao: KCloudSegmentRoomDao get() = _kCloudSegmentRoomDao.value

  protected override val speedZoneDao: KCloudSpeedZoneRoomDao get() = _kCloudSpeedZoneRoomDao.value

  protected override val spindownResultDao: KCloudSpindownResultRoomDao get() =
      _kCloudSpindownResultRoomDao.value

  protected override val summaryDao: KCloudSummaryRoomDao get() = _kCloudSummaryRoomDao.value

  protected override val workoutDao: KCloudWorkoutRoomDao get() = _kCloudWorkoutRoomDao.value

  protected override val workoutAlertDao: KCloudWorkoutAlertRoomDao get() =
      _kCloudWorkoutAlertRoomDao.value

  /**
   * workoutProfileDao is the last of the 23 accessors. Each holder above has exactly one accessor
   * here, so no DAO can be built twice through different properties.
   */
  protected override val workoutProfileDao: KCloudWorkoutProfileRoomDao get() =
      _kCloudWorkoutProfileRoomDao.value
}
