/*
 * Looks up one KCloudAutoSpindownResultRoom by database id on an open SQLite connection. Invoked
 * as a one-argument function, it prepares the given SQL, binds dbId, finds six columns by name and
 * copies the first result row into a new entity, returning null when nothing matches.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudAutoSpindownResultRoom
import kotlin.jvm.internal.Lambda

internal class KCloudAutoSpindownResultRoomQueryDbIdLambda(private val sql: String, private val dbId: Long) :
    Lambda<KCloudAutoSpindownResultRoom?>(1), Function1<SQLiteConnection, KCloudAutoSpindownResultRoom?> {
    override fun invoke(connection: SQLiteConnection): KCloudAutoSpindownResultRoom? {
        val statement: SQLiteStatement = connection.prepare(sql)
        try {
            var index = 1
            // Bind positions start at 1, so this fills the first placeholder in sql.
            statement.bindLong(index, dbId)
            // Each lookup throws if the query does not return that column name, so the SELECT must
            // include all six columns.
            val columnIndexOfId = getColumnIndexOrThrow(statement, "id")
            val columnIndexOfClId = getColumnIndexOrThrow(statement, "clId")
            val columnIndexOfToken = getColumnIndexOrThrow(statement, "token")
            val columnIndexOfUserClId = getColumnIndexOrThrow(statement, "userClId")
            val columnIndexOfUpdateTimeMs = getColumnIndexOrThrow(statement, "updateTimeMs")
            val columnIndexOfJsonStr = getColumnIndexOrThrow(statement, "json")
            val _result: KCloudAutoSpindownResultRoom?
            if (statement.step()) {
                val _tmp: KCloudAutoSpindownResultRoom = KCloudAutoSpindownResultRoom()
                _tmp.id = statement.getLong(columnIndexOfId)
                _tmp.clId = statement.getLong(columnIndexOfClId)
                // Token is the only column checked for SQL NULL, which it keeps as null on the
                // entity.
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
            statement.close()
        }
    }
}
