/*
 * Exposes product configuration records through one shared object that hands every call to a
 * single KFSCacheTable. Writes, cache setup and hard deletion pass straight to the table. Id and
 * token lookups use the table's own queries, while profile, user and product type lookups pass a
 * predicate over the cached records. The object keeps no state of its own beyond that table.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.dao.KCloudProductConfigurationDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudProductConfigurationFS

object KCloudProductConfigurationFSDao : KCloudProductConfigurationDao<KCloudProductConfigurationFS>, KFSDao<KCloudProductConfigurationFS> {

    /**
     * Created once, when the object is first used; the entity type and name string go only to the
     * table and are not read anywhere else in this object.
     */
    override val cache: KFSCacheTable<KCloudProductConfigurationFS> = KFSCacheTable(KEntityType.PRODUCT_CONFIGURATION, "ProductConfigurations")

    override suspend fun update(entity: KCloudProductConfigurationFS) = cache.update(entity)
    override suspend fun insert(entity: KCloudProductConfigurationFS) = cache.insert(entity)
    override suspend fun delete(entity: KCloudProductConfigurationFS) = cache.delete(entity)
    override suspend fun initCache() = cache.initCache()
    override suspend fun hardDeleteAll() = cache.deleteAll()

    override suspend fun queryClId(clId: Long) = cache.queryClId(clId)
    override suspend fun queryDbId(dbId: Long) = cache.queryDbId(dbId)
    override suspend fun queryToken(token: String) = cache.queryToken(token)

    /**
     * Matching on profileId goes through querySingle rather than a dedicated lookup, so the table
     * decides which record is returned when several share a profileId.
     */
    override suspend fun queryProfileId(profileId: String) = cache.querySingle { it.profileId == profileId }

    override suspend fun queryAll() = cache.queryAll()
    /**
     * These overloads filter the whole cached set; the combined one keeps a record only when both
     * the user and the product type match.
     */
    override suspend fun queryAll(productTypeId: KCruxWahooProductType) = cache.queryAll { it.productTypeId == productTypeId }
    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }
    override suspend fun queryAll(userClId: Long, productTypeId: KCruxWahooProductType)  = cache.queryAll { it.userClId == userClId && it.productTypeId == productTypeId }

    /**
     * Counts every cached record, with no filter applied.
     */
    override suspend fun queryCount(): Int = cache.size()

}
