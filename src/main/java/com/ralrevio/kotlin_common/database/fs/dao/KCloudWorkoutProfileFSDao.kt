/*
 * Singleton data access object for workout profiles that forwards each call to one shared
 * KFSCacheTable, created with KEntityType.WORKOUT_PROFILE and the name "WorkoutProfiles". Unlike
 * the other workout DAOs, both list queries return rows sorted by clId.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudWorkoutProfileDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudWorkoutProfileFS

object KCloudWorkoutProfileFSDao : KCloudWorkoutProfileDao<KCloudWorkoutProfileFS>, KFSDao<KCloudWorkoutProfileFS> {

    override val cache = KFSCacheTable<KCloudWorkoutProfileFS>(KEntityType.WORKOUT_PROFILE, "WorkoutProfiles")

    override suspend fun initCache() {
        cache.initCache()
    }

    override suspend fun hardDeleteAll() {
        cache.deleteAll()
    }

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    /**
     * Sorts by clId in ascending order, so clIds 7, 3, 5 come back as 3, 5, 7.
     */
    override suspend fun queryAll() = cache.queryAll().sortedBy { it.clId }

    /**
     * Filters by userClId first, then sorts the matching rows by clId in the same way.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }.sortedBy { it.clId }

    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudWorkoutProfileFS) = cache.update(entity)

    override suspend fun insert(entity: KCloudWorkoutProfileFS) = cache.insert(entity)

    override suspend fun delete(entity: KCloudWorkoutProfileFS) {
        cache.delete(entity)
    }

}
