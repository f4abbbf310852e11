/*
 * Fetches one heart-rate-zone row whose token matches and maps it into a KCloudHeartRateZoneRoom,
 * or returns null. It prepares the SQL on the given SQLiteConnection and binds the token as text.
 * It resolves the seven column positions by name and steps once. Row mapping matches the id-based
 * lookup, and the statement is always closed.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.util.getColumnIndexOrThrow
import androidx.sqlite.SQLiteConnection
import com.ralrevio.kotlin_common.database.room.entity.KCloudHeartRateZoneRoom

internal class QueryTokenBlock(private val sql: String, private val token: String) :
    (SQLiteConnection) -> KCloudHeartRateZoneRoom? {

    override fun invoke(connection: SQLiteConnection): KCloudHeartRateZoneRoom? {
        val stmt = connection.prepare(sql)
        try {
            // The token string fills placeholder index 1.
            stmt.bindText(index = 1, value = token)
            val columnIdIdx = getColumnIndexOrThrow(stmt, "id")
            val columnIdClId = getColumnIndexOrThrow(stmt, "clId")
            val columnIdToken = getColumnIndexOrThrow(stmt, "token")
            val columnIdUpdateTimeMs = getColumnIndexOrThrow(stmt, "updateTimeMs")
            val columnIdUserClId = getColumnIndexOrThrow(stmt, "userClId")
            val columnIdJsonStr = getColumnIndexOrThrow(stmt, "json")
            val columnIdDeleted = getColumnIndexOrThrow(stmt, "deleted")
            // A false step() means no row matched, so the method returns null.
            val res = if (stmt.step()) {
                KCloudHeartRateZoneRoom().apply {
                    id = stmt.getLong(columnIdIdx)
                    clId = stmt.getLong(columnIdClId)
                    // A NULL token column yields null rather than a read of missing text.
                    token = if (stmt.isNull(columnIdToken)) null else stmt.getText(columnIdToken)
                    updateTimeMs = stmt.getLong(columnIdUpdateTimeMs)
                    userClId = stmt.getLong(columnIdUserClId)
                    jsonStr = stmt.getText(columnIdJsonStr)
                    // Any non-zero stored value maps to true.
                    deleted = stmt.getLong(columnIdDeleted).toInt() != 0
                }
            } else {
                null
            }
            return res
        } finally {
            // The finally block frees the prepared statement whether the read succeeds or throws.
            stmt.close()
        }
    }
}
