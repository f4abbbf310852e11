package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudLogRoom

/**
 * Runs the id lookup on the given connection. Returns the first matching row as a KCloudLogRoom,
 * or null when no row matches.
 */
internal class QueryDbIdLambda(
    private val sql: String,
    private val dbId: Long,
    private val daoImpl: KCloudLogRoomDao_Impl
) :
    (SQLiteConnection) -> KCloudLogRoom? {
    override fun invoke(connection: SQLiteConnection): KCloudLogRoom? {
        val _stmt: SQLiteStatement = connection.prepare(sql)
        try {
            var _argIndex = 1
            // Parameter indices start at 1, so the id must fill the first placeholder in sql.
            _stmt.bindLong(_argIndex, dbId)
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
                if (_stmt.isNull(_columnIndexOfToken)) {
                    _result.token = null
                } else {
                    _result.token = _stmt.getText(_columnIndexOfToken)
                }
                _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                // Converting Long to Int keeps only the low 32 bits, so a stored 4294967297
                // becomes 1.
                val _tmpLogSyncType: Int = _stmt.getLong(_columnIndexOfLogSyncType).toInt()
                _result.logSyncType =  daoImpl.__enumConverters.toKCruxLogSyncType(_tmpLogSyncType)
            } else {
                _result = null
            }
            return _result
        } finally {
            // Runs on every path, including a throw from a missing column or from the converter.
            _stmt.close()
        }
    }
}
