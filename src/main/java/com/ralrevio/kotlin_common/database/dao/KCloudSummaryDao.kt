/*
 * Declares Room queries for KCloudSummary rows and extends KDao for writes. Summaries are listed
 * for all users or for one userClId, and fetched singly by dbId, clId or token, each lookup
 * returning null on no match. hardDeleteAll empties the whole table.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudSummary

/**
 * Every SummaryT subtype is read from the KCloudSummary table.
 */
interface KCloudSummaryDao<SummaryT : KCloudSummary> : KDao<SummaryT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudSummary")
    suspend fun queryAll(
    ) : List<SummaryT>

    /**
     * Returns only rows whose userClId equals the argument; the query has no ORDER BY, so their
     * order is unspecified.
     */
    @Query("SELECT * FROM KCloudSummary WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<SummaryT>

    /**
     * Returns null when no summary has this dbId.
     */
    @Query("SELECT * FROM KCloudSummary WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : SummaryT?

    @Query("SELECT * FROM KCloudSummary WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : SummaryT?

    @Query("SELECT * FROM KCloudSummary WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : SummaryT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudSummary")
    suspend fun hardDeleteAll()
}
