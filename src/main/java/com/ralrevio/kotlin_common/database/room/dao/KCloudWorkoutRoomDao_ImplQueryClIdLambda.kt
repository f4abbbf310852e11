/*
 * Looks up a single workout by its clId and maps it to a KCloudWorkoutRoom, or yields null. invoke
 * prepares the stored SQL on the supplied connection and binds clId as the only argument. It
 * resolves column positions by name, steps once, and closes the statement in finally.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutRoom

@Suppress("CanBeParameter", "RedundantVisibilityModifier", "SqlNoDataSourceInspection", "SqlResolve", "unused")
internal class KCloudWorkoutRoomDao_ImplQueryClIdLambda(sql: String, clId: Long) :
    Function1<SQLiteConnection, KCloudWorkoutRoom?> {
  private val _sql: String

  private val _clId: Long

  init {
    this._sql = sql
    this._clId = clId
  }

  /**
   * Runs the query bound to the cloud id and maps the first row, or returns null when there is none.
   */
  override fun `invoke`(connection: SQLiteConnection): KCloudWorkoutRoom? {
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      val _argIndex: Int = 1
      // This binds parameter 1, the first placeholder in _sql, because SQLite indexes start at 1.
      _stmt.bindLong(_argIndex, _clId)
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
        // token is the only column that is null-checked, so a NULL token is kept as null on the
        // entity.
        if (_stmt.isNull(_columnIndexOfToken)) {
          _result.token = null
        } else {
          _result.token = _stmt.getText(_columnIndexOfToken)
        }
        _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
        _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
        _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
        val _tmp: Int
        _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
        // Any nonzero stored value, such as 1, becomes true, and 0 becomes false.
        _result.deleted = _tmp != 0
      } else {
        _result = null
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}
