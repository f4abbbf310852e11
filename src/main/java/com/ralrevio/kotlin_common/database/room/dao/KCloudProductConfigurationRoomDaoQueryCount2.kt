/*
 * Runs a parameterless query and returns column 0 of its first row as an Int, or 0 when no row
 * comes back; the statement is closed in every case.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.sqlite.SQLiteConnection

internal class KCloudProductConfigurationRoomDaoQueryCount2(
  private val sql: String,
) : (SQLiteConnection) -> Int {
  override fun invoke(connection: SQLiteConnection): Int {
    val stmt = connection.prepare(sql)
    try {
      val _result: Int
      if (stmt.step()) {
        _result = stmt.getLong(0).toInt()
      } else {
        _result = 0
      }
      return _result
    } finally {
      stmt.close()
    }
  }
}
