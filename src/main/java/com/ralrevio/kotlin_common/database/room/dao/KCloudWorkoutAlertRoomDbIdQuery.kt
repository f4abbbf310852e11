/*
 * Reads at most one KCloudWorkoutAlertRoom from a query keyed by a numeric id, as a function a
 * caller runs against an open SQLiteConnection. Invoke prepares the statement, binds the id, finds
 * every column position by name, steps once and copies that row into a new entity, closing the
 * statement before returning.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement

import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutAlertRoom

/**
 * Runs [sql] with [dbId] bound to its single argument and maps the first row, or returns null when there is none.
 */
@Suppress("unused", "JoinDeclarationAndAssignment")
internal class KCloudWorkoutAlertRoomDbIdQuery(private val sql: String, private val dbId: Long) :
    Function1<SQLiteConnection, KCloudWorkoutAlertRoom?> {
    override fun invoke(_connection: SQLiteConnection): KCloudWorkoutAlertRoom? {
        val _stmt: SQLiteStatement = _connection.prepare(sql)
        try {
            var _argIndex: Int = 1
            // Binding positions start at 1, so dbId fills the first placeholder in sql.
            _stmt.bindLong(_argIndex, dbId)
            // Each lookup throws if the result set lacks that column name, so sql must select all
            // seven columns before any row is read.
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
                _result.token = if (_stmt.isNull(_columnIndexOfToken)) null else _stmt.getText(_columnIndexOfToken)
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                // Any nonzero stored value becomes true, so 1 gives true and 0 gives false.
                _result.deleted = _stmt.getLong(_columnIndexOfDeleted).toInt() != 0
            } else {
                _result = null
            }
            return _result
        } finally {
            // This runs on both return and exception, such as a missing column.
            _stmt.close()
        }
    }
}
