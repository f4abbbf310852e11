/*
 * Serves saved locations from one shared KFSCacheTable, forwarding writes, setup and hard deletion
 * unchanged. Unlike the other DAOs, clId and token lookups scan the cached records with predicates
 * instead of calling the table's dedicated queries. dbId still uses the table's own lookup. When
 * no record has the requested clId, maxByOrNull yields null.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudSavedLocationDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudSavedLocationFS

object KCloudSavedLocationFSDao : KCloudSavedLocationDao<KCloudSavedLocationFS>, KFSDao<KCloudSavedLocationFS> {

    override val cache: KFSCacheTable<KCloudSavedLocationFS> = KFSCacheTable(KEntityType.SAVED_LOCATION, "Location")

    override suspend fun update(entity: KCloudSavedLocationFS) = cache.update(entity)
    override suspend fun insert(entity: KCloudSavedLocationFS) = cache.insert(entity)
    override suspend fun delete(entity: KCloudSavedLocationFS) = cache.delete(entity)
    override suspend fun initCache() = cache.initCache()
    override suspend fun hardDeleteAll() = cache.deleteAll()

    // Several entries may share a clId; the most recently updated one wins
    override suspend fun queryClId(clId: Long) = cache.queryAll { it.clId == clId }.maxByOrNull{it.updateTimeMs}
    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)
    /**
     * Token lookup filters on the token field with querySingle, where the route and product
     * configuration DAOs call queryToken.
     */
    override suspend fun queryToken(token: String) = cache.querySingle{ it.token == token}

    override suspend fun queryAll() = cache.queryAll()
    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }

    /**
     * Counts all cached locations, including several that share a clId.
     */
    override suspend fun queryCount() = cache.size()

}
