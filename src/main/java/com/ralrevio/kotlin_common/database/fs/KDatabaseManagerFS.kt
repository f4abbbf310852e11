/*
 * Persists cloud entities through file-system-backed DAOs. Each KEntityType is mapped by two
 * exhaustive when expressions, one to a concrete entity class in createEntity and one to a DAO
 * object in getDao. initialize blocks the caller until every DAO that is a KFSDao has loaded its
 * cache. createOrUpdate and delete run their DAO call inside synchronize, report any failure
 * through KApp.notifyError, and return or finish normally instead of throwing.
 */
package com.ralrevio.kotlin_common.database.fs

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KDao
import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KEntity
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.dao.KCloudAutoSpindownResultFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudBikingProfileFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudConnectedAppFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudConnectedAppUserFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudDeviceAgreementFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudDeviceOdometerLogFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudFitnessAppFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudFitnessProfileFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudFwuResultFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudHeartRateZoneFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudLogFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudPlanFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudPowerZoneFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudProductConfigurationFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudRouteFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudSavedLocationFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudSegmentFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudSpeedZoneFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudSpindownResultFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudSummaryFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudWorkoutAlertFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudWorkoutFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KCloudWorkoutProfileFSDao
import com.ralrevio.kotlin_common.database.fs.dao.KFSDao
import com.ralrevio.kotlin_common.database.fs.entity.KCloudAutoSpindownResultFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudBikingProfileFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudConnectedAppFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudConnectedAppUserFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudDeviceAgreementFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudDeviceOdometerLogFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudFitnessAppFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudFitnessProfileFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudFwuResultFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudHeartRateZoneFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudLogFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudPlanFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudPowerZoneFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudProductConfigurationFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudRouteFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudSavedLocationFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudSegmentFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudSpeedZoneFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudSpindownResultFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudSummaryFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudWorkoutAlertFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudWorkoutFS
import com.ralrevio.kotlin_common.database.fs.entity.KCloudWorkoutProfileFS
import com.ralrevio.kotlin_common.platform.KAppContext
import com.ralrevio.kotlin_common.utils.KLog
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject

// ==============================================================================================================================
class KDatabaseManagerFS : KDatabaseManager() {

    /**
     * Returns the companion constant, which is the tag passed to KApp.notifyError in the error
     * paths below.
     */
    override fun TAG(): String = TAG

    // ==============================================================================================================================
    // KDatabaseManager Impl
    // ==============================================================================================================================

    override fun initialize(appContext: KAppContext) {
        // Block until every file-system dao has initialized its cache
        runBlocking {
            // Walks every enum value, so this loop picks up a newly added entity type on its own,
            // provided getDao maps that type to a DAO.
            KEntityType.entries.forEach {
                val dao = getDao(it)
                // Only DAOs of type KFSDao have a cache to load; any other DAO returned by getDao
                // is skipped here.
                if (dao is KFSDao<*>) {
                    // Caches load one after another in enum order inside the single runBlocking,
                    // so initialize returns only after the last one has finished.
                    dao.initCache()
                }
            }
        }
    }

    // ==============================================================================================================================
    // Implementation
    // ==============================================================================================================================

    @Suppress("UNCHECKED_CAST")
    override fun <T : KCloudEntity> createEntity(entityType: KEntityType, json: JsonObject?): T {
        // The when is used as a value, so the compiler rejects it unless every KEntityType has a
        // branch; adding an enum value therefore needs a new case here and one in getDao.
        val entity = when (entityType) {
            KEntityType.AUTO_SPINDOWN_RESULT -> KCloudAutoSpindownResultFS()
            KEntityType.BIKING_PROFILE -> KCloudBikingProfileFS()
            KEntityType.CONNECTED_APP -> KCloudConnectedAppFS()
            KEntityType.CONNECTED_APP_USER -> KCloudConnectedAppUserFS()
            KEntityType.DEVICE_AGREEMENT -> KCloudDeviceAgreementFS()
            KEntityType.DEVICE_ODOMETER_LOG -> KCloudDeviceOdometerLogFS()
            KEntityType.FITNESS_APP -> KCloudFitnessAppFS()
            KEntityType.FITNESS_PROFILE -> KCloudFitnessProfileFS()
            KEntityType.FWU_RESULT -> KCloudFwuResultFS()
            KEntityType.HEART_RATE_ZONE -> KCloudHeartRateZoneFS()
            KEntityType.LOG -> KCloudLogFS()
            KEntityType.PLAN -> KCloudPlanFS()
            KEntityType.POWER_ZONE -> KCloudPowerZoneFS()
            KEntityType.PRODUCT_CONFIGURATION -> KCloudProductConfigurationFS()
            KEntityType.ROUTE -> KCloudRouteFS()
            KEntityType.SAVED_LOCATION -> KCloudSavedLocationFS()
            KEntityType.SEGMENT -> KCloudSegmentFS()
            KEntityType.SPEED_ZONE -> KCloudSpeedZoneFS()
            KEntityType.SPINDOWN_RESULT -> KCloudSpindownResultFS()
            KEntityType.SUMMARY -> KCloudSummaryFS()
            KEntityType.WORKOUT -> KCloudWorkoutFS()
            KEntityType.WORKOUT_ALERT -> KCloudWorkoutAlertFS()
            KEntityType.WORKOUT_PROFILE -> KCloudWorkoutProfileFS()
        }
        // With a null json the entity keeps the defaults from its no-argument constructor.
        json?.let { entity.updateFrom(it) } // Set properties if json provided
        // Because of type erasure this cast is not checked here; if the caller asks for a T that
        // does not match the created class, the ClassCastException appears where the caller first
        // uses the result.
        return entity as T
    }

    /**
     * Failures never escape as exceptions; the caller gets a status with both flags false and a
     * count of 0, which it cannot tell apart from an update that changed nothing.
     */
    override suspend fun <T : KEntity> createOrUpdate(entity: T): CreateOrUpdateStatus {
        // The synchronized block reports its result through the continuation
        return suspendCoroutine { continuation ->
            synchronize {
                // Every path through this try or its catch calls continuation.resume exactly once,
                // which suspendCoroutine requires.
                try {
                    // An id of 0 marks an entity that has not yet been stored, so it is inserted;
                    // any other id, including a negative one, goes to update.
                    val status = if (entity.id == 0L) {
                        val id = insert(entity)
                        // The returned id is written back so that a later call on the same entity
                        // updates it instead of inserting it again. This happens only when the id
                        // is positive.
                        if (id > 0) entity.id = id
                        // For example, if insert returns 42, the entity's id becomes 42 and the
                        // status is created=true, updated=false, count=0. If insert returns 0, the
                        // id stays 0 and the status is all false, which is logged as "no change".
                        CreateOrUpdateStatus(id > 0, false, 0)
                    } else {
                        val count = update(entity)
                        // The row count decides the flag. For example, a count of 3 gives
                        // updated=true with count 3, and a count of 0 gives updated=false, logged
                        // as "no change".
                        CreateOrUpdateStatus(false, count > 0, count)
                    }
                    // Created is tested first. The two branches above never set both flags, so the
                    // order only matters if that changes.
                    val statusStr = when {
                        status.isCreated -> "created"
                        status.isUpdated -> "updated"
                        else -> "no change"
                    }

                    // The entity and the outcome string are logged at verbose level before the
                    // suspended caller is resumed.
                    KLog.v(TAG, "createOrUpdate", entity, statusStr)

                    continuation.resume(status)
                } catch (e: Throwable) {
                    // Catching Throwable also covers the unchecked cast in getDao(entity) failing
                    // when an entity's entityType does not match its class.
                    KApp.notifyError(TAG(), "createOrUpdate", e)
                    // Resuming with an all-false status instead of resumeWithException keeps the
                    // caller's coroutine running normally after a failure.
                    continuation.resume(CreateOrUpdateStatus(false, false, 0))
                }
            }
        }
    }

    /**
     * Returns nothing, so a failed delete is visible only through KApp.notifyError and never to
     * the caller.
     */
    override suspend fun <T : KEntity> delete(entity: T) {
        synchronize {
            try {
                // Resolves the DAO from the entity's own entityType, so an entity whose type and
                // class disagree fails here and is reported by the catch below.
                getDao(entity).delete(entity)
            } catch (e: Throwable) {
                KApp.notifyError(TAG(), "delete", e)
            }
        }
    }

    /**
     * The DAOs are referenced by name without construction, so each call returns the same shared
     * instance; the caches that initialize loads are the ones later inserts, updates and deletes
     * use.
     */
    override fun getDao(entityType: KEntityType): KDao<out KEntity> {
        return when (entityType) {
            KEntityType.AUTO_SPINDOWN_RESULT -> KCloudAutoSpindownResultFSDao
            KEntityType.BIKING_PROFILE -> KCloudBikingProfileFSDao
            KEntityType.CONNECTED_APP -> KCloudConnectedAppFSDao
            KEntityType.CONNECTED_APP_USER -> KCloudConnectedAppUserFSDao
            KEntityType.DEVICE_AGREEMENT -> KCloudDeviceAgreementFSDao
            KEntityType.DEVICE_ODOMETER_LOG -> KCloudDeviceOdometerLogFSDao
            KEntityType.FITNESS_APP -> KCloudFitnessAppFSDao
            KEntityType.FITNESS_PROFILE -> KCloudFitnessProfileFSDao
            KEntityType.FWU_RESULT -> KCloudFwuResultFSDao
            KEntityType.HEART_RATE_ZONE -> KCloudHeartRateZoneFSDao
            KEntityType.LOG -> KCloudLogFSDao
            KEntityType.PLAN -> KCloudPlanFSDao
            KEntityType.POWER_ZONE -> KCloudPowerZoneFSDao
            KEntityType.PRODUCT_CONFIGURATION -> KCloudProductConfigurationFSDao
            KEntityType.ROUTE -> KCloudRouteFSDao
            KEntityType.SAVED_LOCATION -> KCloudSavedLocationFSDao
            KEntityType.SEGMENT -> KCloudSegmentFSDao
            KEntityType.SPEED_ZONE -> KCloudSpeedZoneFSDao
            KEntityType.SPINDOWN_RESULT -> KCloudSpindownResultFSDao
            KEntityType.SUMMARY -> KCloudSummaryFSDao
            KEntityType.WORKOUT -> KCloudWorkoutFSDao
            KEntityType.WORKOUT_ALERT -> KCloudWorkoutAlertFSDao
            KEntityType.WORKOUT_PROFILE -> KCloudWorkoutProfileFSDao
        }
    }

    /**
     * The cast to KDao<T> is unchecked and holds only if the entity's entityType is the type whose
     * DAO stores that entity's class.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : KEntity> getDao(entity: T): KDao<T> {
        // Delegates to the enum overload, so createOrUpdate, delete, insert and update all resolve
        // their DAO through the same mapping.
        return getDao(entity.entityType) as KDao<T>
    }

    // ==============================================================================================================================
    // Private API
    // ==============================================================================================================================

    private suspend fun <T : KEntity> insert(entity: T) = getDao(entity).insert(entity)

    /**
     * The result is a row count that createOrUpdate compares with 0. insert above returns an id
     * that createOrUpdate writes back to the entity only when it is positive.
     */
    private suspend fun <T : KEntity> update(entity: T) = getDao(entity).update(entity)

    // ==============================================================================================================================
    // Companion
    // ==============================================================================================================================

    companion object {
        // Also returned by TAG() and used as the tag for the verbose log line in createOrUpdate.
        private const val TAG = "KDatabaseManagerFS"
        private const val sLoggingEnabled = true
    }

}
