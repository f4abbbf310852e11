/*
 * Builds a KCloudPowerZoneRoom from the first row of a caller-supplied SQL query, keyed by a
 * single text token. The flow matches the id lookup: prepare the statement, bind the token,
 * resolve the column indexes, step once, copy the columns into a new entity, and close the
 * statement in every case.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudPowerZoneRoom

/** Reads the first power zone row matching the bound token, or null if there is none. */
@Suppress("ktlint:standard:class-naming", "PrivatePropertyName")
internal class `KCloudPowerZoneRoomDao_Impl$queryToken$2`(
    private val `$_sql`: String,
    private val `$token`: String,
) : Function1<SQLiteConnection, KCloudPowerZoneRoom?> {
    override fun invoke(_connection: SQLiteConnection): KCloudPowerZoneRoom? {
        // The finally block below closes this statement on success, on an empty result, and when
        // an exception is thrown.
        val _stmt = _connection.prepare(this@`KCloudPowerZoneRoomDao_Impl$queryToken$2`.`$_sql`)
        try {
            var _argIndex = 1
            // The token is bound as text to the first placeholder, because parameter positions
            // start at 1.
            _stmt.bindText(_argIndex, this@`KCloudPowerZoneRoomDao_Impl$queryToken$2`.`$token`)
            // All seven indexes are resolved by name before the first step. If any column is
            // absent, getColumnIndexOrThrow throws and no entity is returned.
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
                // A NULL token stays null, while the other columns are read without a NULL check.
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
                // The deleted column holds an integer: 0 maps to false and any nonzero value maps
                // to true.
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
