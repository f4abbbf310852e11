/*
 * Fetches one heart-rate-zone row by its numeric id and maps it into a KCloudHeartRateZoneRoom,
 * returning null when nothing matches. As a function on SQLiteConnection, it prepares the given
 * SQL, binds dbId and resolves column positions by name. It then reads at most one row. The
 * statement is closed on every path.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudHeartRateZoneRoom

internal class QueryDbIdBlock(private val sql: String, private val dbId: Long) :
    (SQLiteConnection) -> KCloudHeartRateZoneRoom? {

    override fun invoke(connection: SQLiteConnection): KCloudHeartRateZoneRoom? {
        val stmt = connection.prepare(sql)
        try {
            // dbId fills the first placeholder, index 1, so the SQL must contain one.
            stmt.bindLong(index = 1, value = dbId)
            // Each lookup is by column name, so the SELECT must return id, clId, token,
            // updateTimeMs, userClId, json and deleted.
            val columnIdIdx = getColumnIndexOrThrow(stmt, "id")
            val columnIdClId = getColumnIndexOrThrow(stmt, "clId")
            val columnIdToken = getColumnIndexOrThrow(stmt, "token")
            val columnIdUpdateTimeMs = getColumnIndexOrThrow(stmt, "updateTimeMs")
            val columnIdUserClId = getColumnIndexOrThrow(stmt, "userClId")
            val columnIdJsonStr = getColumnIndexOrThrow(stmt, "json")
            val columnIdDeleted = getColumnIndexOrThrow(stmt, "deleted")
            // Only the first row is read; any further rows are ignored.
            val res = if (stmt.step()) {
                KCloudHeartRateZoneRoom().apply {
                    id = stmt.getLong(columnIdIdx)
                    clId = stmt.getLong(columnIdClId)
                    // token is the only column checked for SQL NULL before reading.
                    token = if (stmt.isNull(columnIdToken)) null else stmt.getText(columnIdToken)
                    updateTimeMs = stmt.getLong(columnIdUpdateTimeMs)
                    userClId = stmt.getLong(columnIdUserClId)
                    jsonStr = stmt.getText(columnIdJsonStr)
                    // The flag is stored as an integer: 1 gives true and 0 gives false.
                    deleted = stmt.getLong(columnIdDeleted).toInt() != 0
                }
            } else {
                null
            }
            return res
        } finally {
            // Closing in finally releases the statement even when a lookup or read throws.
            stmt.close()
        }
    }
}
