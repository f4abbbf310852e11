/*
 * Serves power zone records by forwarding every DAO call to one KFSCacheTable for
 * KEntityType.POWER_ZONE, named PowerZones. The singleton holds that table as state shared by all
 * callers. Its methods match the heart rate zone DAO except for the entity type and table name.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudPowerZoneDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudPowerZoneFS

internal object KCloudPowerZoneFSDao : KCloudPowerZoneDao<KCloudPowerZoneFS>, KFSDao<KCloudPowerZoneFS> {
    override val cache = KFSCacheTable<KCloudPowerZoneFS>(KEntityType.POWER_ZONE, "PowerZones")

    override suspend fun initCache() = cache.initCache()

    override suspend fun hardDeleteAll() = cache.deleteAll()

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    override suspend fun queryAll(userClId: Long) = cache.queryAll{it.userClId == userClId}

    /**
     * The count comes from the table's size rather than from running a query, so it takes no user
     * filter.
     */
    override suspend fun queryCount(): Int = cache.size()

    override suspend fun update(entity: KCloudPowerZoneFS): Int = cache.update(entity)

    override suspend fun insert(entity: KCloudPowerZoneFS): Long = cache.insert(entity)

    override suspend fun delete(entity: KCloudPowerZoneFS) = cache.delete(entity)
}
