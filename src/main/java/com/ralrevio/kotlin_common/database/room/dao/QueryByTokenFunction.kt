/*
 * Runs a single-parameter lookup on a given SQLite connection, keyed by a text token fixed at
 * construction along with the SQL. Each invocation prepares the statement, binds the token and
 * resolves column positions by name, where any missing column throws. It then reads one row into a
 * KCloudSummaryRoom and releases the statement in every case.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudSummaryRoom

// Reads the first summary row whose token matches, or null when there is none.
@Suppress(
    "UNCHECKED_CAST",
    "DEPRECATION",
    "REDUNDANT_PROJECTION",
    "REMOVAL",
)
internal class QueryByTokenFunction(private val sql: String, private val token: String) : (SQLiteConnection) -> KCloudSummaryRoom? {
    public override fun invoke(_connection: SQLiteConnection): KCloudSummaryRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            val _argIndex: Int = 1
            // The token is bound as text to the 1-based first placeholder, and the SQL decides how
            // it is compared.
            _stmt.bindText(_argIndex, token)
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
            val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
            val _result: KCloudSummaryRoom?
            if (_stmt.step()) {
                // A fresh entity is built per call, and extra matching rows are ignored because
                // step runs once.
                _result = KCloudSummaryRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfClId)
                // Even though the lookup value is non-null, the stored token column can be NULL,
                // so it is read through this null check.
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                val _tmp: Int
                // The integer flag maps to a boolean: 0 is false and anything nonzero, for example
                // 1, is true.
                _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
                _result.deleted = _tmp != 0
            } else {
                _result = null
            }
            return _result
        } finally {
            // Closing in finally frees the statement on both the null and the mapped path and when
            // a column read fails.
            _stmt.close()
        }
    }
}
