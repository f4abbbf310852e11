/*
 * Runs a caller-supplied query and returns the first column of its first row as an Int, or 0 when
 * no row comes back. The statement is closed in every case.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

internal class KCloudPlanRoomDaoQueryCount(
    private val sql: String,
) : (SQLiteConnection) -> Int {
    public override fun invoke(_connection: SQLiteConnection): Int {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            val _result: Int
            if (_stmt.step()) {
                _result = _stmt.getLong(0).toInt()
            } else {
                _result = 0
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
