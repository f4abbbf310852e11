/*
 * Fetches a single product configuration by database id through a caller-supplied query. The id is
 * bound as the first parameter, the result columns are located by name, and the first row, if any,
 * is copied into a new KCloudProductConfigurationRoom. The product type goes through the DAO's
 * converters. Because the class is a function of a connection, the caller decides where and when
 * it runs.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.ralrevio.kotlin_common.database.room.entity.KCloudProductConfigurationRoom

internal class KCloudProductConfigurationRoomDaoQueryDbId2(
  private val sql: String,
  private val dbId: Long,
  private val dao: KCloudProductConfigurationRoomDao_Impl,
) : (SQLiteConnection) -> KCloudProductConfigurationRoom? {
  override fun invoke(connection: SQLiteConnection): KCloudProductConfigurationRoom? {
    val stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      // The id is bound at index 1, so the SQL's first placeholder must stand for it.
      stmt.bindLong(_argIndex, dbId)
      val _cursorIndexOfId = getColumnIndexOrThrow(stmt, "id")
      val _cursorIndexOfClId = getColumnIndexOrThrow(stmt, "clId")
      val _cursorIndexOfToken = getColumnIndexOrThrow(stmt, "token")
      val _cursorIndexOfUserClId = getColumnIndexOrThrow(stmt, "userClId")
      val _cursorIndexOfProfileId = getColumnIndexOrThrow(stmt, "profileId")
      val _cursorIndexOfProductTypeId = getColumnIndexOrThrow(stmt, "productTypeId")
      val _cursorIndexOfUpdateTimeMs = getColumnIndexOrThrow(stmt, "updateTimeMs")
      val _cursorIndexOfJsonStr = getColumnIndexOrThrow(stmt, "json")
      // Every name lookup runs before the first step, so a query missing any of these nine columns
      // fails even when no row would match.
      val _cursorIndexOfDeleted = getColumnIndexOrThrow(stmt, "deleted")
      val _result: KCloudProductConfigurationRoom?
      if (stmt.step()) {
        _result = KCloudProductConfigurationRoom()
        _result.id = stmt.getLong(_cursorIndexOfId)
        _result.clId = stmt.getLong(_cursorIndexOfClId)
        if (stmt.isNull(_cursorIndexOfToken)) {
          _result.token = null
        } else {
          _result.token = stmt.getText(_cursorIndexOfToken)
        }
        _result.userClId = stmt.getLong(_cursorIndexOfUserClId)
        _result.profileId = stmt.getText(_cursorIndexOfProfileId)
        // The integer column is narrowed to Int, then decoded by the DAO's converter into the enum
        // field.
        _result.productTypeId = dao.__enumConverters.toKCruxWahooProductType(stmt.getLong(_cursorIndexOfProductTypeId).toInt())
        _result.updateTimeMs = stmt.getLong(_cursorIndexOfUpdateTimeMs)
        _result.jsonStr = stmt.getText(_cursorIndexOfJsonStr)
        _result.deleted = (stmt.getLong(_cursorIndexOfDeleted).toInt()) != 0
      } else {
        // An absent row is reported as null, so callers must handle a missing configuration.
        _result = null
      }
      return _result
    } finally {
      stmt.close()
    }
  }
}
