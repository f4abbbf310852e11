/*
 * Keeps entities of one type in an in-memory map keyed by database id, mirrored on disk as one
 * "<id>.json" file per entity in a named folder. Call initCache first: it reads every file into a
 * fresh map and replaces the map's contents. After that, queries read only the map. Insert, update
 * and delete change the map under the lock, then write or delete the matching file. When file
 * caching is disabled, loading yields an empty map and every file step reports success, so the
 * table works purely in memory.
 */
package com.ralrevio.kotlin_common.database.fs

import com.ralrevio.kotlin_common.cloud.json.KJsonObject
import com.ralrevio.kotlin_common.database.KDatabaseManager
import com.ralrevio.kotlin_common.database.entity.KCloudEntity
import com.ralrevio.kotlin_common.database.entity.KEntityType
import com.ralrevio.kotlin_common.platform.KMustLock
import com.ralrevio.kotlin_common.platform.file.KFile
import com.ralrevio.kotlin_common.platform.file.KFileManager
import com.ralrevio.kotlin_common.utils.KLog
import com.ralrevio.kotlin_common.utils.KStringify

/**
 * A File System backed cache
 */
class KFSCacheTable<T : KCloudEntity>(
    private val entityType: KEntityType,
    private val cacheFolderName: String,
    private val isCacheInFileEnabled: Boolean = true,
) {

    companion object {
        private const val TAG = "KFSCacheTable"
    }

    /**
     * Appends the entity type to the log tag, so log lines from tables of different types can be
     * told apart.
     */
    private fun TAG() = "$TAG [$entityType]"

    //
    // CACHE
    //

    private val ML = object : KMustLock() {
        // Only read or written inside ML.lock or ML.suspendedLock.
        val cache: MutableMap<Long, T> = mutableMapOf()
    }

    fun size(): Int {
        var size = 0
        ML.lock { size = ML.cache.size }
        return size
    }

    /**
     * Disk is read before the lock is taken. Any entries already in the map are then dropped and
     * replaced by what was loaded.
     */
    suspend fun initCache() {
        val loadedCache = loadCache()

        ML.suspendedLock(true) {
            ML.cache.clear()
            ML.cache.putAll(loadedCache)

        }
    }

    //
    // QUERY
    //

    fun queryClId(clId: Long): T? {
        // Several entities may share a clId, and the most recently updated one wins. For example,
        // with updateTimeMs values of 100 and 200, the entity with 200 is returned. On a tie, the
        // first one in map order wins, and the result is null when nothing matches.
        var result: T? = null
        ML.lock {
            result = ML.cache.values
                .filter { it.clId == clId }
                .maxByOrNull { it.updateTimeMs }
        }
        return result
    }

    fun queryDbId(dbId: Long): T? {
        var result: T? = null
        ML.lock {
            result = ML.cache[dbId]
        }
        return result
    }

    fun queryToken(token: String): T? {
        var result: T? = null
        ML.lock {
            // mutableMapOf keeps insertion order, so the earliest inserted match is returned.
            result = ML.cache.values.firstOrNull { it.token == token }
        }
        return result
    }

    fun querySingle(filter: ((T) -> Boolean)): T? {
        var result: T? = null
        ML.lock {
            result = ML.cache.values.firstOrNull { filter.invoke(it) }
        }
        return result
    }

    fun queryAll(filter: ((T) -> Boolean)? = null): List<T> {
        var result: List<T> = listOf()
        ML.lock {

            if (filter != null) {
                result = ML.cache.values.filter { filter.invoke(it) }.toList()
            } else {
                // Copies the values into a new list, so callers can iterate after the lock is
                // released.
                result = ML.cache.values.toList()
            }
        }
        return result
    }

    //
    // INSERT | DELETE | UPDATE
    //

    suspend fun delete(entity: T) {
        val dbId = entity.id
        // The map entry is removed even if the file delete fails, and that result is not reported.
        ML.lock { ML.cache.remove(dbId) }
        deleteFile(dbId)
    }

    suspend fun deleteAll() {
        var dbIdsToDelete: List<Long> = listOf()

        // The keys are taken and the map is cleared in one locked step. The files are deleted
        // afterwards, outside the lock.
        ML.lock {
            dbIdsToDelete = ML.cache.keys.toList()
            ML.cache.clear()
        }

        for (dbId in dbIdsToDelete) {
            deleteFile(dbId)
        }
    }

    suspend fun insert(entity: T): Long {
        var dbId = 0L
        ML.lock {
            // Next id after the highest one in use, so a gap left by a delete never reuses a live id
            dbId = (ML.cache.keys.maxOrNull() ?: 0L) + 1
            // Any id the caller had set is overwritten.
            entity.id = dbId
            ML.cache[dbId] = entity
        }

        // If the write fails, -1 is returned but the entity stays in the map.
        if (createOrUpdateFile(dbId, entity)) {
            return dbId
        } else {
            return -1L
        }
    }

    suspend fun update(entity: T): Int {
        ML.lock {
            // Keyed by the entity's own id, so an id not yet in the map adds a new entry.
            ML.cache[entity.id] = entity
        }

        if (createOrUpdateFile(entity.id, entity)) {
            return 1
        } else {
            return 0
        }
    }

    //
    // CACHE FILES
    //

    // LOAD

    private suspend fun loadCache(): Map<Long, T> {
        val map = mutableMapOf<Long, T>()

        // In memory only, so there is nothing to load.
        if (!isCacheInFileEnabled) {
            return map
        }

        val fsDatabaseFolder = KFileManager.get().getFileSystemDatabaseFolder(cacheFolderName)

        if (fsDatabaseFolder == null) {
            // EXCEPTION
            KLog.w(TAG(), "loadCache FS error no folder")
            return map
        }

        if (!fsDatabaseFolder.createDirectory()) {
            // EXCEPTION
            KLog.w(TAG(), "loadCache FS error failed to create directory", fsDatabaseFolder)
            return map
        }

        val databaseManager = KDatabaseManager.get()

        val invalidCacheFiles = mutableListOf<KFile>()

        // Walks subfolders too. Files that fail a check are collected and deleted only after the
        // walk ends.
        KFileManager.get().listFilesRecursively(
            fsDatabaseFolder,
            { }
        ) { cacheFile ->
            if (!isCacheFile(cacheFile)) {
                // EXCEPTION
                KLog.w(TAG(), "loadCache invalid cache file", cacheFile)
                invalidCacheFiles += cacheFile
                return@listFilesRecursively
            }

            val dbId = getDbIdFromCacheFile(cacheFile)

            if (dbId == null) {
                // EXCEPTION
                KLog.w(TAG(), "loadCache invalid id", cacheFile)
                invalidCacheFiles += cacheFile
                return@listFilesRecursively
            }

            val contents = cacheFile.read()

            if (contents.isNullOrEmpty()) {
                // EXCEPTION
                KLog.w(TAG(), "loadCache empty file", cacheFile)
                invalidCacheFiles += cacheFile
                return@listFilesRecursively
            }

            val entity = databaseManager.createEntity<T>(
                entityType,
                KJsonObject(contents).jsonObject
            )

            @Suppress("UNCHECKED_CAST")
            entity as T
            // The id comes from the file name and overrides whatever the JSON holds, so "42.json"
            // yields id 42.
            entity.id = dbId

            // Two files with the same name in different subfolders map to one id, and the one
            // visited last is kept.
            map[dbId] = entity
        }

        for (invalidCache in invalidCacheFiles) {
            invalidCache.delete()
        }

        return map
    }

    // CREATE OR UPDATE

    private fun createOrUpdateFile(
        dbId: Long,
        entity: T,
    ): Boolean {
        if (!isCacheInFileEnabled) {
            // Returning true lets insert and update report success when caching is in memory only.
            return true
        }

        val fsDatabaseFolder = KFileManager.get().getFileSystemDatabaseFolder(cacheFolderName)

        if (fsDatabaseFolder == null) {
            // EXCEPTION
            KLog.w(TAG(), "createOrUpdateFile FS error no folder", dbId, entity)
            return false
        }

        // The result is ignored here; a failure shows up in the write result instead.
        fsDatabaseFolder.createDirectory()

        // Uses the same "<dbId>.json" name that loadCache parses back into an id.
        val cacheFile = KFileManager.get().initFile("${fsDatabaseFolder.absolutePath}/$dbId.json")
        val ok = cacheFile.write(entity.jsonStr)
        KLog.ve(TAG(), ok, "createOrUpdateFile", KStringify.ok(ok), entity)
        return ok
    }

    // DELETE

    private fun deleteFile(dbId: Long): Boolean {
        if (!isCacheInFileEnabled) {
            return true
        }

        val fsDatabaseFolder = KFileManager.get().getFileSystemDatabaseFolder(cacheFolderName)

        if (fsDatabaseFolder == null) {
            // EXCEPTION
            KLog.w(TAG(), "deleteFile FS error no folder", dbId)
            return false
        }

        val cacheFile = fsDatabaseFolder.initChild("$dbId.json", false)

        if (cacheFile == null) {
            // EXCEPTION
            KLog.w(TAG(), "deleteFile FS error failed to cache file", dbId)
            return false
        }

        val ok = cacheFile.delete()
        KLog.ve(TAG(), ok, "deleteFile", KStringify.ok(ok), dbId)
        return ok
    }

    private fun isCacheFile(file: KFile): Boolean {
        // A cache file needs the json extension and a whole-number name. For example, "7.json"
        // passes and "a.json" fails.
        if (file.getExtension(false) != "json") {
            return false
        }

        // replace strips every ".json" in the name, not only the trailing one.
        val dbIdStr = file.name.replace(".json", "")

        return dbIdStr.toLongOrNull() != null
    }

    private fun getDbIdFromCacheFile(file: KFile): Long? {
        // Parses the same way as isCacheFile, so this is non-null for any file that passed that
        // check.
        val dbIdStr = file.name.replace(".json", "")

        return dbIdStr.toLongOrNull()
    }
}
