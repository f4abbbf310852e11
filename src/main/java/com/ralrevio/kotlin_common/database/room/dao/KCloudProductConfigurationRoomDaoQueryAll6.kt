/*
 * Runs a caller-supplied SELECT with one bound user id and turns every returned row into a
 * KCloudProductConfigurationRoom, kept in the order the statement yields them. An instance is a
 * function of a SQLiteConnection, so the caller picks the connection and the moment it runs.
 * Within one invoke call the statement is prepared, bound, read by column name and closed.
 * Product-type values are decoded through the converters held by the DAO passed in.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.ralrevio.kotlin_common.database.room.entity.KCloudProductConfigurationRoom

internal class KCloudProductConfigurationRoomDaoQueryAll6(
  private val sql: String,
  private val userClId: Long,
  private val dao: KCloudProductConfigurationRoomDao_Impl,
) : (SQLiteConnection) -> List<KCloudProductConfigurationRoom> {
  override fun invoke(connection: SQLiteConnection): List<KCloudProductConfigurationRoom> {
    val stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      // Binding starts at index 1, so the SQL must place its user-id placeholder first.
      stmt.bindLong(_argIndex, userClId)
      // Indices are resolved by name once before stepping, so the query may list columns in any
      // order, but a missing column throws before any row is read.
      val _cursorIndexOfId = getColumnIndexOrThrow(stmt, "id")
      val _cursorIndexOfClId = getColumnIndexOrThrow(stmt, "clId")
      val _cursorIndexOfToken = getColumnIndexOrThrow(stmt, "token")
      val _cursorIndexOfUserClId = getColumnIndexOrThrow(stmt, "userClId")
      val _cursorIndexOfProfileId = getColumnIndexOrThrow(stmt, "profileId")
      val _cursorIndexOfProductTypeId = getColumnIndexOrThrow(stmt, "productTypeId")
      val _cursorIndexOfUpdateTimeMs = getColumnIndexOrThrow(stmt, "updateTimeMs")
      val _cursorIndexOfJsonStr = getColumnIndexOrThrow(stmt, "json")
      val _cursorIndexOfDeleted = getColumnIndexOrThrow(stmt, "deleted")
      val _result = mutableListOf<KCloudProductConfigurationRoom>()
      // An empty result skips the loop and returns an empty list, never null.
      while (stmt.step()) {
        val _item: KCloudProductConfigurationRoom
        _item = KCloudProductConfigurationRoom()
        _item.id = stmt.getLong(_cursorIndexOfId)
        _item.clId = stmt.getLong(_cursorIndexOfClId)
        // Only token is null-checked here; the other text columns are read directly.
        if (stmt.isNull(_cursorIndexOfToken)) {
          _item.token = null
        } else {
          _item.token = stmt.getText(_cursorIndexOfToken)
        }
        _item.userClId = stmt.getLong(_cursorIndexOfUserClId)
        _item.profileId = stmt.getText(_cursorIndexOfProfileId)
        _item.productTypeId = dao.__enumConverters.toKCruxWahooProductType(stmt.getLong(_cursorIndexOfProductTypeId).toInt())
        _item.updateTimeMs = stmt.getLong(_cursorIndexOfUpdateTimeMs)
        _item.jsonStr = stmt.getText(_cursorIndexOfJsonStr)
        _item.deleted = (stmt.getLong(_cursorIndexOfDeleted).toInt()) != 0
        _result.add(_item)
      }
      return _result
    } finally {
      // Runs on success and on any exception, so the prepared statement does not outlive the call.
      stmt.close()
    }
  }
}
