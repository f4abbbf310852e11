/*
 * Implements the device agreement DAO contract by forwarding each operation to one KFSCacheTable.
 * Because the DAO is an object, every caller works against the same table instance.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudDeviceAgreementDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudDeviceAgreementFS

/** [KCloudDeviceAgreement] entity Data Access Object. */
object KCloudDeviceAgreementFSDao : KCloudDeviceAgreementDao<KCloudDeviceAgreementFS>, KFSDao<KCloudDeviceAgreementFS> {
    /**
     * Constructed once with the DEVICE_AGREEMENT type and the name "DeviceAgreements", and used by
     * every method below.
     */
    override val cache = KFSCacheTable<KCloudDeviceAgreementFS>(KEntityType.DEVICE_AGREEMENT, "DeviceAgreements")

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
     * The userClId condition is evaluated inside the cache's queryAll through the supplied lambda.
     */
    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }

    /**
     * The count comes from the cache's size rather than from a query result.
     */
    override suspend fun queryCount() = cache.size()

    override suspend fun update(entity: KCloudDeviceAgreementFS): Int = cache.update(entity)

    override suspend fun insert(entity: KCloudDeviceAgreementFS): Long = cache.insert(entity)

    override suspend fun delete(entity: KCloudDeviceAgreementFS) {
        cache.delete(entity)
    }
}
