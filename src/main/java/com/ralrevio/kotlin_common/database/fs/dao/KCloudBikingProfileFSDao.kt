/*
 * Implements the biking profile DAO contract by handing each query, insert, update and delete
 * straight to one KFSCacheTable. The Kotlin object makes that table a single shared instance for
 * all callers.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudBikingProfileDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudBikingProfileFS

/** KCloudBikingProfile entity Data Access Object. */
object KCloudBikingProfileFSDao : KCloudBikingProfileDao<KCloudBikingProfileFS>, KFSDao<KCloudBikingProfileFS> {
    /**
     * Created once for the BIKING_PROFILE entity type under the name "BikingProfiles"; no other
     * store is touched by this DAO.
     */
    override val cache = KFSCacheTable<KCloudBikingProfileFS>(KEntityType.BIKING_PROFILE, "BikingProfiles")

    override suspend fun initCache() {
        cache.initCache()
    }

    /**
     * The hard delete maps directly onto the cache's deleteAll, with nothing added before or after
     * it.
     */
    override suspend fun hardDeleteAll() {
        cache.deleteAll()
    }

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    /**
     * Per-user lookup passes its condition into the cache query as a lambda.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }

    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudBikingProfileFS): Int = cache.update(entity)

    override suspend fun insert(entity: KCloudBikingProfileFS): Long = cache.insert(entity)

    override suspend fun delete(entity: KCloudBikingProfileFS) {
        cache.delete(entity)
    }
}
