/*
 * Serves plan records through a single shared KFSCacheTable typed for KEntityType.PLAN, forwarding
 * each DAO call to it. On top of the plain lookups it adds active queries. These filter the cached
 * rows by the deleted flag, optionally combined with a user match.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudPlanDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudPlanFS

internal object KCloudPlanFSDao : KCloudPlanDao<KCloudPlanFS>, KFSDao<KCloudPlanFS> {
    override val cache = KFSCacheTable<KCloudPlanFS>(KEntityType.PLAN, "Plans")

    override suspend fun initCache() = cache.initCache()

    override suspend fun hardDeleteAll() = cache.deleteAll()

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    override suspend fun queryAll(userClId: Long) = cache.queryAll{it.userClId == userClId}

    override suspend fun queryCount(): Int = cache.size()

    /**
     * Active means deleted is false, and the queryAll overloads apply no such check. For example,
     * a plan with userClId 7 and deleted true is left out of queryActive(7) but kept by
     * queryAll(7).
     */
    override suspend fun queryActive(): List<KCloudPlanFS>  = cache.queryAll{!it.deleted}

    override suspend fun queryActive(userClId: Long) = cache.queryAll{it.userClId == userClId && !it.deleted}

    override suspend fun update(entity: KCloudPlanFS): Int = cache.update(entity)

    override suspend fun insert(entity: KCloudPlanFS): Long = cache.insert(entity)

    override suspend fun delete(entity: KCloudPlanFS) = cache.delete(entity)
}
