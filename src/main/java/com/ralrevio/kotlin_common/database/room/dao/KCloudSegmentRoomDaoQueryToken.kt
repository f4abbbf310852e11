/*
 * Looks up at most one row from the given query, with the token string bound as text to its first
 * placeholder, and converts it into a KCloudSegmentRoom. invoke prepares the SQL on the supplied
 * connection, binds the argument, maps column names to positions, steps once and fills a new
 * entity field by field. The statement is closed in finally on every path.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudSegmentRoom

/**
 * Runs the query bound to [token] and maps the first row to a [KCloudSegmentRoom], or null when no row.
 */
internal class KCloudSegmentRoomDaoQueryToken(private val sql: String, private val token: String)
  : Function1<SQLiteConnection, KCloudSegmentRoom?> {
  override fun invoke(_connection: SQLiteConnection): KCloudSegmentRoom? {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      // The token is bound as text at position 1, the only placeholder this invoke fills.
      _stmt.bindText(_argIndex, token)
      // getColumnIndexOrThrow throws if a named column is absent from the result, before any row
      // is stepped.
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
        _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
        // The integer deleted flag becomes true for any nonzero value, such as 1, and false for 0.
        _tmpDeleted = _tmp != 0
        _result.deleted = _tmpDeleted
      } else {
        // No matching row yields null; only the first row is mapped even if the query returns
        // more.
        _result = null
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}
