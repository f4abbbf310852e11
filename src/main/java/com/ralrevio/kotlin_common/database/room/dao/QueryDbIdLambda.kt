/*
 * Runs a query with one integer parameter on an open SQLite connection and maps at most one result
 * row into a KCloudDeviceAgreementRoom, returning null when nothing matches. Each invoke prepares,
 * binds, reads and closes its own statement.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudDeviceAgreementRoom

internal class QueryDbIdLambda(
    private val sql: String,
    private val dbId: Long,
) : Function1<SQLiteConnection, KCloudDeviceAgreementRoom?> {
    override fun invoke(_connection: SQLiteConnection): KCloudDeviceAgreementRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // SQLite parameter indexes start at 1, so dbId fills the first placeholder in sql.
            _stmt.bindLong(_argIndex, dbId)
            // Columns are found by name, so the query may return them in any order; a missing name
            // throws before any row is read.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
            val _result: KCloudDeviceAgreementRoom?
            if (_stmt.step()) {
                _result = KCloudDeviceAgreementRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfClId)
                // token is checked for SQL NULL so that an absent value maps to null.
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
            } else {
                _result = null
            }
            return _result
        } finally {
            // Runs whether a row was mapped, none was found, or a column lookup threw.
            _stmt.close()
        }
    }
}
