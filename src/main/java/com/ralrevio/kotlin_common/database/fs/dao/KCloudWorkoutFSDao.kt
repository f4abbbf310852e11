/*
 * Singleton data access object for workouts that forwards each call to one shared KFSCacheTable,
 * created with KEntityType.WORKOUT and the name "Workouts". Plain queries return every row, and
 * the active and sync queries narrow that set with predicates on userClId, deleted and
 * startTimeMs.
 */
package com.ralrevio.kotlin_common.database.fs.dao

import com.ralrevio.kotlin_common.database.dao.KCloudWorkoutDao
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.database.fs.KFSCacheTable
import com.ralrevio.kotlin_common.database.fs.entity.KCloudWorkoutFS

object KCloudWorkoutFSDao : KCloudWorkoutDao<KCloudWorkoutFS>, KFSDao<KCloudWorkoutFS> {

    override val cache = KFSCacheTable<KCloudWorkoutFS>(KEntityType.WORKOUT, "Workouts")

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

    override suspend fun queryAll(userClId: Long) = cache.queryAll { it.userClId == userClId }

    override suspend fun queryCount() = cache.size()

    /**
     * Active means the deleted flag is false; flagged rows stay in the table, so queryAll still
     * returns them.
     */
    override suspend fun queryActive() = cache.queryAll { !it.deleted }

    override suspend fun queryActive(userClId: Long) = cache.queryAll { it.userClId == userClId && !it.deleted }

    /**
     * Narrows the user's active workouts further by dropping rows whose startTimeMs is 0L; for
     * example, a row with startTimeMs 0 is skipped.
     */
    override suspend fun queryForBookendSync(userClId: Long) = cache.queryAll { it.userClId == userClId && !it.deleted && it.startTimeMs != 0L }

    override suspend fun update(entity: KCloudWorkoutFS) = cache.update(entity)

    override suspend fun insert(entity: KCloudWorkoutFS) = cache.insert(entity)

    override suspend fun delete(entity: KCloudWorkoutFS) {
        cache.delete(entity)
    }
}
