/*
 * Declares Room queries for the KCloudSegment table and extends KDao for writes. Besides the lists
 * and the lookups by dbId, clId or token, two queryCount overloads count one user's segments whose
 * skipSync is 0, and the second can optionally leave out soft-deleted rows. hardDeleteAll removes
 * every segment.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudSegment

interface KCloudSegmentDao<SegmentT : KCloudSegment> : KDao<SegmentT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudSegment")
    suspend fun queryAll(
    ) : List<SegmentT>

    /**
     * Unlike the counts, this list keeps rows with nonzero skipSync and rows with isDeleted set.
     */
    @Query("SELECT * FROM KCloudSegment WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<SegmentT>

    /**
     * Returns null when no segment has this dbId.
     */
    @Query("SELECT * FROM KCloudSegment WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : SegmentT?

    @Query("SELECT * FROM KCloudSegment WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : SegmentT?

    @Query("SELECT * FROM KCloudSegment WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : SegmentT?

    @Query("SELECT COUNT(*) FROM KCloudSegment WHERE userClId =:userClId AND skipSync == 0")
    suspend fun queryCount(
        userClId: Long
    ) : Int

    /**
     * When includingDeleted is true the OR holds for every row, and when it is false only
     * isDeleted == 0 passes; for example, 5 unskipped rows of which 2 are deleted give 5 or 3.
     */
    @Query("SELECT COUNT(*) FROM KCloudSegment WHERE userClId =:userClId AND skipSync == 0 AND (:includingDeleted OR isDeleted == 0)")
    suspend fun queryCount(
          userClId: Long,
        includingDeleted: Boolean
    ) : Int

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudSegment")
    suspend fun hardDeleteAll()
}
