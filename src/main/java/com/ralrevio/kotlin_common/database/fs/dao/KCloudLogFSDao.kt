/*
 * Serves log records by passing each DAO call to a single KFSCacheTable typed for KEntityType.LOG,
 * in the same way as the other cache-backed DAOs here.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudLogDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudLogFS

internal object KCloudLogFSDao : KCloudLogDao<KCloudLogFS>, KFSDao<KCloudLogFS> {
    override val cache = KFSCacheTable<KCloudLogFS>(KEntityType.LOG, "Logs")

    override suspend fun initCache() = cache.initCache()

    /**
     * Clears the whole table through deleteAll, not only the rows of one user.
     */
    override suspend fun hardDeleteAll() = cache.deleteAll()

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    /**
     * Selects one user's logs with a predicate that keeps only rows whose userClId equals the
     * argument; the other queryAll passes no predicate.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll{it.userClId == userClId}

    override suspend fun queryCount(): Int = cache.size()

    override suspend fun update(entity: KCloudLogFS): Int = cache.update(entity)

    override suspend fun insert(entity: KCloudLogFS): Long = cache.insert(entity)

    override suspend fun delete(entity: KCloudLogFS) = cache.delete(entity)
}
