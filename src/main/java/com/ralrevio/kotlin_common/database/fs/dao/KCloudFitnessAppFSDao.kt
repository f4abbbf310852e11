/*
 * Implements the fitness app DAO as a singleton that forwards each call to one KFSCacheTable
 * created for KEntityType.FITNESS_APP under the name "FitnessApps". Unlike the other DAOs in this
 * package, it has no per-user queryAll, so it can only list the whole table.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudFitnessAppDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudFitnessAppFS

object KCloudFitnessAppFSDao : KCloudFitnessAppDao<KCloudFitnessAppFS>, KFSDao<KCloudFitnessAppFS> {

    override val cache = KFSCacheTable<KCloudFitnessAppFS>(KEntityType.FITNESS_APP, "FitnessApps")

    override suspend fun initCache() {
        cache.initCache()
    }

    override suspend fun hardDeleteAll() {
        // hardDeleteAll empties the table through deleteAll, whereas delete removes just the given
        // entity.
        cache.deleteAll()
    }

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    /**
     * queryCount takes the table's size directly rather than counting queryAll results.
     */
    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudFitnessAppFS) = cache.update(entity)

    override suspend fun insert(entity: KCloudFitnessAppFS) = cache.insert(entity)

    override suspend fun delete(entity: KCloudFitnessAppFS) {
        cache.delete(entity)
    }
}
