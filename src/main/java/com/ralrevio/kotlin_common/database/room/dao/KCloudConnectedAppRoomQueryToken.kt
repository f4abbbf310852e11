/*
 * Runs the given SQL against a SQLite connection with the token bound as its only argument, and
 * turns the first result row into a KCloudConnectedAppRoom. The class is a Function1, so a caller
 * passes it a connection and gets back the entity or null.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudConnectedAppRoom

/** Reads the first connected app row whose token matches, or null when there is none. */
internal class KCloudConnectedAppRoomQueryToken(
    private val sql: String,
    private val token: String
) : Function1<SQLiteConnection, KCloudConnectedAppRoom?> {

    /**
     * with() makes the prepared statement the receiver, so the bind, step and get calls below act
     * on it.
     */
    override fun invoke(connection: SQLiteConnection): KCloudConnectedAppRoom? = with(
        connection.prepare(
            this.sql
        )
    ) {
        try {
            // SQLite parameter indexes start at 1, so the token fills the first placeholder in
            // sql.
            val _argIndex: Int = 1
            bindText(_argIndex, token)
            // Columns are looked up by name before stepping, and the lookup throws if the result
            // lacks any of them.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(this, "id")
            val _columnIndexOfClId: Int = getColumnIndexOrThrow(this, "clId")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(this, "token")
            val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(this, "userClId")
            val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(this, "updateTimeMs")
            val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(this, "json")
            val _columnIndexOfIconImageDataString: Int =
                getColumnIndexOrThrow(this, "iconImageDataString")
            val _result: KCloudConnectedAppRoom?
            if (step()) {
                _result = KCloudConnectedAppRoom()
                _result.id = getLong(_columnIndexOfId)
                _result.clId = getLong(_columnIndexOfClId)
                // Token is the only column that is checked for NULL before it is read.
                if (isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = getText(_columnIndexOfToken)
                }
                _result.userClId = getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = getText(_columnIndexOfJsonStr)
                _result.iconImageDataString = getText(_columnIndexOfIconImageDataString)
            } else {
                _result = null
            }
            _result
        } finally {
            // The statement is closed whether reading succeeds or throws.
            close()
        }
    }
}
