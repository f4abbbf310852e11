package com.ralrevio.kotlin_common.database

import com.ralrevio.kotlin_common.KApp
import com.ralrevio.kotlin_common.database.dao.KDao
import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KEntity
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.manager.KManager
import com.ralrevio.kotlin_common.platform.KAppContext
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.utils.KLog
import kotlinx.serialization.json.JsonObject

/**
 * KDatabaseManager is an abstract class. Platforms populate in their own implementations.
 */
abstract class KDatabaseManager : KManager() {
    companion object {
        /**
         * Throws IllegalStateException when KApp has no KDatabaseManager, so callers never receive
         * null and need no null check.
         */
        fun get() = KApp.get().getManager(KDatabaseManager::class) ?: error(
            "KDatabaseManager not found. " +
                    "Please use KDatabaseManagerPS or KDatabaseManagerRoom."
        )
    }

    /**
     * The status of a create-or-update operation
     * @property isCreated True if the entity was created, otherwise false
     * @property isUpdated True if the entity was updated, otherwise false
     * @property numLinesChanged The number of lines changed during the create-or-update operation
     */
    data class CreateOrUpdateStatus(val isCreated: Boolean, val isUpdated: Boolean, val numLinesChanged: Int) {
        /**
         * True if the entity was created or updated during the create-or-update operation
         */
        val changed get() = isCreated || isUpdated
    }

    /**
     * This lock protects against two [KEntity] being inserted into the database
     * at the same time.
     */
    private val dbLock = object : KMustLock() {}

    /**
     * Only logs; no database work waits for the other managers to start.
     */
    override fun onAllStarted() { KLog.v(TAG(), "onAllStarted") }

    override fun onStart() {
        KLog.v(TAG(), "onStart")

        // The platform database is brought up here in onStart, not in onAllStarted, so it is
        // initialized before onAllStarted runs.
        initialize(KApp.get().appContext)
    }

    /**
     * Only logs; the database is not closed or released when the manager stops.
     */
    override fun onStop() { KLog.v(TAG(), "onStop") }

    /**
     * Platform must start DB implementation here.
     * @param appContext The appContext of the application that was created
     */
    abstract fun initialize(appContext: KAppContext)

    /**
     * Returns the data access object for a given [entityType]
     * @param entityType The [KEntityType] to query from the data access (table)
     * @return A [KDao] for [entityType]
     */
    abstract fun getDao(entityType: KEntityType): KDao<out KEntity>

    /**
     * Given a json object, create a database entity that will be inserted into the database upon completion.
     * @param T The entity type, e.g. [KCloudRoute]
     * @param entityType The entity type, e.g. [KEntityType.ROUTE]
     * @param json The [JsonObject] incoming from the API
     * @return The created entity
     */
    abstract fun <T : KCloudEntity> createEntity(
        entityType: KEntityType,
        json: JsonObject?
    ): T

    /**
     * Create an [entity] in the database or update it, if it already exists.
     * @param entity The entity we need to create or update
     * @return An [CreateOrUpdateStatus] with booleans detailing the action
     */
    abstract suspend fun <T : KEntity> createOrUpdate(entity: T): CreateOrUpdateStatus

    /**
     * Delete an [entity] from the database
     * @param entity The entity to delete
     */
    abstract suspend fun <T : KEntity> delete(entity: T)

    /**
     * Convenience function to make it easy to run db queries
     */
    protected fun synchronize(block: suspend () -> Unit) {
        // Every block passed here runs on the single dbLock shared by all callers of this manager;
        // the block is suspend, so it may suspend while running under that lock.
        dbLock.suspendedLock(true, block)
    }
}
