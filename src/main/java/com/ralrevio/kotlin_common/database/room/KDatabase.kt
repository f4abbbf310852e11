/*
 * Defines the Room database over the listed cloud entity tables and routes generic entity
 * operations to the right per-table DAO by KEntityType. createEntity builds an empty Room entity
 * for a type and optionally fills it from JSON. createOrUpdate picks insert or update from the
 * entity's id, writes a new id back, and reports the outcome. delete, insert, update and both
 * queryCount overloads reach their DAO through getDao. The entities list, the abstract DAO
 * properties and the two when mappings over KEntityType must stay in step, so a new type needs an
 * entry in all four.
 */
package com.ralrevio.kotlin_common.database.room

import androidx.room.Database
import androidx.room.RoomDatabase
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KDao
import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KEntity
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.room.dao.KCloudAutoSpindownResultRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudBikingProfileRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudConnectedAppRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudConnectedAppUserRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudDeviceAgreementRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudDeviceOdometerLogRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudFitnessAppRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudFitnessProfileRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudFwuResultRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudHeartRateZoneRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudLogRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudPlanRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudPowerZoneRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudProductConfigurationRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudRouteRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudSavedLocationRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudSegmentRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudSpeedZoneRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudSpindownResultRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudSummaryRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudWorkoutAlertRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudWorkoutProfileRoomDao
import com.ralrevio.kotlin_common.database.room.dao.KCloudWorkoutRoomDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudAutoSpindownResultRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudBikingProfileRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudConnectedAppRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudConnectedAppUserRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudDeviceAgreementRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudDeviceOdometerLogRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudFitnessAppRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudFitnessProfileRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudFwuResultRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudHeartRateZoneRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudLogRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudPlanRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudPowerZoneRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudProductConfigurationRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudRouteRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudSavedLocationRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudSegmentRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudSpeedZoneRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudSpindownResultRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudSummaryRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutAlertRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutProfileRoom
import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutRoom
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonObject

/**
 * Room requires version to be raised whenever any listed entity's schema changes. The migrations
 * passed to initializeKDatabase then carry old files forward, and on the file-backed path a
 * downgrade drops and recreates the tables.
 */
@Database(
    entities = [
        KCloudAutoSpindownResultRoom::class,
        KCloudBikingProfileRoom::class,
        KCloudConnectedAppRoom::class,
        KCloudConnectedAppUserRoom::class,
        KCloudDeviceAgreementRoom::class,
        KCloudDeviceOdometerLogRoom::class,
        KCloudFitnessAppRoom::class,
        KCloudFitnessProfileRoom::class,
        KCloudFwuResultRoom::class,
        KCloudHeartRateZoneRoom::class,
        KCloudLogRoom::class,
        KCloudPlanRoom::class,
        KCloudPowerZoneRoom::class,
        KCloudProductConfigurationRoom::class,
        KCloudRouteRoom::class,
        KCloudSavedLocationRoom::class,
        KCloudSegmentRoom::class,
        KCloudSpeedZoneRoom::class,
        KCloudSpindownResultRoom::class,
        KCloudSummaryRoom::class,
        KCloudWorkoutAlertRoom::class,
        KCloudWorkoutProfileRoom::class,
        KCloudWorkoutRoom::class
    ],
    version = 26
)
abstract class KDatabase : RoomDatabase(), DB {

    companion object {
        private const val TAG = "KDatabase"

        /**
         * Compile-time switch: when true, createOrUpdate and queryCount log through KLog.v.
         */
        private const val sLoggingEnabled = true
    }

    /**
     * Room generates the concrete subclass that implements these abstract DAO properties. They are
     * protected, so code outside the class reaches them only through getDao.
     */
    protected abstract val autoSpindownResultDao: KCloudAutoSpindownResultRoomDao

    protected abstract val bikingProfileDao: KCloudBikingProfileRoomDao
    protected abstract val connectedAppDao: KCloudConnectedAppRoomDao
    protected abstract val connectedAppUserDao: KCloudConnectedAppUserRoomDao

    protected abstract val deviceAgreementDao: KCloudDeviceAgreementRoomDao
    protected abstract val deviceOdometerLogDao: KCloudDeviceOdometerLogRoomDao

    protected abstract val fitnessAppDao: KCloudFitnessAppRoomDao
    protected abstract val fitnessProfileDao: KCloudFitnessProfileRoomDao
    protected abstract val fwuResultDao: KCloudFwuResultRoomDao

    protected abstract val heartRateZoneDao: KCloudHeartRateZoneRoomDao

    protected abstract val logDao: KCloudLogRoomDao

    protected abstract val planDao: KCloudPlanRoomDao
    protected abstract val powerZoneDao: KCloudPowerZoneRoomDao
    protected abstract val productConfigurationDao: KCloudProductConfigurationRoomDao

    protected abstract val routeDao: KCloudRouteRoomDao

    protected abstract val savedLocationDao: KCloudSavedLocationRoomDao
    protected abstract val segmentDao: KCloudSegmentRoomDao
    protected abstract val speedZoneDao: KCloudSpeedZoneRoomDao
    protected abstract val spindownResultDao: KCloudSpindownResultRoomDao
    protected abstract val summaryDao: KCloudSummaryRoomDao

    protected abstract val workoutDao: KCloudWorkoutRoomDao
    protected abstract val workoutAlertDao: KCloudWorkoutAlertRoomDao
    protected abstract val workoutProfileDao: KCloudWorkoutProfileRoomDao

    /**
     * T must be the Room class that entityType maps to, because the final cast is unchecked. A
     * mismatched T surfaces only where the caller uses the result. The when has no else branch, so
     * adding a KEntityType value without a branch here fails to compile.
     */
    fun <T : KCloudEntity> createEntity(entityType: KEntityType, json: JsonObject?): T {
        val entity = when (entityType) {
            KEntityType.AUTO_SPINDOWN_RESULT -> KCloudAutoSpindownResultRoom()

            KEntityType.BIKING_PROFILE -> KCloudBikingProfileRoom()
            KEntityType.CONNECTED_APP -> KCloudConnectedAppRoom()
            KEntityType.CONNECTED_APP_USER -> KCloudConnectedAppUserRoom()

            KEntityType.DEVICE_AGREEMENT -> KCloudDeviceAgreementRoom()
            KEntityType.DEVICE_ODOMETER_LOG -> KCloudDeviceOdometerLogRoom()

            KEntityType.FITNESS_APP -> KCloudFitnessAppRoom()
            KEntityType.FITNESS_PROFILE -> KCloudFitnessProfileRoom()
            KEntityType.FWU_RESULT -> KCloudFwuResultRoom()

            KEntityType.HEART_RATE_ZONE -> KCloudHeartRateZoneRoom()

            KEntityType.LOG -> KCloudLogRoom()

            KEntityType.PLAN -> KCloudPlanRoom()
            KEntityType.POWER_ZONE -> KCloudPowerZoneRoom()
            KEntityType.PRODUCT_CONFIGURATION -> KCloudProductConfigurationRoom()

            KEntityType.ROUTE -> KCloudRouteRoom()

            KEntityType.SAVED_LOCATION -> KCloudSavedLocationRoom()
            KEntityType.SEGMENT -> KCloudSegmentRoom()
            KEntityType.SPEED_ZONE -> KCloudSpeedZoneRoom()
            KEntityType.SPINDOWN_RESULT -> KCloudSpindownResultRoom()
            KEntityType.SUMMARY -> KCloudSummaryRoom()

            KEntityType.WORKOUT -> KCloudWorkoutRoom()
            KEntityType.WORKOUT_ALERT -> KCloudWorkoutAlertRoom()
            KEntityType.WORKOUT_PROFILE -> KCloudWorkoutProfileRoom()
        }
        // With a null json the entity keeps its constructor defaults; otherwise updateFrom applies
        // the JSON to it.
        if (json != null) entity.updateFrom(json)
        return entity as T
    }

    /**
     * An id of 0 means the entity has not been stored yet. Example: an entity with id 42 is
     * updated; if one row matches, the result is created=false, updated=true, count=1. If no row
     * has id 42, nothing is inserted and the result is updated=false, count=0. An entity with id 0
     * is inserted; a returned row id of 7 becomes its id and yields created=true, updated=false,
     * count=0.
     */
    suspend fun <T : KEntity> createOrUpdate(entity: T): KDatabaseManager.CreateOrUpdateStatus {
        return if (entity.id != 0L) { // UPDATE
            // The count is the number of rows the DAO's update changed, matched on the entity's
            // key.
            val updateCount = update(entity)
            val createOrUpdateStatus = KDatabaseManager.CreateOrUpdateStatus(
                false,
                updateCount > 0,
                updateCount
            )
            // The log line carries the entity and one word derived from the status flags.
            if (sLoggingEnabled) {
                val status = if (createOrUpdateStatus.isCreated) "created" else if (createOrUpdateStatus.isUpdated) "updated" else "no change"
                KLog.v(TAG, "createOrUpdate", entity, status)
            }
            createOrUpdateStatus
        } else { // INSERT
            // The DAO's insert returns the new row id.
            val rowId = insert(entity)
            // Writing the row id back makes a later createOrUpdate on the same object take the
            // update branch. A non-positive row id leaves id at 0 and is reported as not created.
            if (rowId > 0) entity.id = rowId
            val createOrUpdateStatus = KDatabaseManager.CreateOrUpdateStatus(
                rowId > 0,
                false,
                0
            )
            if (sLoggingEnabled) {
                val status = if (createOrUpdateStatus.isCreated) "created" else if (createOrUpdateStatus.isUpdated) "updated" else "no change"
                KLog.v(TAG, "createOrUpdate", entity, status)
            }
            createOrUpdateStatus
        }
    }

    /**
     * Routes to the DAO chosen by entity.entityType, so the type must match the entity's table.
     */
    suspend fun <T : KEntity> delete(entity: T) {
        getDao(entity).delete(entity)
    }

    /**
     * Returns the DAO's row id unchanged; createOrUpdate treats only values above 0 as a
     * successful insert.
     */
    suspend fun <T : KEntity> insert(entity: T): Long {
        return getDao(entity).insert(entity)
    }

    /**
     * Counts every row in the table for entityType and logs the result when logging is on.
     */
    suspend fun queryCount(entityType: KEntityType): Int {
        val queryCount = getDao(entityType).queryCount()
        if (sLoggingEnabled) KLog.v(TAG, "queryCount", entityType, "returned", queryCount)
        return queryCount
    }

    /**
     * Only the entity's type is used: the count covers all rows of that table, not just this
     * entity.
     */
    suspend fun <T : KEntity> queryCount(entity: T) : Int {
        return queryCount(entity.entityType)
    }

    /**
     * Returns the number of rows the DAO reports as changed; createOrUpdate reads 0 as "no
     * change".
     */
    suspend fun <T : KEntity> update(entity: T): Int {
        return getDao(entity).update(entity)
    }

    /**
     * Maps each KEntityType to its DAO property, with no else branch, so every enum value needs a
     * case here. The out projection lets callers read from the DAO but not pass entities into it,
     * which is why the typed overload below casts.
     */
    fun getDao(entityType: KEntityType): KDao<out KEntity> {
        val dao = when (entityType) {
            KEntityType.AUTO_SPINDOWN_RESULT -> autoSpindownResultDao

            KEntityType.BIKING_PROFILE -> bikingProfileDao
            KEntityType.CONNECTED_APP -> connectedAppDao
            KEntityType.CONNECTED_APP_USER -> connectedAppUserDao

            KEntityType.DEVICE_AGREEMENT -> deviceAgreementDao
            KEntityType.DEVICE_ODOMETER_LOG -> deviceOdometerLogDao

            KEntityType.FITNESS_APP -> fitnessAppDao
            KEntityType.FITNESS_PROFILE -> fitnessProfileDao
            KEntityType.FWU_RESULT -> fwuResultDao

            KEntityType.HEART_RATE_ZONE -> heartRateZoneDao

            KEntityType.LOG -> logDao

            KEntityType.PLAN -> planDao
            KEntityType.POWER_ZONE -> powerZoneDao
            KEntityType.PRODUCT_CONFIGURATION -> productConfigurationDao

            KEntityType.ROUTE -> routeDao

            KEntityType.SAVED_LOCATION -> savedLocationDao
            KEntityType.SEGMENT -> segmentDao
            KEntityType.SPEED_ZONE -> speedZoneDao
            KEntityType.SPINDOWN_RESULT -> spindownResultDao
            KEntityType.SUMMARY -> summaryDao

            KEntityType.WORKOUT -> workoutDao
            KEntityType.WORKOUT_ALERT -> workoutAlertDao
            KEntityType.WORKOUT_PROFILE -> workoutProfileDao
        }
        return dao
    }

    /**
     * The unchecked cast trusts entity.entityType to name the table of the entity's own class.
     * Because of erasure the cast itself never fails, so a wrong type would hand the entity to
     * another table's DAO.
     */
    fun <T : KEntity> getDao(entity: T): KDao<T> {
        return getDao(entity.entityType) as KDao<T>
    }
}
