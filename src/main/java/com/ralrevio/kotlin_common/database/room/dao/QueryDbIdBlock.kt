package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.SQLiteStatementUtil
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudHeartRateZoneRoom

/**
 * Runs one lookup on the given connection and maps at most one row. The SQL must take the id as
 * its only parameter.
 */
internal class QueryDbIdBlock(private val sql: String, private val dbId: Long) :
    (SQLiteConnection) -> KCloudHeartRateZoneRoom? {

    override fun invoke(connection: SQLiteConnection): KCloudHeartRateZoneRoom? {
        val stmt = connection.prepare(sql)
        try {
            stmt.bindLong(index = 1, value = dbId)
            val columnIdIdx = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "id")
            val columnIdClId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "clId")
            val columnIdToken = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "token")
            val columnIdUpdateTimeMs = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "updateTimeMs")
            val columnIdUserClId = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "userClId")
            val columnIdJsonStr = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "json")
            val columnIdDeleted = SQLiteStatementUtil.getColumnIndexOrThrow(stmt, "deleted")
            // Only the first row is read; a query with no rows gives null.
            val res = if (stmt.step()) {
                KCloudHeartRateZoneRoom().apply {
                    id = stmt.getLong(columnIdIdx)
                    clId = stmt.getLong(columnIdClId)
                    token = if (stmt.isNull(columnIdToken)) null else stmt.getText(columnIdToken)
                    updateTimeMs = stmt.getLong(columnIdUpdateTimeMs)
                    userClId = stmt.getLong(columnIdUserClId)
                    jsonStr = stmt.getText(columnIdJsonStr)
                    // The flag is stored as an integer, and any nonzero value reads as true.
                    deleted = stmt.getLong(columnIdDeleted).toInt() != 0
                }
            } else {
                null
            }
            return res
        } finally {
            stmt.close()
        }
    }
}
