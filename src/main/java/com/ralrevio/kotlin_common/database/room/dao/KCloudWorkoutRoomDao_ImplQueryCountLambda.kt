package com.ralrevio.kotlin_common.database.room.dao

import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

@Suppress("CanBeParameter", "RedundantVisibilityModifier", "SqlNoDataSourceInspection", "SqlResolve", "unused")
internal class KCloudWorkoutRoomDao_ImplQueryCountLambda(sql: String) : Function1<SQLiteConnection, Int> {
  private val _sql: String

  init {
    this._sql = sql
  }

  /**
   * Runs the count query and returns the first column of the first row, or 0 when there is no row.
   */
  override fun `invoke`(connection: SQLiteConnection): Int {
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      val _result: Int
      if (_stmt.step()) {
        val _tmp: Int
        _tmp = _stmt.getLong(0).toInt()
        _result = _tmp
      } else {
        // A query returning no row yields 0 rather than failing.
        _result = 0
      }
      return _result
    } finally {
      // Closed even if stepping throws.
      _stmt.close()
    }
  }
}
