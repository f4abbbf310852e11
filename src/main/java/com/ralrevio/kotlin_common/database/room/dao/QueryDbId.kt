/*
 * Looks up a single profile row by numeric database id through a raw SQLite statement. The class
 * is itself a function of a connection, so an instance can be passed to any code that runs a
 * lambda on a connection. The caller's SQL receives the id in its first parameter and must return
 * the seven columns looked up below.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudFitnessProfileRoom

// Maps the first row matching the database id to a profile, or null when there is none.
internal class QueryDbId(
    private val sql: String,
    private val dbId: Long
) : (SQLiteConnection) -> KCloudFitnessProfileRoom? {

    override fun invoke(connection: SQLiteConnection): KCloudFitnessProfileRoom? {
        // use closes the prepared statement after mapping, also when a column lookup or read
        // throws.
        return connection.prepare(sql).use { statement ->
            statement.bindLong(1, dbId)
            // Columns are found by name, so their order in the SQL does not matter; a missing
            // column throws before any row is read.
            val _columnIndexOfId = getColumnIndexOrThrow(statement, "id")
            val _columnIndexOfClId = getColumnIndexOrThrow(statement, "clId")
            val _columnIndexOfToken = getColumnIndexOrThrow(statement, "token")
            val _columnIndexOfUserClId = getColumnIndexOrThrow(statement, "userClId")
            val _columnIndexOfUpdateTimeMs = getColumnIndexOrThrow(statement, "updateTimeMs")
            val _columnIndexOfJsonStr = getColumnIndexOrThrow(statement, "json")
            val _columnIndexOfDeleted = getColumnIndexOrThrow(statement, "deleted")
            // Only the first result row is mapped; any later rows are ignored.
            if (statement.step()) {
                KCloudFitnessProfileRoom().apply {
                    id = statement.getLong(_columnIndexOfId)
                    clId = statement.getLong(_columnIndexOfClId)
                    token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
                    userClId = statement.getLong(_columnIndexOfUserClId)
                    updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
                    jsonStr = statement.getText(_columnIndexOfJsonStr)
                    // A nonzero stored value marks the profile deleted, so 1 gives true and 0
                    // gives false.
                    deleted = statement.getLong(_columnIndexOfDeleted).toInt() != 0
                }
            } else {
                null
            }
        }
    }
}
