/*
 * Implements the connected app user DAO contract by delegating to one KFSCacheTable that is shared
 * across the process through the Kotlin object. All methods forward directly except the per-user
 * query, which filters on the DAO side.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudConnectedAppUserDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudConnectedAppUserFS

/**
 * [KCloudConnectedAppUser] entity Data Access Object.
 *
 * [KCloudConnectedAppUserFS]
 */
object KCloudConnectedAppUserFSDao : KCloudConnectedAppUserDao<KCloudConnectedAppUserFS>, KFSDao<KCloudConnectedAppUserFS> {
    /**
     * Table for the CONNECTED_APP_USER entity type, named "ConnectedAppUsers"; all reads and
     * writes here go through it.
     */
    override val cache = KFSCacheTable<KCloudConnectedAppUserFS>(KEntityType.CONNECTED_APP_USER, "ConnectedAppUsers")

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
     * Unlike the sibling DAOs, this fetches every cached entry first and then filters by userClId
     * in Kotlin, so the whole set is returned from the cache before it is narrowed.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll().filter { it.userClId == userClId }

    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudConnectedAppUserFS): Int = cache.update(entity)

    override suspend fun insert(entity: KCloudConnectedAppUserFS): Long = cache.insert(entity)

    override suspend fun delete(entity: KCloudConnectedAppUserFS) {
        cache.delete(entity)
    }
}
