/*
 * Handles KCloudConnectedAppUserRoom rows in the KCloudConnectedAppUser table. That table's
 * seventh column, connectedAppClId, holds a Long that comes after json. Inserts and updates both
 * bind through __bindEntity at positions 1 to 7, and every read turns a stepped row into an entity
 * with __entityStatementConverter. Each public method hands its work to performSuspending on __db,
 * with writes in a transaction on a writable connection and reads without one on a read-only
 * connection. Lookups by dbId and token are delegated to separate lambda classes, while the other
 * queries prepare, step and close their statements inline.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudConnectedAppUserRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudConnectedAppUserRoomDao on the KCloudConnectedAppUser table, as its compiler generates it.
 */
internal class KCloudConnectedAppUserRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudConnectedAppUserRoomDao() {
  /**
   * Source of the connection for each call; nothing here stays open between calls.
   */
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfKCloudConnectedAppUserRoom: EntityInsertAdapter<KCloudConnectedAppUserRoom> = object : EntityInsertAdapter<KCloudConnectedAppUserRoom>() {
    // With nullif, an id of 0 is bound as NULL and SQLite assigns the key, while a non-zero id is
    // kept. OR ABORT makes a duplicate key throw instead of overwrite.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudConnectedAppUser` (`id`,`clId`,`token`,`userClId`,`updateTimeMs`,`json`,`connectedAppClId`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudConnectedAppUserRoom) {
      __bindEntity(statement, entity)
    }
  }

  private val __deleteAdapterOfKCloudConnectedAppUserRoom: EntityDeleteOrUpdateAdapter<KCloudConnectedAppUserRoom> = object : EntityDeleteOrUpdateAdapter<KCloudConnectedAppUserRoom>() {
    // Deletes by id alone, ignoring every other field of the entity.
    protected override fun createQuery(): String = "DELETE FROM `KCloudConnectedAppUser` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudConnectedAppUserRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfKCloudConnectedAppUserRoom: EntityDeleteOrUpdateAdapter<KCloudConnectedAppUserRoom> = object : EntityDeleteOrUpdateAdapter<KCloudConnectedAppUserRoom>() {
    // SET fills positions 1 to 7, leaving 8 for the WHERE id, and id itself is rewritten with the
    // same value.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudConnectedAppUser` SET `id` = ?,`clId` = ?,`token` = ?,`userClId` = ?,`updateTimeMs` = ?,`json` = ?,`connectedAppClId` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudConnectedAppUserRoom) {
      __bindEntity(statement, entity)
      // Repeats entity.id for the WHERE clause, so the key stays as it was.
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * Returns the id of the new row, which is assigned by SQLite when the entity's id was 0.
   */
  public override suspend fun insert(entity: KCloudConnectedAppUserRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudConnectedAppUserRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns the changed-row count; 0 means no row had entity.id, and nothing was written.
   */
  public override suspend fun update(entity: KCloudConnectedAppUserRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudConnectedAppUserRoom.handle(_connection, entity)
  }

  /**
   * No result comes back, so a missing id cannot be told apart from a real delete.
   */
  public override suspend fun delete(entity: KCloudConnectedAppUserRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudConnectedAppUserRoom.handle(_connection, entity)
    }
  }

  /**
   * All rows in no fixed order; an empty table gives an empty list.
   */
  public override suspend fun queryAll(): List<KCloudConnectedAppUserRoom> {
    val _sql: String = "SELECT * FROM KCloudConnectedAppUser"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudConnectedAppUserRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Restricts the rows to the given userClId; if none match, the list is empty.
   */
  public override suspend fun queryAll(userClId: Long): List<KCloudConnectedAppUserRoom> {
    val _sql: String = "SELECT * FROM KCloudConnectedAppUser WHERE userClId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudConnectedAppUserRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryClId(clId: Long): KCloudConnectedAppUserRoom? {
    val _sql: String = "SELECT * FROM KCloudConnectedAppUser WHERE clId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, clId)
        // Takes only the first row. A clId shared by several rows gives an unfixed one of them,
        // and no row gives null.
        if (_stmt.step()) __entityStatementConverter(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryDbId(dbId: Long): KCloudConnectedAppUserRoom? {
    val _sql: String = "SELECT * FROM KCloudConnectedAppUser WHERE id = ?"
    // The SQL and dbId are passed to KCloudConnectedAppUserRoomDaoImplQueryDbId, which runs on a
    // read-only connection.
    return performSuspending(__db, true, false, `KCloudConnectedAppUserRoomDaoImplQueryDbId`(_sql, dbId))
  }

  public override suspend fun queryToken(token: String): KCloudConnectedAppUserRoom? {
    val _sql: String = "SELECT * FROM KCloudConnectedAppUser WHERE token = ?"
    // The token lookup is built the same way, through KCloudConnectedAppUserRoomDaoImplQueryToken.
    return performSuspending(__db, true, false, `KCloudConnectedAppUserRoomDaoImplQueryToken`(_sql, token))
  }

  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudConnectedAppUser"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) returns one row, so the 0 branch is a fallback; the Long count is cut to the
        // Int return type.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row in one DELETE inside a transaction; stepping once runs it.
   */
  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudConnectedAppUser"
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
   * Must be called only while the statement is on a row, that is, after step() has returned true.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudConnectedAppUserRoom {
    val _entity = KCloudConnectedAppUserRoom()
    // Indices are looked up by name for each row, so the order of SELECT * columns does not
    // matter, and an absent column throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfClId: Int = getColumnIndexOrThrow(statement, "clId")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(statement, "token")
    val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(statement, "userClId")
    val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(statement, "updateTimeMs")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    val _columnIndexOfConnectedAppClId: Int = getColumnIndexOrThrow(statement, "connectedAppClId")
    _entity.id = statement.getLong(_columnIndexOfId)
    _entity.clId = statement.getLong(_columnIndexOfClId)
    // A NULL token comes back as null; the other columns are read without a NULL check.
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.userClId = statement.getLong(_columnIndexOfUserClId)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    // connectedAppClId is read as a Long, like clId and userClId.
    _entity.connectedAppClId = statement.getLong(_columnIndexOfConnectedAppClId)
    return _entity
  }

  /**
   * Binds positions 1 to 7 in the column order of the INSERT list and the UPDATE SET list. A
   * change of order here must be matched in both statements.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudConnectedAppUserRoom) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.clId)
    val _tmpToken: String? = entity.token
    if (_tmpToken == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpToken)
    }
    statement.bindLong(4, entity.userClId)
    statement.bindLong(5, entity.updateTimeMs)
    statement.bindText(6, entity.jsonStr)
    // connectedAppClId is the seventh bound value, which is why the update's WHERE id sits at
    // position 8.
    statement.bindLong(7, entity.connectedAppClId)
  }

  public companion object {
    /**
     * Empty, because every column maps to a Long or a String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
