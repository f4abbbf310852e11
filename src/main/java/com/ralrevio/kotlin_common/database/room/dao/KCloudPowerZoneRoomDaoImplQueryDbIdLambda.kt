/*
 * Maps the first result row of a caller-supplied SQL query, keyed by a single long id, onto a
 * KCloudPowerZoneRoom entity. invoke prepares the SQL on the given connection, binds the id,
 * resolves the column indexes by name, reads one row if there is one, and closes the statement
 * before returning.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudPowerZoneRoom

/** Reads the first power zone row matching the bound database id, or null if there is none. */
@Suppress("ktlint:standard:class-naming", "PrivatePropertyName")
internal class `KCloudPowerZoneRoomDao_Impl$queryDbId$2`(
    private val `$_sql`: String,
    private val `$dbId`: Long,
) : Function1<SQLiteConnection, KCloudPowerZoneRoom?> {
    override fun invoke(_connection: SQLiteConnection): KCloudPowerZoneRoom? {
        // The statement is closed in the finally block, so it is released whether a row is read,
        // no row exists, or a column lookup throws.
        val _stmt = _connection.prepare(this@`KCloudPowerZoneRoomDao_Impl$queryDbId$2`.`$_sql`)
        try {
            var _argIndex = 1
            // Parameter positions start at 1, so the id fills the first placeholder in the SQL.
            _stmt.bindLong(_argIndex, this@`KCloudPowerZoneRoomDao_Impl$queryDbId$2`.`$dbId`)
            // Indexes are resolved once, before stepping. A result missing any of these columns
            // throws instead of producing a partly filled entity.
            val _columnIndexOfId = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId = getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs = getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr = getColumnIndexOrThrow(_stmt, "json")
            val _columnIndexOfDeleted = getColumnIndexOrThrow(_stmt, "deleted")
            val _result: KCloudPowerZoneRoom?
            if (_stmt.step()) {
                _result = KCloudPowerZoneRoom()
                val _tmpId: Long
                _tmpId = _stmt.getLong(_columnIndexOfId)
                _result.id = _tmpId
                val _tmpClId: Long
                _tmpClId = _stmt.getLong(_columnIndexOfClId)
                _result.clId = _tmpClId
                // token is the only column checked for NULL here, so it is the only field that can
                // come back null.
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                val _tmpUserClId: Long
                _tmpUserClId = _stmt.getLong(_columnIndexOfUserClId)
                _result.userClId = _tmpUserClId
                val _tmpUpdateTimeMs: Long
                _tmpUpdateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.updateTimeMs = _tmpUpdateTimeMs
                val _tmpJsonStr: String
                _tmpJsonStr = _stmt.getText(_columnIndexOfJsonStr)
                _result.jsonStr = _tmpJsonStr
                val _tmpDeleted: Boolean
                // The stored integer is read as a flag: 0 gives false and any other value, such as
                // 1, gives true.
                _tmpDeleted = _stmt.getLong(_columnIndexOfDeleted).toInt() != 0
                _result.deleted = _tmpDeleted
            } else {
                _result = null
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
