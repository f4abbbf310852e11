/*
 * Loads every workout row bound to one userClId as a list of KCloudWorkoutRoom entities. Each
 * invoke prepares a fresh statement on the passed connection and binds the id. It then resolves
 * all seven column positions by name, steps through the rows copying each into a new entity, and
 * closes the statement before returning.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutRoom

@Suppress("CanBeParameter", "RedundantVisibilityModifier", "SqlNoDataSourceInspection", "SqlResolve", "unused")
internal class KCloudWorkoutRoomDao_ImplQueryAllLambda(sql: String, userClId: Long) :
    Function1<SQLiteConnection, List<KCloudWorkoutRoom>> {
  private val _sql: String

  private val _userClId: Long

  init {
    this._sql = sql
    this._userClId = userClId
  }

  /**
   * Runs the query bound to the user's cloud id and maps every row to a [KCloudWorkoutRoom].
   */
  override fun `invoke`(connection: SQLiteConnection): List<KCloudWorkoutRoom> {
    val _stmt: SQLiteStatement = connection.prepare(_sql)
    try {
      // SQLite parameters are 1-based, so this fills the single placeholder in _sql.
      val _argIndex: Int = 1
      _stmt.bindLong(_argIndex, _userClId)
      // A column missing from the query result throws here, before any row is read, so _sql must
      // select all seven names looked up below.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
      val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
      val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
      val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
      val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
      val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
      // With no matching rows the loop never runs and an empty list is returned, not null.
      val _result: MutableList<KCloudWorkoutRoom> = mutableListOf()
      while (_stmt.step()) {
        val _item: KCloudWorkoutRoom
        _item = KCloudWorkoutRoom()
        _item.id = _stmt.getLong(_columnIndexOfId)
        _item.clId = _stmt.getLong(_columnIndexOfClId)
        if (_stmt.isNull(_columnIndexOfToken)) {
          _item.token = null
        } else {
          _item.token = _stmt.getText(_columnIndexOfToken)
        }
        _item.userClId = _stmt.getLong(_columnIndexOfUserClId)
        _item.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
        _item.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
        val _tmp: Int
        // deleted is stored as an integer: 0 gives false, and 1 or any other nonzero value gives
        // true.
        _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
        _item.deleted = _tmp != 0
        _result.add(_item)
      }
      return _result
    } finally {
      _stmt.close()
    }
  }
}
