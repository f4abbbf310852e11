package com.ralrevio.kotlin_common.database.room.converters

import androidx.room.TypeConverter

class ListConverters {
    /**
     * Elements must not contain a comma; reading would split such an element in two.
     */
    @TypeConverter
    fun fromStringListToString(list: List<String>) = list.joinToString(",")

    @TypeConverter
    fun stringToStringList(value: String) = if (value.isEmpty()) emptyList() else value.split(",")

    /**
     * Example: [1, 2, 3] is stored as "1,2,3" and reads back unchanged.
     */
    @TypeConverter
    fun fromIntListToString(list: List<Int>) = list.joinToString(",")

    // An empty list is stored as "", which must read back as an empty list
    @TypeConverter
    fun stringToIntList(value: String) = value.split(",").filter { it.isNotEmpty() }.map { it.toInt() }
}
