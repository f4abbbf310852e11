/*
 * Runs a one-parameter SQL query on a SQLiteConnection, binds a Long id to it and turns the first
 * result row into a KCloudSpindownResultRoom, or returns null when the query yields no row. The
 * class is a function from connection to result, so the caller supplies the connection, and each
 * invoke call prepares, reads and closes its own statement.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudSpindownResultRoom

@Suppress("ClassName", "PrivatePropertyName")
@SuppressWarnings("unchecked", "deprecation")
internal class FindByDbIdConnection(
    private val `sql`: String,
    private val `dbId`: Long,
) : Function1<SQLiteConnection, KCloudSpindownResultRoom?> {
    public override operator fun invoke(_connection: SQLiteConnection): KCloudSpindownResultRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // Parameter indexes start at 1, so the id fills the first placeholder in sql.
            _stmt.bindLong(_argIndex, dbId)
            // The six column positions are resolved by name before stepping, so a query missing
            // any of them throws here.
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
                // Token is the only column that is checked for NULL before it is read.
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
            // The statement is closed on every path, including when a lookup or read throws.
            _stmt.close()
        }
    }
}
