/*
 * Singleton data access object for workout alerts that forwards each call to one shared
 * KFSCacheTable, created with KEntityType.WORKOUT_ALERT and the name "WorkoutAlerts". The KFSDao
 * side exposes that table and initCache, and the KCloudWorkoutAlertDao side maps lookups, counts,
 * inserts, updates and deletes onto it.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudWorkoutAlertDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudWorkoutAlertFS

object KCloudWorkoutAlertFSDao : KCloudWorkoutAlertDao<KCloudWorkoutAlertFS>, KFSDao<KCloudWorkoutAlertFS> {

    override val cache = KFSCacheTable<KCloudWorkoutAlertFS>(KEntityType.WORKOUT_ALERT, "WorkoutAlerts")

    override suspend fun initCache() {
        cache.initCache()
    }

    override suspend fun hardDeleteAll() {
        cache.deleteAll()
    }

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    /**
     * Keeps only the rows whose userClId matches, through a predicate given to the table's
     * queryAll, and leaves the order unsorted.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }

    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudWorkoutAlertFS) = cache.update(entity)

    override suspend fun insert(entity: KCloudWorkoutAlertFS) = cache.insert(entity)

    /**
     * The block body returns Unit, so any result of cache.delete is dropped, while update and
     * insert pass the table's result through.
     */
    override suspend fun delete(entity: KCloudWorkoutAlertFS) {
        cache.delete(entity)
    }
}
