/*
 * Runs a caller-supplied query with one Long parameter and turns every returned row into a
 * KCloudPlanRoom. The instance is itself a function of a SQLiteConnection, so it can be passed to
 * anything that runs work on a connection. Each call prepares, binds, reads and closes its own
 * statement, and keeps no state between calls.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudPlanRoom

internal class KCloudPlanRoomDaoQueryAll(
    private val sql: String,
    private val userClId: Long,
) : (SQLiteConnection) -> List<KCloudPlanRoom> {
    public override fun invoke(_connection: SQLiteConnection): List<KCloudPlanRoom> {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex = 1
            _stmt.bindLong(_argIndex, userClId)
            // Column positions are looked up by name once, before stepping, so the query may list
            // its columns in any order. A missing column such as json throws before any row is
            // read.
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
            val _result: MutableList<KCloudPlanRoom> = mutableListOf()
            // An empty result yields an empty list, never null.
            while (_stmt.step()) {
                val _item: KCloudPlanRoom
                _item = KCloudPlanRoom()
                _item.id = _stmt.getLong(_columnIndexOfId)
                _item.clId = _stmt.getLong(_columnIndexOfClId)
                _item.userClId = _stmt.getLong(_columnIndexOfUserClId)
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _item.token = null
                } else {
                    _item.token = _stmt.getText(_columnIndexOfToken)
                }
                _item.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _item.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                // A stored 1 becomes true and a stored 0 becomes false.
                _item.deleted = (_stmt.getLong(_columnIndexOfDeleted).toInt() != 0)
                _result.add(_item)
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
