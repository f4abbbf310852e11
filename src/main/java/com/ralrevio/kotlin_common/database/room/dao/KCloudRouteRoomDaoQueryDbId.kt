/*
 * Runs a one-parameter SQL query on a SQLite connection and turns the first result row into a
 * KCloudRouteRoom, or returns null when no row comes back. The caller supplies the SQL text, and
 * invoke binds dbId to it. Each call prepares, reads and closes its own statement, so no statement
 * state is kept between calls.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudRouteRoom

internal class KCloudRouteRoomDaoQueryDbId(
    private val sql: String,
    private val dbId: Long
) : Function1<SQLiteConnection, KCloudRouteRoom?> {

    override fun invoke(_connection: SQLiteConnection): KCloudRouteRoom? {
        // use closes the statement when the block ends, whether by return or by exception.
        _connection.prepare(sql).use { _stmt ->
            var _argIndex = 1
            // SQLite parameter indexes start at 1, so dbId fills the first placeholder in sql.
            _stmt.bindLong(_argIndex, dbId)
            // Throws if the result lacks any named column, before any row is read.
            val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfUserClId = getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfToken = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUpdateTimeMs = getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr = getColumnIndexOrThrow(_stmt, "json")
            val _columnIndexOfDeleted = getColumnIndexOrThrow(_stmt, "deleted")
            val _result: KCloudRouteRoom?
            if (_stmt.step()) {
                _result = KCloudRouteRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfClId)
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                // token is the only column whose NULL is kept as null.
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                val _tmpDeleted: Int
                _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt()
                // Any nonzero stored value maps to true (1 or 2 give true, 0 gives false).
                _result.deleted = _tmpDeleted != 0
            } else {
                _result = null
            }
            return _result
        }
    }
}
