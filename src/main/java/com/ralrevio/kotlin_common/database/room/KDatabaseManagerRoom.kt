/*
 * Backs the database manager with a Room KDatabase. initialize builds the database with the schema
 * migration list. Then, inside synchronize, it compares the version saved in preferences with
 * DB_VERSION to decide whether post migrations run, and saves the new version. initialize has to
 * be called first, because every other method goes through the lateinit database field. Writes and
 * deletes run inside synchronize and report any thrown error through KApp.notifyError instead of
 * propagating it, while entity creation and DAO lookup delegate straight to database.
 */
package com.ralrevio.kotlin_common.database.room

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.dao.KDao
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedApp
import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KEntity
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.room.migration.KMigration
import com.ralrevio.kotlin_common.database.room.migration.KMigration02_AddKCloudSpeedZoneEntity
import com.ralrevio.kotlin_common.database.room.migration.KMigration03_AddKCloudRoutes
import com.ralrevio.kotlin_common.database.room.migration.KMigration04_AddJsonToAllEntities
import com.ralrevio.kotlin_common.database.room.migration.KMigration05_AddUserClIdToAllEntities
import com.ralrevio.kotlin_common.database.room.migration.KMigration06_AddKCloudPlan
import com.ralrevio.kotlin_common.database.room.migration.KMigration07_AddDeletedToZones
import com.ralrevio.kotlin_common.database.room.migration.KMigration08_AddKCloudFitnessApp
import com.ralrevio.kotlin_common.database.room.migration.KMigration09_RemoveKCloudWorkoutAlert
import com.ralrevio.kotlin_common.database.room.migration.KMigration10_AddKCloudSegment
import com.ralrevio.kotlin_common.database.room.migration.KMigration11_RemoveClIdUniqueConstraint
import com.ralrevio.kotlin_common.database.room.migration.KMigration12_AddKCloudDeviceAgreement
import com.ralrevio.kotlin_common.database.room.migration.KMigration13_AddDeletedToKCloudRoute
import com.ralrevio.kotlin_common.database.room.migration.KMigration14_AddKCloudProductConfiguration
import com.ralrevio.kotlin_common.database.room.migration.KMigration15_AddSpindownOdometerFwuResult
import com.ralrevio.kotlin_common.database.room.migration.KMigration16_RemoveKCloudConnectedAppDevice
import com.ralrevio.kotlin_common.database.room.migration.KMigration17_AddKCloudDeviceRegistration
import com.ralrevio.kotlin_common.database.room.migration.KMigration18_RemoveKCloudDeviceRegistration
import com.ralrevio.kotlin_common.database.room.migration.KMigration19_AddKCloudSummary
import com.ralrevio.kotlin_common.database.room.migration.KMigration20_AddKCloudWorkout
import com.ralrevio.kotlin_common.database.room.migration.KMigration21_UndoWorkoutProfileDeletes
import com.ralrevio.kotlin_common.database.room.migration.KMigration22_AddKCloudLog
import com.ralrevio.kotlin_common.database.room.migration.KMigration23_AddKCloudWorkoutAlert
import com.ralrevio.kotlin_common.database.room.migration.KMigration24_AddKCloudSavedLocationAndKCloudFitnessProfile
import com.ralrevio.kotlin_common.database.room.migration.post.KPostMigration
import com.ralrevio.kotlin_common.platform.KAppContext
import com.ralrevio.kotlin_common.platform.KPrefs
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonObject
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * An implementation of KDatabaseManager that uses Room.
 * @property cacheInMemory Pass in true to keep the database in memory.
 */
internal class KDatabaseManagerRoom(
    private val cacheInMemory: Boolean = false
) : KDatabaseManager() {

    companion object {
        /**
         * Current schema version. It equals the number of the last entry in getMigrations (24) and
         * is saved as lastDbVersion after every initialize.
         */
        internal const val DB_VERSION = 24
        private const val DB_NAME = "kcommon.db"
        private const val TAG = "KDatabaseManagerRoom"
    }

    /**
     * Set only in initialize; any use before that throws UninitializedPropertyAccessException.
     */
    private lateinit var database: KDatabase

    override fun TAG() = TAG

    override fun initialize(appContext: KAppContext) {
        database = initializeKDatabase(
            appContext,
            DB_NAME,
            getMigrations(),
            cacheInMemory
        )
        KLog.v(TAG, "initialize version", DB_VERSION)
        // runBlocking makes initialize block the calling thread until the version bookkeeping and
        // the connected-app query below have finished.
        runBlocking {
            synchronize {
                // post migrations run only when upgrading from a known older version
                val lastDbVersion = getLastDatabaseVersion()
                // getLastDatabaseVersion returns -1 when nothing was stored, so a first run skips
                // post migrations. For example, a stored 23 with DB_VERSION 24 makes each post
                // migration run migrate(23, 24), while a stored 24 runs none.
                if (lastDbVersion > 0 && lastDbVersion != DB_VERSION) {
                    getPostMigrations().forEach {
                        it.migrate(lastDbVersion, DB_VERSION)
                    }
                }
                // Saved on every initialize, including a first run, so the next start compares
                // against this version.
                setLastDatabaseVersion(DB_VERSION)
            }
            KCloudConnectedApp.Local.queryAll()
        }
    }

    override fun <T : KCloudEntity> createEntity(entityType: KEntityType, json: JsonObject?): T =
        database.createEntity(entityType, json)

    /**
     * Bridges the synchronize block to a suspending call by resuming the continuation with the
     * result. Any Throwable is reported and answered with CreateOrUpdateStatus(false, false, 0),
     * so callers get that status instead of an exception.
     */
    override suspend fun <T : KEntity> createOrUpdate(entity: T): CreateOrUpdateStatus =
        suspendCoroutine { continuation ->
            synchronize {
                try {
                    val status = database.createOrUpdate(entity)
                    continuation.resume(status)
                } catch (e: Throwable) {
                    KApp.notifyError(TAG(), "createOrUpdate", e)
                    continuation.resume(CreateOrUpdateStatus(false, false, 0))
                }
            }
        }

    /**
     * Errors thrown by the delete are reported through KApp.notifyError and swallowed, so the
     * caller returns normally either way.
     */
    override suspend fun <T : KEntity> delete(entity: T) {
        synchronize {
            try {
                database.delete(entity)
            } catch (e: Throwable) {
                KApp.notifyError(TAG(), "delete", e)
            }
        }
    }

    override fun getDao(entityType: KEntityType): KDao<out KEntity> {
        return database.getDao(entityType)
    }

    /**
     * Ordered by the number in each migration's name, from 02 up to 24. A schema change means
     * appending a migration here and raising DB_VERSION to match.
     */
    private fun getMigrations(): List<KMigration> {
        return listOf(
            KMigration02_AddKCloudSpeedZoneEntity(),
            KMigration03_AddKCloudRoutes(),
            KMigration04_AddJsonToAllEntities(),
            KMigration05_AddUserClIdToAllEntities(),
            KMigration06_AddKCloudPlan(),
            KMigration07_AddDeletedToZones(),
            KMigration08_AddKCloudFitnessApp(),
            KMigration09_RemoveKCloudWorkoutAlert(),
            KMigration10_AddKCloudSegment(),
            KMigration11_RemoveClIdUniqueConstraint(),
            KMigration12_AddKCloudDeviceAgreement(),
            KMigration13_AddDeletedToKCloudRoute(),
            KMigration14_AddKCloudProductConfiguration(),
            KMigration15_AddSpindownOdometerFwuResult(),
            KMigration16_RemoveKCloudConnectedAppDevice(),
            KMigration17_AddKCloudDeviceRegistration(),
            KMigration18_RemoveKCloudDeviceRegistration(),
            KMigration19_AddKCloudSummary(),
            KMigration20_AddKCloudWorkout(),
            KMigration21_UndoWorkoutProfileDeletes(),
            KMigration22_AddKCloudLog(),
            KMigration23_AddKCloudWorkoutAlert(),
            KMigration24_AddKCloudSavedLocationAndKCloudFitnessProfile()
        )
    }

    /**
     * Data fixes that run in initialize after schema migration, given the old and new versions.
     * The list is empty, so upgrades currently run none.
     */
    private fun getPostMigrations(): List<KPostMigration> {
        return listOf()
    }

    /**
     * The database version stored after the last initialization, or -1 if none was stored.
     */
    private fun getLastDatabaseVersion(): Int {
        // -1 is also the result if the lastDbVersion key is renamed, which the upgrade check then
        // treats like a first run.
        return getPrefs().getInt("lastDbVersion", -1)
    }

    /**
     * Remember the database version so the next initialization can run post migrations from it.
     */
    private fun setLastDatabaseVersion(version: Int) {
        getPrefs().putInt("lastDbVersion", version)
    }

    /**
     * Preferences are looked up under TAG both when reading and when writing the stored version.
     */
    private fun getPrefs(): KPrefs = KApp.get().getPrefs(TAG)

}//KDatabaseManagerRoom
