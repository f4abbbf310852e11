/*
 * Spindown result data access singleton: each override passes its arguments straight to the shared
 * KFSCacheTable in cache and returns that table's result.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudSpindownResultDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudSpindownResultFS

/**
 * Implementation of [KCloudSpindownResultDao] that reads/writes to the file system.
 */
object KCloudSpindownResultFSDao : KCloudSpindownResultDao<KCloudSpindownResultFS>, KFSDao<KCloudSpindownResultFS> {

    /**
     * One table per object, initialised on first access and typed by KEntityType.SPINDOWN_RESULT.
     */
    override val cache = KFSCacheTable<KCloudSpindownResultFS>(
        entityType = KEntityType.SPINDOWN_RESULT,
        cacheFolderName = "SpindownResults"
    )

    override suspend fun initCache() = cache.initCache()

    /**
     * Hard delete goes to the table-wide deleteAll, not to delete(entity).
     */
    override suspend fun hardDeleteAll() = cache.deleteAll()

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    /**
     * Selects results by comparing userClId with ==, so a null user id on a result never matches.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }

    /**
     * Counts every cached result through size(), with no user filter.
     */
    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudSpindownResultFS) = cache.update(entity)

    override suspend fun insert(entity: KCloudSpindownResultFS) = cache.insert(entity)

    override suspend fun delete(entity: KCloudSpindownResultFS) = cache.delete(entity)
}
