/*
 * Room type converters that store the two enums as their Int code and read stored Ints back
 * through each enum's fromCode.
 */
package com.ralrevio.kotlin_common.database.room.converters

import androidx.room.TypeConverter
import com.ralrevio.kotlin_common.crux.KCruxLogSyncType
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType

class EnumConverters {
    @TypeConverter
    fun toKCruxWahooProductType(value: Int) =
        KCruxWahooProductType.fromCode(value, KCruxWahooProductType.UNKNOWN)

    @TypeConverter
    fun fromKCruxWahooProductType(value: KCruxWahooProductType) = value.code

    /**
     * APP is the default passed to fromCode here, unlike UNKNOWN for product types.
     */
    @TypeConverter
    fun toKCruxLogSyncType(value: Int) = KCruxLogSyncType.fromCode(value, KCruxLogSyncType.APP)

    @TypeConverter
    fun fromKCruxLogSyncType(value: KCruxLogSyncType) = value.code
}
