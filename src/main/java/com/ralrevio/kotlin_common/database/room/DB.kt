/*
 * Declares clearAllTables with an empty default body that may throw InterruptedException.
 */
package com.ralrevio.kotlin_common.database.room

interface DB {

    @Throws(InterruptedException::class)
    fun clearAllTables() {

    }
}
