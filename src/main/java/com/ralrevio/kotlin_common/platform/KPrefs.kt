package com.ralrevio.kotlin_common.platform

/**
 * A named store of key-value settings; a null value passed to a put method removes the key.
 */
interface KPrefs {
    fun containsKey(key: String): Boolean
    fun getString(key: String): String?
    fun getString(key: String, defaultValue: String): String
    fun putString(key: String, value: String?)
    fun getInt(key: String, defaultValue: Int): Int
    fun putInt(key: String, value: Int?)
    fun getLong(key: String, defaultValue: Long): Long
    fun putLong(key: String, value: Long?)
    fun getBoolean(key: String, defaultValue: Boolean): Boolean
    fun putBoolean(key: String, value: Boolean?)
}
