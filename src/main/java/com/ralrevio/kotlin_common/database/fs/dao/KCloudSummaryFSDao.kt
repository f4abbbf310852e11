/*
 * Summary data access singleton that holds one KFSCacheTable and forwards every query, insert,
 * update and delete to it unchanged.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudSummaryDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudSummaryFS

/**
 * Implementation of [KCloudSummaryDao] that reads/writes to the file system.
 */
object KCloudSummaryFSDao : KCloudSummaryDao<KCloudSummaryFS>, KFSDao<KCloudSummaryFS> {

    /**
     * Shared by all callers and created on first access to the object, with the Summaries folder
     * name.
     */
    override val cache = KFSCacheTable<KCloudSummaryFS>(
        entityType = KEntityType.SUMMARY,
        cacheFolderName = "Summaries"
    )

    override suspend fun initCache() = cache.initCache()

    override suspend fun hardDeleteAll() = cache.deleteAll()

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    /**
     * Matches summaries by userClId equality, so entities with a different or null user id are
     * left out.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }

    /**
     * Returns size() of the whole table, not limited to one user.
     */
    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudSummaryFS) = cache.update(entity)

    override suspend fun insert(entity: KCloudSummaryFS) = cache.insert(entity)

    override suspend fun delete(entity: KCloudSummaryFS) = cache.delete(entity)
}
