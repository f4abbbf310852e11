/*
 * Maps KCloudWorkoutProfileRoom objects to rows of the KCloudWorkoutProfile table and back. Every
 * operation borrows a connection from __db through performSuspending, which wraps the writes in a
 * transaction and runs the reads read-only. Insert and update share __bindEntity for the seven
 * column values, and the update adds the row id at placeholder 8. Every row that a query returns
 * passes through __entityStatementConverter. Only queryDbId and queryToken pass their SQL to
 * separate query objects; the other reads prepare, step and close their statements inline.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutProfileRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudWorkoutProfileRoomDao on the KCloudWorkoutProfile table, as its compiler generates it.
 */
internal class KCloudWorkoutProfileRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudWorkoutProfileRoomDao() {
  /**
   * Held for the DAO's lifetime and passed to every performSuspending call.
   */
  private val __db: RoomDatabase = __db

  /**
   * The value list starts with nullif(?, 0): an entity with id 0 is inserted with a NULL id, which
   * lets SQLite assign one if id is an integer primary key. OR ABORT turns a uniqueness clash into
   * an exception.
   */
  private val __insertAdapterOfKCloudWorkoutProfileRoom: EntityInsertAdapter<KCloudWorkoutProfileRoom> = object : EntityInsertAdapter<KCloudWorkoutProfileRoom>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudWorkoutProfile` (`id`,`clId`,`token`,`userClId`,`updateTimeMs`,`json`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudWorkoutProfileRoom) {
      __bindEntity(statement, entity)
    }
  }

  /**
   * Matches only on the primary key id.
   */
  private val __deleteAdapterOfKCloudWorkoutProfileRoom: EntityDeleteOrUpdateAdapter<KCloudWorkoutProfileRoom> = object : EntityDeleteOrUpdateAdapter<KCloudWorkoutProfileRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudWorkoutProfile` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudWorkoutProfileRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * All columns are set from the entity, including id, and the row to change is chosen by the same
   * id bound at placeholder 8.
   */
  private val __updateAdapterOfKCloudWorkoutProfileRoom: EntityDeleteOrUpdateAdapter<KCloudWorkoutProfileRoom> = object : EntityDeleteOrUpdateAdapter<KCloudWorkoutProfileRoom>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudWorkoutProfile` SET `id` = ?,`clId` = ?,`token` = ?,`userClId` = ?,`updateTimeMs` = ?,`json` = ?,`deleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudWorkoutProfileRoom) {
      __bindEntity(statement, entity)
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * Runs in a write transaction and returns the inserted rowid, for example the value SQLite
   * picked when the entity's id was 0.
   */
  public override suspend fun insert(entity: KCloudWorkoutProfileRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudWorkoutProfileRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * The count is 1 when a row with the entity's id was found and 0 otherwise.
   */
  public override suspend fun update(entity: KCloudWorkoutProfileRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudWorkoutProfileRoom.handle(_connection, entity)
  }

  /**
   * Returns nothing, so a missing row cannot be told apart from a deleted one.
   */
  public override suspend fun delete(entity: KCloudWorkoutProfileRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudWorkoutProfileRoom.handle(_connection, entity)
    }
  }

  /**
   * Returns all rows, whatever their deleted flag, sorted by clId ascending. An empty table yields
   * an empty list.
   */
  public override suspend fun queryAll(): List<KCloudWorkoutProfileRoom> {
    val _sql: String = "SELECT * FROM KCloudWorkoutProfile ORDER BY clId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudWorkoutProfileRoom> = mutableListOf()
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
   * Filters by the bound userClId. The statement is closed in finally even if converting a row
   * throws.
   */
  public override suspend fun queryAll(userClId: Long): List<KCloudWorkoutProfileRoom> {
    val _sql: String = "SELECT * FROM KCloudWorkoutProfile WHERE userClId = ? ORDER BY clId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudWorkoutProfileRoom> = mutableListOf()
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
   * The single step reads at most one row. If several rows share the clId, which one is returned
   * is not fixed, and no match returns null.
   */
  public override suspend fun queryClId(clId: Long): KCloudWorkoutProfileRoom? {
    val _sql: String = "SELECT * FROM KCloudWorkoutProfile WHERE clId = ?"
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
   * KCloudWorkoutProfileRoomDaoImplQueryDbIdLambda receives the SQL and the dbId, and
   * performSuspending runs it on a read-only connection.
   */
  public override suspend fun queryDbId(dbId: Long): KCloudWorkoutProfileRoom? {
    val _sql: String = "SELECT * FROM KCloudWorkoutProfile WHERE id = ?"
    return performSuspending(__db, true, false, KCloudWorkoutProfileRoomDaoImplQueryDbIdLambda(_sql, dbId))
  }

  public override suspend fun queryToken(token: String): KCloudWorkoutProfileRoom? {
    val _sql: String = "SELECT * FROM KCloudWorkoutProfile WHERE token = ?"
    return performSuspending(__db, true, false, KCloudWorkoutProfileRoomDaoImplQueryTokenLambda(_sql, token))
  }

  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudWorkoutProfile"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) yields exactly one row. The Long result is narrowed with toInt, which keeps
        // only its low 32 bits.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Wipes the table in one statement, including rows never flagged as deleted.
   */
  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudWorkoutProfile"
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
   * Indices are looked up per call by name, and a missing column throws. Nullable token is read as
   * null when the column is NULL. The deleted column is compared with 0, so 1 becomes true and 0
   * becomes false.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudWorkoutProfileRoom {
    val _entity = KCloudWorkoutProfileRoom()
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
   * The binding order, positions 1 to 7, must match the column list in both the insert and update
   * statements. A null token is bound as SQL NULL instead of text.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudWorkoutProfileRoom) {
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
     * Empty because no field needs a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
