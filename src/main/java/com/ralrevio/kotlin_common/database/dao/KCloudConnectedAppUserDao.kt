/*
 * Declares Room queries for KCloudConnectedAppUser rows and combines them with KDao's
 * single-entity insert, update and delete. Rows can be listed for everyone or for one userClId.
 * They can also be fetched one at a time by dbId, clId or token, each lookup yielding null on no
 * match. hardDeleteAll wipes the table for all users.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudConnectedAppUser

interface KCloudConnectedAppUserDao<AppT : KCloudConnectedAppUser> : KDao<AppT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudConnectedAppUser")
    suspend fun queryAll(
    ) : List<AppT>

    /**
     * This overload shares its name with the unfiltered queryAll; Kotlin picks it when a userClId
     * is passed, and it limits results to that user.
     */
    @Query("SELECT * FROM KCloudConnectedAppUser WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<AppT>

    @Query("SELECT * FROM KCloudConnectedAppUser WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : AppT?

    @Query("SELECT * FROM KCloudConnectedAppUser WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : AppT?

    @Query("SELECT * FROM KCloudConnectedAppUser WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : AppT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudConnectedAppUser")
    suspend fun hardDeleteAll()
}
