/*
 * Keeps KCloudWorkoutAlertRoom rows in the KCloudWorkoutAlert table with the same seven columns:
 * id, clId, token, userClId, updateTimeMs, json and deleted. Inserts, updates and deletes go
 * through adapter objects built once per DAO, and these adapters bind through the shared
 * __bindEntity. Reads prepare SELECT statements, step through the rows and map each row with
 * __entityStatementConverter. performSuspending runs writes inside a transaction and reads on a
 * read-only connection. The lookups by id and by token hand their work to separate query objects
 * instead of inline blocks.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutAlertRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudWorkoutAlertRoomDao on the KCloudWorkoutAlert table, as its compiler generates it.
 */
internal class KCloudWorkoutAlertRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudWorkoutAlertRoomDao() {
  /**
   * The only source of connections for every method of this DAO.
   */
  private val __db: RoomDatabase = __db

  /**
   * If the caller leaves id at 0, nullif binds NULL in its place, which lets SQLite choose a rowid
   * when id is an integer primary key. Any other id is inserted as is and throws if it already
   * exists as a unique key.
   */
  private val __insertAdapterOfKCloudWorkoutAlertRoom: EntityInsertAdapter<KCloudWorkoutAlertRoom> = object : EntityInsertAdapter<KCloudWorkoutAlertRoom>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudWorkoutAlert` (`id`,`clId`,`token`,`userClId`,`updateTimeMs`,`json`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudWorkoutAlertRoom) {
      __bindEntity(statement, entity)
    }
  }

  /**
   * Only the id is bound, so an entity whose other fields are stale still deletes the right row.
   */
  private val __deleteAdapterOfKCloudWorkoutAlertRoom: EntityDeleteOrUpdateAdapter<KCloudWorkoutAlertRoom> = object : EntityDeleteOrUpdateAdapter<KCloudWorkoutAlertRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudWorkoutAlert` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudWorkoutAlertRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfKCloudWorkoutAlertRoom: EntityDeleteOrUpdateAdapter<KCloudWorkoutAlertRoom> = object : EntityDeleteOrUpdateAdapter<KCloudWorkoutAlertRoom>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudWorkoutAlert` SET `id` = ?,`clId` = ?,`token` = ?,`userClId` = ?,`updateTimeMs` = ?,`json` = ?,`deleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudWorkoutAlertRoom) {
      __bindEntity(statement, entity)
      // Placeholder 8 is the WHERE id. It must be bound after the first seven, because
      // __bindEntity also writes the id at position 1.
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * The result is the rowid that SQLite reports for the inserted row.
   */
  public override suspend fun insert(entity: KCloudWorkoutAlertRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudWorkoutAlertRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns 0 when no row has the entity's id, so a caller can tell a missed update from a real
   * one.
   */
  public override suspend fun update(entity: KCloudWorkoutAlertRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudWorkoutAlertRoom.handle(_connection, entity)
  }

  public override suspend fun delete(entity: KCloudWorkoutAlertRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudWorkoutAlertRoom.handle(_connection, entity)
    }
  }

  /**
   * Reads the whole table, flagged rows included, ordered by clId. Each step moves to the next row
   * until step returns false.
   */
  public override suspend fun queryAll(): List<KCloudWorkoutAlertRoom> {
    val _sql: String = "SELECT * FROM KCloudWorkoutAlert ORDER BY clId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudWorkoutAlertRoom> = mutableListOf()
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
   * Binds userClId before the first step, since the placeholder must be set before any row is
   * read. Returns an empty list when that user has no rows.
   */
  public override suspend fun queryAll(userClId: Long): List<KCloudWorkoutAlertRoom> {
    val _sql: String = "SELECT * FROM KCloudWorkoutAlert WHERE userClId = ? ORDER BY clId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudWorkoutAlertRoom> = mutableListOf()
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
   * Only the first matching row is read. Because the query has no ordering, duplicate clIds give
   * no fixed winner, and no match gives null.
   */
  public override suspend fun queryClId(clId: Long): KCloudWorkoutAlertRoom? {
    val _sql: String = "SELECT * FROM KCloudWorkoutAlert WHERE clId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, clId)
        if (_stmt.step()) __entityStatementConverter(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * KCloudWorkoutAlertRoomDbIdQuery receives the SQL text and the id and runs as the read-only
   * block.
   */
  public override suspend fun queryDbId(dbId: Long): KCloudWorkoutAlertRoom? {
    val _sql: String = "SELECT * FROM KCloudWorkoutAlert WHERE id = ?"
    return performSuspending(__db, true, false, KCloudWorkoutAlertRoomDbIdQuery(_sql, dbId))
  }

  public override suspend fun queryToken(token: String): KCloudWorkoutAlertRoom? {
    val _sql: String = "SELECT * FROM KCloudWorkoutAlert WHERE token = ?"
    return performSuspending(__db, true, false, KCloudWorkoutAlertRoomTokenQuery(_sql, token))
  }

  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudWorkoutAlert"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The aggregate always returns a single row, so the fallback of 0 only applies if stepping
        // yields nothing.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Physically deletes all rows, unlike setting the deleted flag, and returns Unit once the single
   * step has run.
   */
  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudWorkoutAlert"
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
   * A new entity is created and filled for each row. The indices are resolved by column name each
   * time, so column order in the table does not matter. The json column maps to jsonStr, and a
   * stored deleted value of 0 reads as false while 1 reads as true.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudWorkoutAlertRoom {
    val _entity = KCloudWorkoutAlertRoom()
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfClId: Int = getColumnIndexOrThrow(statement, "clId")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(statement, "token")
    val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(statement, "userClId")
    val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(statement, "updateTimeMs")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
    _entity.id = statement.getLong(_columnIndexOfId)
    _entity.clId = statement.getLong(_columnIndexOfClId)
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.userClId = statement.getLong(_columnIndexOfUserClId)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    _entity.deleted = statement.getLong(_columnIndexOfDeleted).toInt() != 0
    return _entity
  }

  /**
   * Only token is checked for null; every other field binds directly. For example, deleted = true
   * is written as 1L at position 7.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudWorkoutAlertRoom) {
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
    statement.bindLong(7, if (entity.deleted) 1L else 0L)
  }

  public companion object {
    /**
     * Returns an empty list because every field maps to a long or a text column without a type
     * converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
