/*
 * Implements the KCloudFwuResultDao contract as a singleton whose every call forwards to one
 * KFSCacheTable built for KEntityType.FWU_RESULT under the name "FwuResults". Lookups by clId,
 * dbId and token use the table's own queries, and the per-user listing filters records by
 * userClId.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudFwuResultDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudFwuResultFS

object KCloudFwuResultFSDao : KCloudFwuResultDao<KCloudFwuResultFS>, KFSDao<KCloudFwuResultFS> {

    override val cache = KFSCacheTable<KCloudFwuResultFS>(KEntityType.FWU_RESULT, "FwuResults")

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
     * Example: with records whose userClId values are 5, 7 and 5, queryAll(5) keeps the first and
     * third.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll {
        it.userClId == userClId
    }

    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudFwuResultFS) = cache.update(entity)

    override suspend fun insert(entity: KCloudFwuResultFS) = cache.insert(entity)

    override suspend fun delete(entity: KCloudFwuResultFS) {
        cache.delete(entity)
    }
}
