/*
 * Runs one SQL query on a given connection with a Long bound to its first parameter, and turns the
 * first result row into a KCloudDeviceOdometerLogRoom, or null when no row comes back. Instances
 * act as functions taking the connection, so the caller chooses the connection. Column positions
 * are looked up by name before the statement is stepped, and the statement is closed whether
 * mapping succeeds or throws.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudDeviceOdometerLogRoom

@Suppress(names = arrayOf("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION_CAST", "DEPRECATION"))
internal class KCloudDeviceOdometerLogRoomDaoQueryDbIdLambda(
  private val _sql: String,
  private val dbId: Long,
) : Function1<SQLiteConnection, KCloudDeviceOdometerLogRoom?> {
  override fun invoke(_connection: SQLiteConnection): KCloudDeviceOdometerLogRoom? {
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Index 1 is the first placeholder, so _sql must bind dbId there.
      _stmt.bindLong(_argIndex, dbId)
      // Throws if the query's result lacks any of these named columns, before any row is read.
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
        // token is the only column checked for SQL NULL; the others are read straight into
        // non-null fields.
        if (_stmt.isNull(_columnIndexOfToken)) {
          _result.token = null
        } else {
          _result.token = _stmt.getText(_columnIndexOfToken)
        }
        _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
        _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
        _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
      } else {
        _result = null
      }
      // Only the first row is read; any later matching rows are ignored.
      return _result
    } finally {
      // Runs on both return and exception, so the statement never stays open.
      _stmt.close()
    }
  }
}
