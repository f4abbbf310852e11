/*
 * Looks up one KCloudConnectedAppUserRoom by running a query whose single text argument is the
 * given token, returning null when nothing matches. An instance holds the query text and token and
 * acts as a connection-to-entity function, so it is invoked with an open SQLiteConnection that it
 * reads through one prepared statement.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.ralrevio.kotlin_common.database.room.entity.KCloudConnectedAppUserRoom

@Suppress("ClassName", "RemoveRedundantBackticks")
internal class `KCloudConnectedAppUserRoomDaoImplQueryToken`(
    private val sql: String,
    private val token: String
) : (SQLiteConnection) -> KCloudConnectedAppUserRoom? {
  override fun invoke(_connection: SQLiteConnection): KCloudConnectedAppUserRoom? {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, token)
      // Each column is located by name, and a missing one throws before stepping.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
      val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
      val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
      val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
      val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
      val _columnIndexOfConnectedAppClId: Int = getColumnIndexOrThrow(_stmt, "connectedAppClId")
      val _result: KCloudConnectedAppUserRoom?
      if (_stmt.step()) {
        _result = KCloudConnectedAppUserRoom().apply {
          id = _stmt.getLong(_columnIndexOfId)
          clId = _stmt.getLong(_columnIndexOfClId)
          // Inside apply, token names the entity's property, not the bound query argument, and a
          // NULL column leaves it null.
          if (_stmt.isNull(_columnIndexOfToken)) {
            token = null
          } else {
            token = _stmt.getText(_columnIndexOfToken)
          }
          userClId = _stmt.getLong(_columnIndexOfUserClId)
          updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
          jsonStr = _stmt.getText(_columnIndexOfJsonStr)
          connectedAppClId = _stmt.getLong(_columnIndexOfConnectedAppClId)
        }
      } else {
        _result = null
      }
      return _result
    } finally {
      // Released in finally, so a throwing bind or read still frees the statement.
      _stmt.close()
    }
  }
}
