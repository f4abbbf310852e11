/*
 * Declares Room queries for the KCloudProductConfiguration table and extends KDao for writes.
 * queryAll has four overloads: unfiltered, by userClId, by product type, and by both. Single rows
 * come from dbId, clId, token or profileId, each returning null on no match. hardDeleteAll wipes
 * the configurations of every user.
 */
package com.ralrevio.kotlin_common.database.dao

import androidx.room.Query
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.entity.KCloudProductConfiguration

/**
 * Every ConfigurationT subtype is read from the same table, whose name is fixed in each query.
 */
interface KCloudProductConfigurationDao<ConfigurationT : KCloudProductConfiguration> : KDao<ConfigurationT>
{
    // ---------------------------------------------------------------------------------------------------------------
    // Query
    // ---------------------------------------------------------------------------------------------------------------

    @Query("SELECT * FROM KCloudProductConfiguration")
    suspend fun queryAll(
    ) : List<ConfigurationT>

    /**
     * This per-user overload returns configurations of any product type.
     */
    @Query("SELECT * FROM KCloudProductConfiguration WHERE userClId =:userClId")
    suspend fun queryAll(
        userClId: Long
    ) : List<ConfigurationT>

    /**
     * Filters on product type alone, so configurations from all users are mixed together; the enum
     * argument must be bound the same way productTypeId was stored, or nothing matches.
     */
    @Query("SELECT * FROM KCloudProductConfiguration WHERE productTypeId =:productTypeId")
    suspend fun queryAll(
        productTypeId: KCruxWahooProductType
    ) : List<ConfigurationT>

    /**
     * Both filters apply with AND, so user 7 with product type A matches only rows that are owned
     * by 7 and are of type A.
     */
    @Query("SELECT * FROM KCloudProductConfiguration WHERE userClId =:userClId AND productTypeId =:productTypeId")
    suspend fun queryAll(
        userClId: Long,
        productTypeId: KCruxWahooProductType
    ) : List<ConfigurationT>

    /**
     * Returns null when no configuration has this dbId.
     */
    @Query("SELECT * FROM KCloudProductConfiguration WHERE dbId =:dbId")
    suspend fun queryDbId(
        dbId: Long
    ) : ConfigurationT?

    @Query("SELECT * FROM KCloudProductConfiguration WHERE clId =:clId")
    suspend fun queryClId(
        clId: Long
    ) : ConfigurationT?

    @Query("SELECT * FROM KCloudProductConfiguration WHERE profileId =:profileId")
    suspend fun queryProfileId(
        profileId: String
    ) : ConfigurationT?

    @Query("SELECT * FROM KCloudProductConfiguration WHERE token =:token")
    suspend fun queryToken(
        token: String
    ) : ConfigurationT?

    // ---------------------------------------------------------------------------------------------------------------
    // Delete
    // ---------------------------------------------------------------------------------------------------------------

    @Query("DELETE FROM KCloudProductConfiguration")
    suspend fun hardDeleteAll()
}
