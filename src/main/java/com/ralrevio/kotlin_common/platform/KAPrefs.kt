/*
 * Wraps Android SharedPreferences, opened in private mode under the given name, to serve typed
 * reads and writes for KPrefs. Every write goes through apply(), so it is queued and saved
 * asynchronously. Passing null to any put method removes the key instead of storing a value. Int
 * and long reads retry as the other numeric type when the stored type does not match, and return
 * the default if that also fails.
 */
package com.ralrevio.kotlin_common.platform

import android.content.Context
import android.content.SharedPreferences
import com.ralrevio.kotlin_common.utils.KLog

class KAPrefs(context: Context, name: String) : KPrefs {
    companion object {
        const val TAG = "KAPrefs"
    }

    /**
     * Assigned once in the init block at the end of the class, and read by every method.
     */
    private val prefs: SharedPreferences

    override fun containsKey(key: String): Boolean {
        return prefs.contains(key)
    }

    override fun getString(key: String): String? {
        return prefs.getString(key, null)
    }

    override fun getString(key: String, defaultValue: String): String {
        return prefs.getString(key, null) ?: defaultValue
    }

    /**
     * A null value removes the key, so afterwards getString(key) returns null and containsKey
     * returns false.
     */
    override fun putString(key: String, value: String?) {
        if (value == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putString(key, value).apply()
        }
    }

    override fun getInt(key: String, defaultValue: Int): Int {
        return try {
            prefs.getInt(key, defaultValue)
        } catch (e: ClassCastException) {
            KLog.e(TAG, "getInt ClassCastException", e)
            e.printStackTrace()
            try {
                // Reads a value that putLong may have stored and narrows it with toInt, so
                // 2147483648L comes back as -2147483648.
                prefs.getLong(key, defaultValue.toLong()).toInt()
            } catch (e: ClassCastException) {
                KLog.e(TAG, "getInt ClassCastException", e)
                e.printStackTrace()
                defaultValue
            }
        }
    }

    override fun putInt(key: String, value: Int?) {
        if (value == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putInt(key, value).apply()
        }
    }

    override fun getLong(key: String, defaultValue: Long): Long {
        return try {
            prefs.getLong(key, defaultValue)
        } catch (e: ClassCastException) {
            KLog.e(TAG, "getLong ClassCastException", e)
            e.printStackTrace()
            try {
                // Reads a value that putInt may have stored and widens it to Long, which loses
                // nothing.
                prefs.getInt(key, defaultValue.toInt()).toLong()
            } catch (e: ClassCastException) {
                KLog.e(TAG, "getLong ClassCastException", e)
                e.printStackTrace()
                defaultValue
            }
        }
    }

    override fun putLong(key: String, value: Long?) {
        if (value == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putLong(key, value).apply()
        }
    }

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        // This read has no fallback, so a non-boolean stored value throws ClassCastException to
        // the caller.
        return prefs.getBoolean(key, defaultValue)
    }

    override fun putBoolean(key: String, value: Boolean?) {
        if (value == null) {
            prefs.edit().remove(key).apply()
        } else {
            prefs.edit().putBoolean(key, value).apply()
        }
    }

    init {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }
}
