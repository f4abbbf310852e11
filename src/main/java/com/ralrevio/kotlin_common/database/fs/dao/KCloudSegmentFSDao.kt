/*
 * Segment data access singleton that forwards every read and write to the one KFSCacheTable in
 * cache, so storage behaviour lives in that table. Per-user queries and counts are built here by
 * passing predicates to queryAll.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudSegmentDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudSegmentFS

/**
 * Implementation of [KCloudSegmentDao] that reads/writes to the file system.
 */
object KCloudSegmentFSDao : KCloudSegmentDao<KCloudSegmentFS>, KFSDao<KCloudSegmentFS> {

    /**
     * Built on first access to the object and shared by all callers.
     */
    override val cache = KFSCacheTable<KCloudSegmentFS>(
        entityType = KEntityType.SEGMENT,
        cacheFolderName = "Segments"
    )

    override suspend fun initCache() = cache.initCache()

    override suspend fun hardDeleteAll() = cache.deleteAll()

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }

    override suspend fun queryCount() = cache.size()

    /**
     * Reuses the filtered queryAll, so entities marked deleted are still counted.
     */
    override suspend fun queryCount(userClId: Long) = queryAll(userClId).size

    /**
     * The test is != true, so a null deleted flag counts as not deleted; with includingDeleted
     * false, only entities with deleted == true are skipped.
     */
    override suspend fun queryCount(userClId: Long, includingDeleted: Boolean) = cache
        .queryAll { it.userClId == userClId && (includingDeleted || it.deleted != true) }.size

    override suspend fun update(entity: KCloudSegmentFS) = cache.update(entity)

    override suspend fun insert(entity: KCloudSegmentFS) = cache.insert(entity)

    override suspend fun delete(entity: KCloudSegmentFS) = cache.delete(entity)
}
