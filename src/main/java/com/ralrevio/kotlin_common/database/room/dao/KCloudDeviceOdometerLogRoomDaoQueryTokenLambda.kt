/*
 * Looks up at most one KCloudDeviceOdometerLogRoom by a text token on a caller-supplied
 * connection, returning null when the query yields no row. The object is used as a function from
 * connection to result. Each column index is resolved by name first, then one row is stepped and
 * copied field by field, and the prepared statement is always closed in the finally block.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudDeviceOdometerLogRoom

@Suppress(names = arrayOf("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION_CAST", "DEPRECATION"))
internal class KCloudDeviceOdometerLogRoomDaoQueryTokenLambda(
  private val _sql: String,
  private val token: String,
) : Function1<SQLiteConnection, KCloudDeviceOdometerLogRoom?> {
  override fun invoke(_connection: SQLiteConnection): KCloudDeviceOdometerLogRoom? {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The token text fills the first placeholder in _sql.
      _stmt.bindText(_argIndex, token)
      // A missing column name throws here, before stepping.
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
      val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
      val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
      val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
      val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
      val _result: KCloudDeviceOdometerLogRoom?
      if (_stmt.step()) {
        _result = KCloudDeviceOdometerLogRoom()
        _result.id = _stmt.getLong(_columnIndexOfId)
        _result.clId = _stmt.getLong(_columnIndexOfClId)
        // A SQL NULL token becomes a Kotlin null rather than going through getText.
        if (_stmt.isNull(_columnIndexOfToken)) {
          _result.token = null
        } else {
          _result.token = _stmt.getText(_columnIndexOfToken)
        }
        _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
        _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
        // The jsonStr field is filled from the column named json.
        _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
      } else {
        _result = null
      }
      return _result
    } finally {
      // Closing in finally also covers a throw from the column lookups.
      _stmt.close()
    }
  }
}
