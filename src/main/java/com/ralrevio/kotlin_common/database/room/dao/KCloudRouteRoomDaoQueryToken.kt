/*
 * Looks up one KCloudRouteRoom by its token string through a caller-supplied SQL query with one
 * placeholder. Each call to invoke binds the token, finds the named result columns, maps the first
 * row if there is one and closes the statement. The shape of the result and the null-on-no-row
 * rule match the dbId lookup in this package.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudRouteRoom

internal class KCloudRouteRoomDaoQueryToken(
    private val sql: String,
    private val token: String
) : Function1<SQLiteConnection, KCloudRouteRoom?> {

    override fun invoke(_connection: SQLiteConnection): KCloudRouteRoom? {
        // The statement is closed when this block exits, even on the early return.
        _connection.prepare(sql).use { _stmt ->
            var _argIndex = 1
            // Binds the token as text to the first placeholder (index 1).
            _stmt.bindText(_argIndex, token)
            val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfUserClId = getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfToken = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUpdateTimeMs = getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr = getColumnIndexOrThrow(_stmt, "json")
            // The column named json fills the jsonStr field.
            val _columnIndexOfDeleted = getColumnIndexOrThrow(_stmt, "deleted")
            val _result: KCloudRouteRoom?
            if (_stmt.step()) {
                _result = KCloudRouteRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfClId)
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                // Guards the nullable token column; the other columns are read without a null
                // check.
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                val _tmpDeleted: Int
                _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
                // deleted is stored as an integer, and only 0 reads as false.
                _result.deleted = _tmpDeleted != 0
            } else {
                _result = null
            }
            return _result
        }
    }
}
