package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.ralrevio.kotlin_common.database.room.entity.KCloudFwuResultRoom

/** Reads the first row matching the given database id, or null if there is none. */
internal class QueryDbIdLambda(
        private val sql: String,
        private val dbId: Long
) : Function1<SQLiteConnection, KCloudFwuResultRoom?> {

    override operator fun invoke(_connection: SQLiteConnection): KCloudFwuResultRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        return try {
            var _argIndex: Int = 1
            // SQLite bind positions start at 1.
            _stmt.bindLong(_argIndex, dbId)
            // Columns are found by name before stepping, so a query missing any of these six
            // columns throws instead of returning a row.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
            val _result: KCloudFwuResultRoom?
            if (_stmt.step()) {
                // Only the first row is read; further matches are ignored.
                _result = KCloudFwuResultRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfClId)
                // Token is the only column checked for null here.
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
            // Closes the statement on every path, including a throw from binding, a column lookup
            // or a read.
            _stmt.close()
        }
    }
}
