/*
 * Runs a caller-supplied SELECT filtered by a user id and a product type, and maps each returned
 * row into a KCloudProductConfigurationRoom list. The product type is encoded for binding and
 * decoded for reading through the same converter object on the DAO, so the filter value and the
 * decoded field share one integer mapping. Statement preparation, binding, row mapping and closing
 * all happen inside a single invoke on the given connection.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection

import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.room.entity.KCloudProductConfigurationRoom

internal class KCloudProductConfigurationRoomDaoQueryAll8(
  private val sql: String,
  private val userClId: Long,
  private val dao: KCloudProductConfigurationRoomDao_Impl,
  private val productTypeId: KCruxWahooProductType,
) : (SQLiteConnection) -> List<KCloudProductConfigurationRoom> {
  override fun invoke(connection: SQLiteConnection): List<KCloudProductConfigurationRoom> {
    val stmt = connection.prepare(sql)
    try {
      var _argIndex = 1
      stmt.bindLong(_argIndex, userClId)
      // The product type is bound second, so its placeholder must come after the user-id
      // placeholder in the SQL.
      _argIndex = 2
      stmt.bindLong(_argIndex, dao.__enumConverters.fromKCruxWahooProductType(productTypeId).toLong())
      val _cursorIndexOfId = getColumnIndexOrThrow(stmt, "id")
      val _cursorIndexOfClId = getColumnIndexOrThrow(stmt, "clId")
      val _cursorIndexOfToken = getColumnIndexOrThrow(stmt, "token")
      val _cursorIndexOfUserClId = getColumnIndexOrThrow(stmt, "userClId")
      val _cursorIndexOfProfileId = getColumnIndexOrThrow(stmt, "profileId")
      val _cursorIndexOfProductTypeId = getColumnIndexOrThrow(stmt, "productTypeId")
      val _cursorIndexOfUpdateTimeMs = getColumnIndexOrThrow(stmt, "updateTimeMs")
      // The column is named json while the entity field is jsonStr, so renaming either side means
      // changing this string.
      val _cursorIndexOfJsonStr = getColumnIndexOrThrow(stmt, "json")
      val _cursorIndexOfDeleted = getColumnIndexOrThrow(stmt, "deleted")
      val _result = mutableListOf<KCloudProductConfigurationRoom>()
      while (stmt.step()) {
        val _item: KCloudProductConfigurationRoom
        _item = KCloudProductConfigurationRoom()
        _item.id = stmt.getLong(_cursorIndexOfId)
        _item.clId = stmt.getLong(_cursorIndexOfClId)
        if (stmt.isNull(_cursorIndexOfToken)) {
          _item.token = null
        } else {
          _item.token = stmt.getText(_cursorIndexOfToken)
        }
        _item.userClId = stmt.getLong(_cursorIndexOfUserClId)
        _item.profileId = stmt.getText(_cursorIndexOfProfileId)
        // The stored value is read as Long and narrowed to Int before decoding; for example
        // 4294967297 narrows to 1.
        _item.productTypeId = dao.__enumConverters.toKCruxWahooProductType(stmt.getLong(_cursorIndexOfProductTypeId).toInt())
        _item.updateTimeMs = stmt.getLong(_cursorIndexOfUpdateTimeMs)
        _item.jsonStr = stmt.getText(_cursorIndexOfJsonStr)
        // The flag is stored as an integer: 0 gives false and 1 gives true.
        _item.deleted = (stmt.getLong(_cursorIndexOfDeleted).toInt()) != 0
        _result.add(_item)
      }
      return _result
    } finally {
      stmt.close()
    }
  }
}
