/*
 * Loads at most one workout profile row by a text value, as a function object run against an
 * SQLite connection. It prepares the given SQL, binds the token string to the first placeholder,
 * looks up every column position by name and maps the first row found into a new entity, giving
 * null when no row comes back. The statement is closed in a finally block, so it is released
 * whether the lookup succeeds, finds nothing or throws.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutProfileRoom

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "USELESS_CAST")
internal class KCloudWorkoutProfileRoomDaoImplQueryTokenLambda(
    private val sql: String,
    private val token: String,
) : (SQLiteConnection) -> KCloudWorkoutProfileRoom? {
    override fun invoke(_connection: SQLiteConnection): KCloudWorkoutProfileRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // The token is bound as text; which column it is compared with depends wholly on the
            // SQL passed in.
            _stmt.bindText(_argIndex, token)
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
                // A stored 0 becomes deleted = false; 1 becomes true.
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
            // The statement is closed here after the return value is computed, so the caller never
            // holds an open statement.
            _stmt.close()
        }
    }
}
