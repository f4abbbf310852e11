/*
 * Implements the connected app DAO contract on top of one shared KFSCacheTable, with each method
 * forwarding to it unchanged. Unlike the other DAOs here, it defines no per-user queryAll, so
 * callers can only read the full set or look up by id or token.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudConnectedAppDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudConnectedAppFS

/** KCloudConnectedApp entity Data Access Object. */
object KCloudConnectedAppFSDao : KCloudConnectedAppDao<KCloudConnectedAppFS>, KFSDao<KCloudConnectedAppFS> {
    /**
     * Single table for the CONNECTED_APP entity type, named "ConnectedApps", held for the life of
     * the object.
     */
    override val cache = KFSCacheTable<KCloudConnectedAppFS>(KEntityType.CONNECTED_APP, "ConnectedApps")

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

    override suspend fun queryCount() = cache.size()

    /**
     * The Int from update and the Long from insert are whatever the cache returns, passed through
     * untouched.
     */
    override suspend fun update(entity: KCloudConnectedAppFS): Int = cache.update(entity)

    override suspend fun insert(entity: KCloudConnectedAppFS): Long = cache.insert(entity)

    override suspend fun delete(entity: KCloudConnectedAppFS) {
        cache.delete(entity)
    }
}
