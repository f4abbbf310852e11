package com.ralrevio.kotlin_common.database.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

/**
 * Runs the count query bound to [userClId] and returns the first column of the first row, or 0.
 */
internal class KCloudSegmentRoomDaoQueryCount(private val sql: String, private val userClId: Long)
  : Function1<SQLiteConnection, Int> {
  /**
   * Statement is released in the finally block even if binding or stepping throws.
   */
  override fun invoke(_connection: SQLiteConnection): Int {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, userClId)
      val _result: Int
      // A missing row yields 0 instead of throwing.
      if (_stmt.step()) {
        // Long.toInt keeps only the low 32 bits, so counts above Int.MAX_VALUE would wrap.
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
