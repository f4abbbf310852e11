/*
 * Looks up a single KCloudSpindownResultRoom by a token string, using a given SQL text on a
 * supplied SQLiteConnection, and returns null when nothing matches. An instance acts as a
 * connection-to-result function: each invoke call prepares the statement, binds the token, maps at
 * most one row and always closes the statement before it returns or throws.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudSpindownResultRoom

@Suppress("ClassName", "PrivatePropertyName")
@SuppressWarnings("unchecked", "deprecation")
internal class FindByTokenConnection(
    private val `sql`: String,
    private val `token`: String,
) : Function1<SQLiteConnection, KCloudSpindownResultRoom?> {
    public override operator fun invoke(_connection: SQLiteConnection): KCloudSpindownResultRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // The token is bound as text to the first placeholder, because SQLite parameter
            // indexes are 1-based.
            _stmt.bindText(_argIndex, token)
            // The column names are resolved up front, and if one is absent the call throws before
            // any row is stepped.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJson: Int = getColumnIndexOrThrow(_stmt, "json")
            val _result: KCloudSpindownResultRoom?
            if (_stmt.step()) {
                _result = KCloudSpindownResultRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfClId)
                // A NULL token column gives a null token, while the other columns are read without
                // a NULL check.
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJson)
            } else {
                _result = null
            }
            return _result
        } finally {
            // Closing in finally releases the statement even when a column lookup fails.
            _stmt.close()
        }
    }
}
