/*
 * Stores and reads KCloudRouteRoom rows in the KCloudRoute table through Room's suspending
 * connection API, including per-user lists and counts. In this table userClId comes before token.
 * The insert SQL, the update SQL and __bindEntity all keep that order, with token at placeholder
 * 4. Writes run in a transaction on a writable connection and reads run on a read-only one, each
 * through performSuspending on __db. The statements prepared here are closed in finally blocks.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudRouteRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudRouteRoomDao on the KCloudRoute table, as its compiler generates it.
 */
internal class KCloudRouteRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudRouteRoomDao() {
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfKCloudRouteRoom: EntityInsertAdapter<KCloudRouteRoom> = object : EntityInsertAdapter<KCloudRouteRoom>() {
    // nullif turns an id of 0 into NULL so the database assigns one. A nonzero id already present
    // makes the insert fail under OR ABORT.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudRoute` (`id`,`clId`,`userClId`,`token`,`updateTimeMs`,`json`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudRouteRoom) {
      __bindEntity(statement, entity)
    }
  }

  private val __deleteAdapterOfKCloudRouteRoom: EntityDeleteOrUpdateAdapter<KCloudRouteRoom> = object : EntityDeleteOrUpdateAdapter<KCloudRouteRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudRoute` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudRouteRoom) {
      // Only id is bound; the remaining fields of the entity play no part in the match.
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfKCloudRouteRoom: EntityDeleteOrUpdateAdapter<KCloudRouteRoom> = object : EntityDeleteOrUpdateAdapter<KCloudRouteRoom>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudRoute` SET `id` = ?,`clId` = ?,`userClId` = ?,`token` = ?,`updateTimeMs` = ?,`json` = ?,`deleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudRouteRoom) {
      __bindEntity(statement, entity)
      // The eighth placeholder is the WHERE id, bound to the same value as SET id at placeholder
      // 1.
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * The result is the id of the inserted row, as given by insertAndReturnId.
   */
  public override suspend fun insert(entity: KCloudRouteRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudRouteRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Yields how many rows the UPDATE changed, which is 0 if no row has the entity's id.
   */
  public override suspend fun update(entity: KCloudRouteRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudRouteRoom.handle(_connection, entity)
  }

  public override suspend fun delete(entity: KCloudRouteRoom) {
    // The affected-row count is dropped, so a missing row is not reported.
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudRouteRoom.handle(_connection, entity)
    }
  }

  public override suspend fun queryAll(): List<KCloudRouteRoom> {
    val _sql: String = "SELECT * FROM KCloudRoute"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudRouteRoom> = mutableListOf()
        // Each step that returns true positions the statement on the next row. The loop ends on
        // false, which gives an empty list for an empty table.
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryAll(userClId: Long): List<KCloudRouteRoom> {
    val _sql: String = "SELECT * FROM KCloudRoute WHERE userClId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudRouteRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryClId(clId: Long): KCloudRouteRoom? {
    val _sql: String = "SELECT * FROM KCloudRoute WHERE clId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, clId)
        // Only the first matching row becomes the result; no row gives null.
        if (_stmt.step()) __entityStatementConverter(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryDbId(dbId: Long): KCloudRouteRoom? {
    val _sql: String = "SELECT * FROM KCloudRoute WHERE id = ?"
    // The lookup runs in a separate function object built from the SQL and dbId, on a read-only
    // connection.
    return performSuspending(__db, true, false, KCloudRouteRoomDaoQueryDbId(_sql, dbId))
  }

  public override suspend fun queryToken(token: String): KCloudRouteRoom? {
    val _sql: String = "SELECT * FROM KCloudRoute WHERE token = ?"
    return performSuspending(__db, true, false, KCloudRouteRoomDaoQueryToken(_sql, token))
  }

  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudRoute"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) produces one row, so the 0 from the else branch applies only if step reports no
        // row.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryCount(userClId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudRoute WHERE userClId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Counts only this user's routes. With no such rows, COUNT(*) gives 0.
        _stmt.bindLong(1, userClId)
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun hardDeleteAll(): Unit {
    // Deletes all routes for all users, whatever their deleted flag.
    val _sql: String = "DELETE FROM KCloudRoute"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds an entity from the current row, so callers invoke it only after step() returned true.
   * Column indices are resolved by name on each call, and getColumnIndexOrThrow throws if one is
   * absent.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudRouteRoom {
    val _entity = KCloudRouteRoom()
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfClId: Int = getColumnIndexOrThrow(statement, "clId")
    val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(statement, "userClId")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(statement, "token")
    val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(statement, "updateTimeMs")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
    _entity.id = statement.getLong(_columnIndexOfId)
    _entity.clId = statement.getLong(_columnIndexOfClId)
    _entity.userClId = statement.getLong(_columnIndexOfUserClId)
    // token may be NULL in the table, so it is checked before reading text.
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    // Any nonzero stored value counts as deleted.
    _entity.deleted = statement.getLong(_columnIndexOfDeleted).toInt() != 0
    return _entity
  }

  /**
   * The binding order is id, clId, userClId, token, updateTimeMs, json, deleted, as in both the
   * insert and update column lists.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudRouteRoom) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.clId)
    statement.bindLong(3, entity.userClId)
    val _tmpToken: String? = entity.token
    if (_tmpToken == null) {
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpToken)
    }
    statement.bindLong(5, entity.updateTimeMs)
    statement.bindText(6, entity.jsonStr)
    statement.bindLong(7, if (entity.deleted) 1L else 0L)
  }

  public companion object {
    /**
     * Returns an empty list; none of these columns go through a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
