/*
 * Finds the workout whose token matches a given string and returns it as a KCloudWorkoutRoom, or
 * null if no row comes back. The token is bound as text rather than as a long. Each invoke then
 * prepares the statement, maps columns by name, reads at most one row, and closes the statement.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutRoom

@Suppress("CanBeParameter", "RedundantVisibilityModifier", "SqlNoDataSourceInspection", "SqlResolve", "unused")
internal class KCloudWorkoutRoomDao_ImplQueryTokenLambda(sql: String, token: String) :
    Function1<SQLiteConnection, KCloudWorkoutRoom?> {
  private val _sql: String

  private val _token: String

  init {
    this._sql = sql
    this._token = token
  }

  /**
   * Runs the query bound to the token and maps the first row, or returns null when there is none.
   */
  override fun `invoke`(connection: SQLiteConnection): KCloudWorkoutRoom? {
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      val _argIndex: Int = 1
      // The token is bound as text to parameter 1, the query's only placeholder.
      _stmt.bindText(_argIndex, _token)
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
      val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
      val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
      val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
      val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      val _result: KCloudWorkoutRoom?
      if (_stmt.step()) {
        _result = KCloudWorkoutRoom()
        _result.id = _stmt.getLong(_columnIndexOfId)
        _result.clId = _stmt.getLong(_columnIndexOfClId)
        if (_stmt.isNull(_columnIndexOfToken)) {
          _result.token = null
        } else {
          _result.token = _stmt.getText(_columnIndexOfToken)
        }
        _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
        _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
        // json and the other non-token columns are read without a null check.
        _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
        // A stored deleted value of 0 gives false, and 1 or any other nonzero value gives true.
        _result.deleted = _tmp != 0
      } else {
        _result = null
      }
      return _result
    } finally {
      // finally releases the statement after both the null and the non-null return.
      _stmt.close()
    }
  }
}
