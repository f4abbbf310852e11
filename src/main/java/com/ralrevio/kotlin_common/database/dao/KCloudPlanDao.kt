/*
 * Declares Room queries for the KCloudPlan table, with KDao supplying insert, update and delete.
 * Besides the usual all-user and per-user lists and the lookups by dbId, clId or token, plans can
 * be filtered on isActive, with or without a userClId. hardDeleteAll clears the table for
 * everyone.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudPlan

interface KCloudPlanDao<PlanT : KCloudPlan> : KDao<PlanT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudPlan")
    suspend fun queryAll(
    ) : List<PlanT>

    @Query("SELECT * FROM KCloudPlan WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<PlanT>

    /**
     * Any nonzero isActive counts as active, so a Boolean stored by SQLite as 0 or 1 passes only
     * when it is 1.
     */
    @Query("SELECT * FROM KCloudPlan WHERE isActive!=0")
    suspend fun queryActive() : List<PlanT>

    /**
     * Both conditions must hold, so an active plan owned by another user is excluded.
     */
    @Query("SELECT * FROM KCloudPlan WHERE isActive!=0 AND userClId =:userClId")
    suspend fun queryActive(
        userClId: Long
    ) : List<PlanT>

    /**
     * Returns null when no plan has this dbId.
     */
    @Query("SELECT * FROM KCloudPlan WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : PlanT?

    @Query("SELECT * FROM KCloudPlan WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : PlanT?

    @Query("SELECT * FROM KCloudPlan WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : PlanT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudPlan")
    suspend fun hardDeleteAll()
}
