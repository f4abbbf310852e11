package com.ralrevio.kotlin_common.database.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Runs the count query bound to [userClId] and [includingDeleted] (as 1 or 0) and returns
 * the first column of the first row, or 0.
 */
internal class KCloudSegmentRoomDaoQueryCountIncludingDeleted(
  private val sql: String,
  private val userClId: Long,
  private val includingDeleted: Boolean,
) : Function1<SQLiteConnection, Int> {
  override fun invoke(_connection: SQLiteConnection): Int {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      // Parameter indices are 1-based and must follow the placeholder order in sql.
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, userClId)
      _argIndex = 2
      // SQLite has no boolean type, so the flag is bound as integer 1 or 0.
      val _tmp: Int = if (includingDeleted) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      val _result: Int
      if (_stmt.step()) {
        // No row yields 0. A count beyond Int range would wrap on toInt.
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
