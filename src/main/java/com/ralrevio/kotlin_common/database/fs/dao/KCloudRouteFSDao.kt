/*
 * Serves routes from one shared KFSCacheTable, forwarding writes, setup and hard deletion
 * unchanged. Lookups by id and token use the table's queries, and per-user results come from a
 * predicate over the cached routes.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudRouteDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudRouteFS

object KCloudRouteFSDao : KCloudRouteDao<KCloudRouteFS>, KFSDao<KCloudRouteFS> {

    override val cache: KFSCacheTable<KCloudRouteFS> = KFSCacheTable(KEntityType.ROUTE, "Routes")

    override suspend fun update(entity: KCloudRouteFS) = cache.update(entity)
    override suspend fun insert(entity: KCloudRouteFS) = cache.insert(entity)
    override suspend fun delete(entity: KCloudRouteFS) = cache.delete(entity)
    override suspend fun initCache() = cache.initCache()
    override suspend fun hardDeleteAll() = cache.deleteAll()

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)
    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)
    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()
    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }

    override suspend fun queryCount() = cache.size()
    /**
     * Counts the per-user filtered result rather than asking the table, unlike queryCount(), which
     * returns the table size directly.
     */
    override suspend fun queryCount(userClId: Long) = queryAll(userClId).count()

}
