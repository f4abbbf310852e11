/*
 * Declares Room queries for the KCloudDeviceAgreement table and extends KDao for writes. Reads
 * come in two shapes: lists, which are empty rather than null when nothing matches, and single
 * lookups by dbId, clId or token, which return null. hardDeleteAll drops every agreement row
 * without regard to userClId.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.database.entity.KCloudDeviceAgreement

interface KCloudDeviceAgreementDao<AgreementT : KCloudDeviceAgreement> : KDao<AgreementT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudDeviceAgreement")
    suspend fun queryAll(
    ) : List<AgreementT>

    /**
     * Filters on the userClId column, so a user with no agreements yields an empty list.
     */
    @Query("SELECT * FROM KCloudDeviceAgreement WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<AgreementT>

    /**
     * Looks up by dbId; if more than one row matched, Room would return only the first.
     */
    @Query("SELECT * FROM KCloudDeviceAgreement WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : AgreementT?

    @Query("SELECT * FROM KCloudDeviceAgreement WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : AgreementT?

    @Query("SELECT * FROM KCloudDeviceAgreement WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : AgreementT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudDeviceAgreement")
    suspend fun hardDeleteAll()
}
