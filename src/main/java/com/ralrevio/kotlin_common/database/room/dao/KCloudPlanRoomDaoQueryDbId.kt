/*
 * Looks up a single KCloudPlanRoom by a Long dbId bound to the first parameter of the
 * caller-supplied sql, and returns null when the query yields no row. Column positions are
 * resolved by name before stepping, so their order in the SELECT does not matter, but all seven
 * names must be present or getColumnIndexOrThrow throws. The statement is closed in finally on
 * both the normal and the exceptional path.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudPlanRoom

internal class KCloudPlanRoomDaoQueryDbId(
    private val sql: String,
    private val dbId: Long,
) : (SQLiteConnection) -> KCloudPlanRoom? {
    public override fun invoke(_connection: SQLiteConnection): KCloudPlanRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex = 1
            _stmt.bindLong(_argIndex, dbId)
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt,
                    "userClId")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt,
                    "updateTimeMs")
            val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt,
                    "json")
            val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt,
                    "deleted")
            val _result: KCloudPlanRoom?
            if (_stmt.step()) {
                _result = KCloudPlanRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfClId)
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                // deleted is stored as an integer; for example, 1 maps to true and 0 maps to
                // false.
                _result.deleted = (_stmt.getLong(_columnIndexOfDeleted).toInt() != 0)
            } else {
                _result = null
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
