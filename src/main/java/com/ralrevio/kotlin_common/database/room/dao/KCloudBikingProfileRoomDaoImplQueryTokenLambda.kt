/*
 * Executes the given SQL with token bound as its single text argument and builds a
 * KCloudBikingProfileRoom from the first returned row, yielding null for an empty result. Column
 * positions are resolved by name once, then used to fill the entity's properties, with the "json"
 * column landing in jsonStr.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudBikingProfileRoom

internal class KCloudBikingProfileRoomDaoImplQueryTokenLambda(
    private val sql: String,
    private val token: String,
) : (SQLiteConnection) -> KCloudBikingProfileRoom? {

    override fun invoke(connection: SQLiteConnection): KCloudBikingProfileRoom? {
        val statement = connection.prepare(sql)
        return try {
            // The token is bound as text at position 1, the first placeholder of sql.
            statement.bindText(1, token)
            val _columnIndexOfId = getColumnIndexOrThrow(statement, "id")
            val _columnIndexOfClId = getColumnIndexOrThrow(statement, "clId")
            // Resolving indices by name means column order in the SELECT does not matter, but a
            // missing name fails here.
            val _columnIndexOfToken = getColumnIndexOrThrow(statement, "token")
            val _columnIndexOfUserClId = getColumnIndexOrThrow(statement, "userClId")
            val _columnIndexOfUpdateTimeMs = getColumnIndexOrThrow(statement, "updateTimeMs")
            val _columnIndexOfJson = getColumnIndexOrThrow(statement, "json")
            val _result: KCloudBikingProfileRoom?
            if (statement.step()) {
                _result = KCloudBikingProfileRoom()
                _result.id = statement.getLong(_columnIndexOfId)
                _result.clId = statement.getLong(_columnIndexOfClId)
                if (statement.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = statement.getText(_columnIndexOfToken)
                }
                _result.userClId = statement.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = statement.getText(_columnIndexOfJson)
            } else {
                _result = null
            }
            _result
        } finally {
            // Closing in finally frees the statement even if a lookup or read throws.
            statement.close()
        }
    }
}
