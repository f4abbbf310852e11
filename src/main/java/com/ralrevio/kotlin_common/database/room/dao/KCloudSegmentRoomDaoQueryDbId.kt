/*
 * Reads at most one row from the given query, with dbId bound to its first placeholder, and maps
 * it to a KCloudSegmentRoom. invoke prepares the SQL on the supplied connection, binds the
 * argument, resolves each column position by name, steps once and copies the columns into a new
 * entity. The statement is closed in finally whether mapping returns or throws.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudSegmentRoom

/**
 * Runs the query bound to [dbId] and maps the first row to a [KCloudSegmentRoom], or null when no row.
 */
internal class KCloudSegmentRoomDaoQueryDbId(private val sql: String, private val dbId: Long)
  : Function1<SQLiteConnection, KCloudSegmentRoom?> {
  override fun invoke(_connection: SQLiteConnection): KCloudSegmentRoom? {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, dbId)
      // All seven column positions are resolved by name before stepping, so a query lacking any of
      // these columns throws here instead of yielding a partly filled entity.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
      val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
      val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
      val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
      val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _result: KCloudSegmentRoom?
      if (_stmt.step()) {
        _result = KCloudSegmentRoom()
        val _tmpId: Long
        _tmpId = _stmt.getLong(_columnIndexOfId)
        _result.id = _tmpId
        val _tmpClId: Long
        _tmpClId = _stmt.getLong(_columnIndexOfClId)
        _result.clId = _tmpClId
        val _tmpUserClId: Long
        _tmpUserClId = _stmt.getLong(_columnIndexOfUserClId)
        _result.userClId = _tmpUserClId
        val _tmpToken: String?
        if (_stmt.isNull(_columnIndexOfToken)) {
          _tmpToken = null
        } else {
          _tmpToken = _stmt.getText(_columnIndexOfToken)
        }
        _result.token = _tmpToken
        val _tmpUpdateTimeMs: Long
        _tmpUpdateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
        _result.updateTimeMs = _tmpUpdateTimeMs
        val _tmpJsonStr: String
        _tmpJsonStr = _stmt.getText(_columnIndexOfJsonStr)
        _result.jsonStr = _tmpJsonStr
        val _tmpDeleted: Boolean
        val _tmp: Int
        // deleted is held as an integer flag: 0 maps to false and any other value, such as 1, maps
        // to true.
        _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _tmpDeleted = _tmp != 0
        _result.deleted = _tmpDeleted
      } else {
        // When the single step finds no row the result is null; further rows are never read.
        _result = null
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}
