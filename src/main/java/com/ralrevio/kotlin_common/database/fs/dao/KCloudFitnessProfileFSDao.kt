/*
 * Implements the fitness profile DAO over one shared KFSCacheTable for
 * KEntityType.FITNESS_PROFILE. Most calls are forwarded unchanged. queryClId and queryToken
 * instead search the table with predicates rather than calling the table's own clId and token
 * lookups.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudFitnessProfileDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudFitnessProfileFS

object KCloudFitnessProfileFSDao : KCloudFitnessProfileDao<KCloudFitnessProfileFS>, KFSDao<KCloudFitnessProfileFS> {

    override val cache = KFSCacheTable<KCloudFitnessProfileFS>(KEntityType.FITNESS_PROFILE, "FitnessProfile")

    override suspend fun initCache() {
        cache.initCache()
    }

    override suspend fun hardDeleteAll() {
        cache.deleteAll()
    }

    // Several profiles may share a clId; the most recently updated one wins
    override suspend fun queryClId(clId: Long) = cache.queryAll {
        // If no profile matches, maxByOrNull yields null. If two profiles tie on the highest
        // updateTimeMs, the first one encountered is returned.
        it.clId == clId
    }.maxByOrNull { it.updateTimeMs }

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    /**
     * Token lookup runs querySingle with an equality predicate instead of calling
     * cache.queryToken.
     */
    override suspend fun queryToken(token: String) = cache.querySingle {
        it.token == token
    }

    override suspend fun queryAll() = cache.queryAll()

    override suspend fun queryAll(userClId: Long) = cache.queryAll {
        it.userClId == userClId
    }

    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudFitnessProfileFS) = cache.update(entity)

    override suspend fun insert(entity: KCloudFitnessProfileFS) = cache.insert(entity)

    override suspend fun delete(entity: KCloudFitnessProfileFS) {
        cache.delete(entity)
    }
}
