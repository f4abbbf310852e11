/*
 * Answers heart rate zone reads and writes by handing every call straight to one KFSCacheTable.
 * The only logic of its own is the user filter. Being a singleton, it keeps that table as state
 * shared by all callers, so a change made through any caller is what every later query sees.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudHeartRateZoneDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudHeartRateZoneFS

internal object KCloudHeartRateZoneFSDao : KCloudHeartRateZoneDao<KCloudHeartRateZoneFS>, KFSDao<KCloudHeartRateZoneFS> {
    /**
     * This is the one table every method here reads and writes. It is tagged with
     * KEntityType.HEART_RATE_ZONE and the name HeartRateZones, and declared as an override because
     * a supertype requires a cache.
     */
    override val cache = KFSCacheTable<KCloudHeartRateZoneFS>(KEntityType.HEART_RATE_ZONE, "HeartRateZones")

    override suspend fun initCache() = cache.initCache()

    override suspend fun hardDeleteAll() = cache.deleteAll()

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    override suspend fun queryAll(userClId: Long) = cache.queryAll{it.userClId == userClId}

    override suspend fun queryCount(): Int = cache.size()

    override suspend fun update(entity: KCloudHeartRateZoneFS): Int = cache.update(entity)

    override suspend fun insert(entity: KCloudHeartRateZoneFS): Long = cache.insert(entity)

    override suspend fun delete(entity: KCloudHeartRateZoneFS) = cache.delete(entity)
}
