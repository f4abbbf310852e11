package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudSavedLocationRoom

// Reads the first saved location row matching the bound token, or null if none.
internal class QueryTokenLambda(private val sql: String, private val token: String) : (SQLiteConnection) -> KCloudSavedLocationRoom? {
    override fun invoke(_connection: SQLiteConnection): KCloudSavedLocationRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // Parameter indices start at 1, so token fills the first placeholder.
            _stmt.bindText(_argIndex, token)
            // Columns are looked up by name first, so a query lacking any of them throws rather
            // than returning a partial row.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
            val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
            val _result: KCloudSavedLocationRoom?
            if (_stmt.step()) {
                _result = KCloudSavedLocationRoom().also {
                    it.id = _stmt.getLong(_columnIndexOfId)
                    it.clId = _stmt.getLong(_columnIndexOfClId)
                    // token alone is read as nullable.
                    if (_stmt.isNull(_columnIndexOfToken)) {
                        it.token = null
                    } else {
                        it.token = _stmt.getText(_columnIndexOfToken)
                    }
                    it.userClId = _stmt.getLong(_columnIndexOfUserClId)
                    it.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                    it.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                    val _tmp: Int
                    // Stored as an integer: 0 means false, 1 means true.
                    _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
                    it.deleted = _tmp != 0
                }
            } else {
                _result = null
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
