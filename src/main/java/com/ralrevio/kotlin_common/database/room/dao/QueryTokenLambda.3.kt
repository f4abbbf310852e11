package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.ralrevio.kotlin_common.database.room.entity.KCloudFwuResultRoom

/** Reads the first row matching the given token, or null if there is none. */
internal class QueryTokenLambda(
        private val sql: String,
        private val token: String
) : Function1<SQLiteConnection, KCloudFwuResultRoom?> {

    override operator fun invoke(_connection: SQLiteConnection): KCloudFwuResultRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        return try {
            var _argIndex: Int = 1
            // The token fills the first placeholder, at position 1.
            _stmt.bindText(_argIndex, token)
            // All six names must appear in the query's result columns; a missing one throws here,
            // before any row is read.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
            val _result: KCloudFwuResultRoom?
            if (_stmt.step()) {
                // A single step, so only the first matching row becomes the result.
                _result = KCloudFwuResultRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfClId)
                // A null token stays null on the entity.
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
            } else {
                _result = null
            }
            _result
        } finally {
            // Runs whether the lookup returns a row, returns null or throws, so the prepared
            // statement is always closed.
            _stmt.close()
        }
    }
}
