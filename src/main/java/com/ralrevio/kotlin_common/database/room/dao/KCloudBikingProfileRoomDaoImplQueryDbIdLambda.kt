/*
 * Runs a caller-supplied SQL statement with dbId bound to its first parameter, then maps the first
 * result row to a KCloudBikingProfileRoom, or returns null when no row comes back. Being a
 * function value, it can be passed wherever a (SQLiteConnection) -> KCloudBikingProfileRoom? block
 * is expected.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudBikingProfileRoom

internal class KCloudBikingProfileRoomDaoImplQueryDbIdLambda(
    private val sql: String,
    private val dbId: Long,
) : (SQLiteConnection) -> KCloudBikingProfileRoom? {

    override fun invoke(connection: SQLiteConnection): KCloudBikingProfileRoom? {
        val statement = connection.prepare(sql)
        return try {
            // Bind indices are 1-based, so dbId fills the first placeholder in sql.
            statement.bindLong(1, dbId)
            // Each lookup throws when the result lacks a column of that name, before any row is
            // read.
            val _columnIndexOfId = getColumnIndexOrThrow(statement, "id")
            val _columnIndexOfClId = getColumnIndexOrThrow(statement, "clId")
            val _columnIndexOfToken = getColumnIndexOrThrow(statement, "token")
            val _columnIndexOfUserClId = getColumnIndexOrThrow(statement, "userClId")
            val _columnIndexOfUpdateTimeMs = getColumnIndexOrThrow(statement, "updateTimeMs")
            val _columnIndexOfJson = getColumnIndexOrThrow(statement, "json")
            val _result: KCloudBikingProfileRoom?
            if (statement.step()) {
                _result = KCloudBikingProfileRoom()
                _result.id = statement.getLong(_columnIndexOfId)
                _result.clId = statement.getLong(_columnIndexOfClId)
                // token is the only column checked for NULL; the rest are read directly.
                if (statement.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = statement.getText(_columnIndexOfToken)
                }
                _result.userClId = statement.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = statement.getText(_columnIndexOfJson)
            } else {
                _result = null
            }
            _result
        } finally {
            // Runs on both success and exception, so the prepared statement is always released.
            statement.close()
        }
    }
}
