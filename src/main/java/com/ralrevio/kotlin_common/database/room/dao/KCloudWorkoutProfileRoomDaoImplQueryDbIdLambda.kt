/*
 * Loads at most one workout profile row as a function object that a caller runs against an SQLite
 * connection. The given SQL is prepared, the numeric dbId is bound to its first placeholder, each
 * needed column position is found by name, and only the first result row, if any, is copied field
 * by field into a new entity. Later rows are never stepped to, so they are ignored. The statement
 * is closed on every path, including when a column lookup or read throws.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutProfileRoom

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "USELESS_CAST")
internal class KCloudWorkoutProfileRoomDaoImplQueryDbIdLambda(
    private val sql: String,
    private val dbId: Long,
) : (SQLiteConnection) -> KCloudWorkoutProfileRoom? {
    override fun invoke(_connection: SQLiteConnection): KCloudWorkoutProfileRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            _stmt.bindLong(_argIndex, dbId)
            // getColumnIndexOrThrow throws when the SQL's result lacks a named column, so a query
            // selecting fewer columns fails here before any row is read.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
            val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
            val _result: KCloudWorkoutProfileRoom?
            if (_stmt.step()) {
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                val _tmpClId: Long
                _tmpClId = _stmt.getLong(_columnIndexOfClId)
                val _tmpToken: String?
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _tmpToken = null
                } else {
                    _tmpToken = _stmt.getText(_columnIndexOfToken)
                }
                val _tmpUserClId: Long
                _tmpUserClId = _stmt.getLong(_columnIndexOfUserClId)
                val _tmpUpdateTimeMs: Long
                _tmpUpdateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                val _tmpJsonStr: String
                _tmpJsonStr = _stmt.getText(_columnIndexOfJsonStr)
                val _tmpDeleted: Boolean
                val _tmp: Int
                // The flag is held as an integer column; 0 maps to false and any other value, such
                // as 1 or 2, maps to true.
                _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
                _tmpDeleted = _tmp != 0
                _result = KCloudWorkoutProfileRoom().apply {
                    id = _tmpId
                    clId = _tmpClId
                    token = _tmpToken
                    userClId = _tmpUserClId
                    updateTimeMs = _tmpUpdateTimeMs
                    jsonStr = _tmpJsonStr
                    deleted = _tmpDeleted
                }
            } else {
                _result = null
            }
            return _result
        } finally {
            // Closing in finally frees the statement even when binding, a column lookup or a read
            // throws midway.
            _stmt.close()
        }
    }
}
