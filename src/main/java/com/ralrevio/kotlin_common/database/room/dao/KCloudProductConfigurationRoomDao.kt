/*
 * Room DAO for KCloudProductConfigurationRoom behind KCloudProductConfigurationDao. Configurations
 * can be listed by user, by product type, by both, or all together, and looked up singly by cl_id,
 * db_id, token or profile_id. To filter on product_type_id, Room must bind a
 * KCruxWahooProductType, which it can do only through a registered type converter; EnumConverters
 * provides one that stores the enum's Int code.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.dao.KCloudProductConfigurationDao
import com.ralrevio.kotlin_common.database.room.entity.KCloudProductConfigurationRoom

@Dao
abstract class KCloudProductConfigurationRoomDao : KCloudProductConfigurationDao<KCloudProductConfigurationRoom> {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    abstract override suspend fun insert(entity: KCloudProductConfigurationRoom): Long

    /**
     * Both conditions must hold, so a user with no configuration of that type yields an empty
     * list.
     */
    @Query("SELECT * FROM KCloudProductConfigurationRoom WHERE user_cl_id = :userClId AND product_type_id = :productTypeId")
    abstract override suspend fun queryAll(
        userClId: Long,
        productTypeId: KCruxWahooProductType
    ): List<KCloudProductConfigurationRoom>

    @Query("SELECT * FROM KCloudProductConfigurationRoom WHERE user_cl_id = :userClId")
    abstract override suspend fun queryAll(userClId: Long): List<KCloudProductConfigurationRoom>

    /**
     * Matches across all users; a type whose code is stored in no row gives an empty list.
     */
    @Query("SELECT * FROM KCloudProductConfigurationRoom WHERE product_type_id = :productTypeId")
    abstract override suspend fun queryAll(productTypeId: KCruxWahooProductType): List<KCloudProductConfigurationRoom>

    @Query("SELECT * FROM KCloudProductConfigurationRoom")
    abstract override suspend fun queryAll(): List<KCloudProductConfigurationRoom>

    @Query("SELECT * FROM KCloudProductConfigurationRoom WHERE cl_id = :clId")
    abstract override suspend fun queryClId(clId: Long): KCloudProductConfigurationRoom?

    @Query("SELECT * FROM KCloudProductConfigurationRoom WHERE db_id = :dbId")
    abstract override suspend fun queryDbId(dbId: Long): KCloudProductConfigurationRoom?

    @Query("SELECT * FROM KCloudProductConfigurationRoom WHERE token = :token")
    abstract override suspend fun queryToken(token: String): KCloudProductConfigurationRoom?

    @Query("SELECT COUNT(*) FROM KCloudProductConfigurationRoom")
    abstract override suspend fun queryCount(): Int

    /**
     * Null when no row has this profile_id; if several do, only the first row read is returned.
     */
    @Query("SELECT * FROM KCloudProductConfigurationRoom WHERE profile_id = :profileId")
    abstract override suspend fun queryProfileId(profileId: String): KCloudProductConfigurationRoom?

    @Update
    abstract override suspend fun update(entity: KCloudProductConfigurationRoom): Int

    @Delete
    abstract override suspend fun delete(entity: KCloudProductConfigurationRoom)

    /**
     * Clears configurations for every user and product type.
     */
    @Query("DELETE FROM KCloudProductConfigurationRoom")
    abstract override suspend fun hardDeleteAll()
}
