/*
 * Runs a query taking one numeric argument on a given SQLiteConnection and maps its first row into
 * a KCloudConnectedAppUserRoom, or returns null when no row comes back. The class is itself a
 * connection-to-entity function, so an instance is built with the query text and id, then invoked
 * with a connection.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.ralrevio.kotlin_common.database.room.entity.KCloudConnectedAppUserRoom

@Suppress("ClassName", "RemoveRedundantBackticks")
internal class `KCloudConnectedAppUserRoomDaoImplQueryDbId`(
    private val sql: String,
    private val dbId: Long
) : (SQLiteConnection) -> KCloudConnectedAppUserRoom? {
  override fun invoke(_connection: SQLiteConnection): KCloudConnectedAppUserRoom? {
    val _stmt: SQLiteStatement = _connection.prepare(sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, dbId)
      // Indexes are resolved by name, so a query lacking any of these columns throws before a row
      // is read.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
      val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
      val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
      val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
      val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
      val _columnIndexOfConnectedAppClId: Int = getColumnIndexOrThrow(_stmt, "connectedAppClId")
      val _result: KCloudConnectedAppUserRoom?
      if (_stmt.step()) {
        // step() runs once, so any rows after the first are ignored.
        _result = KCloudConnectedAppUserRoom().apply {
          id = _stmt.getLong(_columnIndexOfId)
          clId = _stmt.getLong(_columnIndexOfClId)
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
      // Closing in finally releases the statement even when binding or reading throws.
      _stmt.close()
    }
  }
}
