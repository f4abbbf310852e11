/*
 * Runs a query with one text parameter on an open SQLite connection and turns the first result
 * row, if any, into a KCloudDeviceAgreementRoom, or null when no row matches. The column mapping
 * is the same as the dbId query; only the bound value differs.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudDeviceAgreementRoom

/**
 * Each invoke prepares a new statement from sql, so one instance can be run on several
 * connections.
 */
internal class QueryTokenLambda(
    private val sql: String,
    private val token: String,
) : Function1<SQLiteConnection, KCloudDeviceAgreementRoom?> {
    override fun invoke(_connection: SQLiteConnection): KCloudDeviceAgreementRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // Binds token to the first, 1-based, placeholder of sql.
            _stmt.bindText(_argIndex, token)
            // Looking up every column before stepping means a query missing one of them throws
            // even when no row would match.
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
            // Closing in finally releases the statement on both the return and the exception
            // paths.
            _stmt.close()
        }
    }
}
