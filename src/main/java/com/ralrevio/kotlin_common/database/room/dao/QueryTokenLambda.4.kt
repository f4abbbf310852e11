package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudLogRoom

/**
 * Uses the same row mapping as the id lookup, but matches on token. Returns the first row found,
 * or null.
 */
internal class QueryTokenLambda(
    private val sql: String,
    private val token: String,
    private val daoImpl: KCloudLogRoomDao_Impl
) :
    (SQLiteConnection) -> KCloudLogRoom? {
    override fun invoke(connection: SQLiteConnection): KCloudLogRoom? {
        val _stmt: SQLiteStatement = connection.prepare(sql)
        try {
            var _argIndex = 1
            // The token fills the first placeholder, because indices start at 1.
            _stmt.bindText(_argIndex, token)
            // Columns are found by name, so their order in the SQL does not matter. A missing
            // column throws before any row is read.
            val _columnIndexOfId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id")
            val _columnIndexOfClId: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "clId")
            val _columnIndexOfToken: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "token")
            val _columnIndexOfUserClId: Int =
                SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "userClId")
            val _columnIndexOfUpdateTimeMs: Int =
                SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "updateTimeMs")
            val _columnIndexOfJsonStr: Int = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "json")
            val _columnIndexOfLogSyncType: Int =
                SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "logSyncType")
            val _result: KCloudLogRoom?
            if (_stmt.step()) {
                _result = KCloudLogRoom()
                _result.id = _stmt.getLong(_columnIndexOfId)
                _result.clId = _stmt.getLong(_columnIndexOfClId)
                // A NULL token is kept as null instead of being read as text.
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                val _tmpLogSyncType: Int = _stmt.getLong(_columnIndexOfLogSyncType).toInt()
                _result.logSyncType =  daoImpl.__enumConverters.toKCruxLogSyncType(_tmpLogSyncType)
            } else {
                _result = null
            }
            return _result
        } finally {
            // Closes the statement even when the mapping or the enum conversion throws.
            _stmt.close()
        }
    }
}
