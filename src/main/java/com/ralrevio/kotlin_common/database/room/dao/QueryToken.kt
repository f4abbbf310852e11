/*
 * Fetches one profile row by its token text through a raw SQLite statement, in the same way as the
 * id lookup but binding a string. An instance is itself a function of a connection, so it can be
 * handed to any code that runs a lambda on a connection. The caller's SQL gets the token in its
 * first parameter.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudFitnessProfileRoom

// Maps the first row matching the token to a profile, or null when there is none.
internal class QueryToken(
    private val sql: String,
    private val token: String
) : (SQLiteConnection) -> KCloudFitnessProfileRoom? {

    override fun invoke(connection: SQLiteConnection): KCloudFitnessProfileRoom? {
        return connection.prepare(sql).use { statement ->
            statement.bindText(1, token)
            val _columnIndexOfId = getColumnIndexOrThrow(statement, "id")
            val _columnIndexOfClId = getColumnIndexOrThrow(statement, "clId")
            val _columnIndexOfToken = getColumnIndexOrThrow(statement, "token")
            val _columnIndexOfUserClId = getColumnIndexOrThrow(statement, "userClId")
            val _columnIndexOfUpdateTimeMs = getColumnIndexOrThrow(statement, "updateTimeMs")
            val _columnIndexOfJsonStr = getColumnIndexOrThrow(statement, "json")
            val _columnIndexOfDeleted = getColumnIndexOrThrow(statement, "deleted")
            // When step() finds no row, the lambda yields null. Otherwise only the first matching
            // row becomes a profile.
            if (statement.step()) {
                KCloudFitnessProfileRoom().apply {
                    id = statement.getLong(_columnIndexOfId)
                    clId = statement.getLong(_columnIndexOfClId)
                    // this. makes the target the profile's token and not the query's constructor
                    // value. A NULL column is stored as null.
                    this.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
                    userClId = statement.getLong(_columnIndexOfUserClId)
                    updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
                    jsonStr = statement.getText(_columnIndexOfJsonStr)
                    // 0 maps to false and 1 to true.
                    deleted = statement.getLong(_columnIndexOfDeleted).toInt() != 0
                }
            } else {
                null
            }
        }
    }
}
