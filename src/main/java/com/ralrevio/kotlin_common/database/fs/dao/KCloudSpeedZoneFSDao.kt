/*
 * Speed zone data access singleton whose methods each delegate in one line to the shared
 * KFSCacheTable in cache.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudSpeedZoneDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudSpeedZoneFS

/**
 * Implementation of [KCloudSpeedZoneDao] that reads/writes to the file system.
 */
object KCloudSpeedZoneFSDao : KCloudSpeedZoneDao<KCloudSpeedZoneFS>, KFSDao<KCloudSpeedZoneFS> {

    /**
     * Tagged with KEntityType.SPEED_ZONE and the SpeedZones folder name, and created on first
     * access to the object.
     */
    override val cache = KFSCacheTable<KCloudSpeedZoneFS>(
        entityType = KEntityType.SPEED_ZONE,
        cacheFolderName = "SpeedZones"
    )

    override suspend fun initCache() = cache.initCache()

    /**
     * Maps to the table-wide deleteAll rather than the per-entity delete below.
     */
    override suspend fun hardDeleteAll() = cache.deleteAll()

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    /**
     * Keeps entities whose userClId equals the argument, so a null userClId on an entity never
     * matches.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }

    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudSpeedZoneFS) = cache.update(entity)

    override suspend fun insert(entity: KCloudSpeedZoneFS) = cache.insert(entity)

    override suspend fun delete(entity: KCloudSpeedZoneFS) = cache.delete(entity)
}
