/*
 * Implements the device odometer log DAO as a singleton object that forwards every call to one
 * KFSCacheTable built for KEntityType.DEVICE_ODOMETER_LOG under the name "DeviceOdometerLogs".
 * Because it is an object, all callers share that single table.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudDeviceOdometerLogDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudDeviceOdometerLogFS

object KCloudDeviceOdometerLogFSDao : KCloudDeviceOdometerLogDao<KCloudDeviceOdometerLogFS>, KFSDao<KCloudDeviceOdometerLogFS> {

    /**
     * Created once, on first access to the object, so every DAO method reads and writes the same
     * table instance.
     */
    override val cache = KFSCacheTable<KCloudDeviceOdometerLogFS>(KEntityType.DEVICE_ODOMETER_LOG, "DeviceOdometerLogs")

    override suspend fun initCache() {
        cache.initCache()
    }

    override suspend fun hardDeleteAll() {
        // hardDeleteAll clears the whole table through deleteAll, while delete below removes a
        // single entity.
        cache.deleteAll()
    }

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)

    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)

    override suspend fun queryToken(token: String) = cache.queryToken(token)

    override suspend fun queryAll() = cache.queryAll()

    /**
     * Only records whose userClId equals the argument are kept; the overload without arguments
     * returns the whole table unfiltered.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll {
        it.userClId == userClId
    }

    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudDeviceOdometerLogFS) = cache.update(entity)

    override suspend fun insert(entity: KCloudDeviceOdometerLogFS) = cache.insert(entity)

    override suspend fun delete(entity: KCloudDeviceOdometerLogFS) {
        cache.delete(entity)
    }
}
