package com.ralrevio.kotlin_common.plugin

/**
 * One call from the web layer into KPluginManager: its arguments by key, and the answer sent back.
 */
interface KPluginCall {
    fun getBoolean(key: String): Boolean?
    fun getInt(key: String): Int?
    fun getLong(key: String): Long?

    /** The object under key as JSON text, or null. */
    fun getObject(key: String): String?
    fun getFloat(key: String): Float?
    fun getDouble(key: String): Double?
    fun getString(key: String): String?

    /** Answers the call with a JSON object given as text. */
    fun resolve(jsonStr: String)

    /** Answers the call with {"completed": success}. */
    fun resolveCompleted(success: Boolean)
}
