/*
 * Runs a caller-supplied SQL query with one String bound to its first parameter and returns the
 * first matching row as a KCloudSpeedZoneRoom, or null when nothing matches. It is a function of
 * SQLiteConnection, so the instance itself is the query block. It maps columns exactly as
 * KCloudSpeedZoneRoomQueryDbIdLambda does; only the bound argument differs.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudSpeedZoneRoom

internal class KCloudSpeedZoneRoomQueryTokenLambda(
    private val sql : String,
    private val token: String,
) : (SQLiteConnection) -> KCloudSpeedZoneRoom? {

    override fun invoke(connection: SQLiteConnection): KCloudSpeedZoneRoom? {
        val stmt = connection.prepare(sql)
        try {
            var _argIndex = 1
            // The token is bound as text to the first placeholder, which is at index 1.
            stmt.bindText(_argIndex, token)
            // Every column index is looked up by name and throws if sql omits that column.
            val _columnIndexOfId = getColumnIndexOrThrow(stmt, "id")
            val _columnIndexOfClId = getColumnIndexOrThrow(stmt, "clId")
            val _columnIndexOfToken = getColumnIndexOrThrow(stmt, "token")
            val _columnIndexOfUserClId = getColumnIndexOrThrow(stmt, "userClId")
            val _columnIndexOfUpdateTimeMs = getColumnIndexOrThrow(stmt, "updateTimeMs")
            val _columnIndexOfJsonString = getColumnIndexOrThrow(stmt, "json")
            val _columnIndexOfDeleted = getColumnIndexOrThrow(stmt, "deleted")
            val _result: KCloudSpeedZoneRoom?
            if (stmt.step()) {
                _result = KCloudSpeedZoneRoom()
                _result.id = stmt.getLong(_columnIndexOfId)
                _result.clId = stmt.getLong(_columnIndexOfClId)
                // A NULL token in the row stays null rather than being read as text.
                if (stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = stmt.getText(_columnIndexOfToken)
                }
                _result.userClId = stmt.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = stmt.getText(_columnIndexOfJsonString)
                val _tmp: Int
                // The stored integer becomes a Boolean: 0 maps to false, and any other value maps
                // to true.
                _tmp = stmt.getLong(_columnIndexOfDeleted).toInt()
                _result.deleted = _tmp != 0
            } else {
                _result = null
            }
            return _result
        } finally {
            // The statement is closed after every call, whether it returns or throws.
            stmt.close()
        }
    }
}
