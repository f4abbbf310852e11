/*
 * Turns flags, nullable values, strings and file paths into short labels and display strings.
 */
package com.ralrevio.kotlin_common.utils

import kotlin.text.Regex

object KStringify {

    fun ok(ok: Boolean): String {
        return if (ok) "OK" else "FAILED"
    }

    /**
     * A statically typed Boolean argument resolves to the Boolean overload, so false gives
     * "FAILED" rather than "OK".
     */
    fun ok(ok: Any?): String {
        return if (ok != null) "OK" else "NULL"
    }

    fun deleted(deleted: Boolean): String {
        return if (deleted) "❎" else "✅"
    }

    fun strikeThru(input: String, strikeThru: Boolean = true): String {
        if (!strikeThru) return input
        // Puts the combining overlay U+0336 after each character, so "ab" renders as a̶b̶.
        return input.map { "$it\u0336" }.joinToString("")
    }

    fun path(path: String): String {
        // Shortens app-private paths for any com.ralrevio package, e.g.
        // "/data/user/0/<pkg>/files/a.fit" becomes "/a.fit".
        return path.replace(Regex("/data/user/0/com\\.ralrevio\\.[^/]+/files/"), "/")
    }
}
