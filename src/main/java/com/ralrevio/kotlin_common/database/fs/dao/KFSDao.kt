/*
 * Contract shared by the FS DAO singletons: expose their KFSCacheTable and initialise it through
 * initCache.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable

interface KFSDao<T : KCloudEntity> {

    val cache: KFSCacheTable<T>

    suspend fun initCache()
}
