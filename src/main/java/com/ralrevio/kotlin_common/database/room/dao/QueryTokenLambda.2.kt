package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudFitnessAppRoom

internal class QueryTokenLambda(
    private val sql: String,
    private val token: String,
) : (SQLiteConnection) -> KCloudFitnessAppRoom? {
    override operator fun invoke(connection: SQLiteConnection): KCloudFitnessAppRoom? {
        val _stmt: SQLiteStatement = connection.prepare(sql)
        return try {
            var _argIndex = 1
            // Parameters are 1-based, so the SQL's single placeholder takes the token.
            _stmt.bindText(_argIndex, token)
            // Each lookup throws if the query does not return a column of that name, so the SQL
            // must select id, clId, token, userClId, updateTimeMs and json.
            val _columnIndexOfId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json")
            val _result: KCloudFitnessAppRoom?
            if (_stmt.step()) {
                // Only the first row is read, and any later rows are ignored.
                _result = KCloudFitnessAppRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfClId)
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.setJsonStr(_stmt.getText(_columnIndexOfJsonStr))
            } else {
                // No matching row gives null rather than an exception.
                _result = null
            }
            _result
        } finally {
            // The statement is closed here even when binding or a column lookup throws.
            _stmt.close()
        }
    }
}
