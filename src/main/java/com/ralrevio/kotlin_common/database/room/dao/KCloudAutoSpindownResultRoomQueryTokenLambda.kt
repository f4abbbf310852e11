/*
 * Fetches one KCloudAutoSpindownResultRoom matching a token, using an open SQLite connection. When
 * invoked, it prepares sql, binds the token text, maps the first returned row into a fresh entity
 * and yields null if no row comes back, closing the statement in every case.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudAutoSpindownResultRoom
import kotlin.jvm.internal.Lambda

internal class KCloudAutoSpindownResultRoomQueryTokenLambda(private val sql: String, private val token: String) :
    Lambda<KCloudAutoSpindownResultRoom?>(1), Function1<SQLiteConnection, KCloudAutoSpindownResultRoom?> {
    override fun invoke(connection: SQLiteConnection): KCloudAutoSpindownResultRoom? {
        val statement: SQLiteStatement = connection.prepare(sql)
        try {
            var index = 1
            // Fills the first placeholder of sql with the token as text.
            statement.bindText(index, token)
            val columnIndexOfId = getColumnIndexOrThrow(statement, "id")
            val columnIndexOfClId = getColumnIndexOrThrow(statement, "clId")
            val columnIndexOfToken = getColumnIndexOrThrow(statement, "token")
            val columnIndexOfUserClId = getColumnIndexOrThrow(statement, "userClId")
            val columnIndexOfUpdateTimeMs = getColumnIndexOrThrow(statement, "updateTimeMs")
            // The entity's jsonStr property is filled from the column named json, not jsonStr.
            val columnIndexOfJsonStr = getColumnIndexOrThrow(statement, "json")
            val _result: KCloudAutoSpindownResultRoom?
            if (statement.step()) {
                val _tmp: KCloudAutoSpindownResultRoom = KCloudAutoSpindownResultRoom()
                _tmp.id = statement.getLong(columnIndexOfId)
                _tmp.clId = statement.getLong(columnIndexOfClId)
                // A stored NULL token becomes null on the entity instead of being read as text.
                if (statement.isNull(columnIndexOfToken)) {
                    _tmp.token = null
                } else {
                    _tmp.token = statement.getText(columnIndexOfToken)
                }
                _tmp.userClId = statement.getLong(columnIndexOfUserClId)
                _tmp.updateTimeMs = statement.getLong(columnIndexOfUpdateTimeMs)
                _tmp.jsonStr = statement.getText(columnIndexOfJsonStr)
                _result = _tmp
            } else {
                _result = null
            }
            return _result
        } finally {
            // Runs even when a column lookup or read throws, so the prepared statement is released
            // on every path.
            statement.close()
        }
    }
}
