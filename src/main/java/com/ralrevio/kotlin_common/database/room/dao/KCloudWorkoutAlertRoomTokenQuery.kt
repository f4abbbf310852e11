/*
 * Looks up at most one KCloudWorkoutAlertRoom by its token string, as a function applied to an
 * open SQLiteConnection. Invoke prepares sql, binds the token as text, resolves the seven column
 * positions by name, reads only the first result row into a fresh entity, and releases the
 * statement in every case.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutAlertRoom

/**
 * Runs [sql] with [token] bound to its single argument and maps the first row, or returns null when there is none.
 */
@Suppress("unused", "JoinDeclarationAndAssignment")
internal class KCloudWorkoutAlertRoomTokenQuery(private val sql: String, private val token: String) :
    Function1<SQLiteConnection, KCloudWorkoutAlertRoom?> {
    override fun invoke(_connection: SQLiteConnection): KCloudWorkoutAlertRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // The token goes to the first placeholder, since binding positions start at 1.
            _stmt.bindText(_argIndex, token)
            // A column missing from the result set makes this lookup throw before any row is
            // stepped.
            val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfCloudId: Int = getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId: Int =
                getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs: Int =
                getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
            val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
            val _result: KCloudWorkoutAlertRoom?
            if (_stmt.step()) {
                _result = KCloudWorkoutAlertRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfCloudId)
                // Only token is checked for NULL before it is read.
                _result.token = if (_stmt.isNull(_columnIndexOfToken)) null else _stmt.getText(_columnIndexOfToken)
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                // The integer flag becomes true for any nonzero value, for example 0 gives false
                // and 1 gives true.
                _result.deleted = _stmt.getLong(_columnIndexOfDeleted).toInt() != 0
            } else {
                _result = null
            }
            return _result
        } finally {
            _stmt.close()
        }
    }
}
