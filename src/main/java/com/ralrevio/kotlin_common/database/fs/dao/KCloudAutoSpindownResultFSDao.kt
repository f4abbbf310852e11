/*
 * Implements the auto-spindown result DAO contract by forwarding every call to a single
 * KFSCacheTable, so lookups, counts and writes all work on the same stored set. Since the DAO is a
 * Kotlin object, that table is one instance shared by every caller in the process.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudAutoSpindownResultDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudAutoSpindownResultFS

/** KCloudAutoSpindownResult entity Data Access Object. */
object KCloudAutoSpindownResultFSDao : KCloudAutoSpindownResultDao<KCloudAutoSpindownResultFS>, KFSDao<KCloudAutoSpindownResultFS> {
    /**
     * Built once with the AUTO_SPINDOWN_RESULT type and the name "AutoSpindownResults"; every
     * method below reads or writes only this table.
     */
    override val cache = KFSCacheTable<KCloudAutoSpindownResultFS>(KEntityType.AUTO_SPINDOWN_RESULT, "AutoSpindownResults")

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
     * Hands the userClId match to the cache's own queryAll as a predicate, rather than filtering a
     * full result afterwards.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }

    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudAutoSpindownResultFS): Int = cache.update(entity)

    override suspend fun insert(entity: KCloudAutoSpindownResultFS): Long = cache.insert(entity)

    override suspend fun delete(entity: KCloudAutoSpindownResultFS) {
        cache.delete(entity)
    }
}
