/*
 * Turns a prepared query into a function of an open SQLite connection. The SQL text and an id are
 * fixed at construction, and each call binds the id, steps once and maps at most one row into a
 * KCloudSummaryRoom. All seven column positions are looked up by name before stepping, so a query
 * that lacks any of them throws before any row is read.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudSummaryRoom

// Reads the first summary row whose id matches, or null when there is none.
@Suppress(
    "UNCHECKED_CAST",
    "DEPRECATION",
    "REDUNDANT_PROJECTION",
    "REMOVAL",
)
internal class QueryByDbIdFunction(private val sql: String, private val dbId: Long) : (SQLiteConnection) -> KCloudSummaryRoom? {
    public override fun invoke(_connection: SQLiteConnection): KCloudSummaryRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            val _argIndex: Int = 1
            // SQLite parameters are 1-based, so the id fills the first placeholder in the SQL.
            _stmt.bindLong(_argIndex, dbId)
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
            val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
            val _result: KCloudSummaryRoom?
            if (_stmt.step()) {
                // Only the first row is mapped; any further matches are never stepped to.
                _result = KCloudSummaryRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfClId)
                // The token column may hold NULL, so it is checked rather than read as text.
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                val _tmp: Int
                // deleted is stored as an integer: 0 gives false, and any other value, such as 1,
                // gives true.
                _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
                _result.deleted = _tmp != 0
            } else {
                _result = null
            }
            return _result
        } finally {
            // The statement is closed here whether mapping returns or throws, so no prepared
            // statement outlives the call.
            _stmt.close()
        }
    }
}
