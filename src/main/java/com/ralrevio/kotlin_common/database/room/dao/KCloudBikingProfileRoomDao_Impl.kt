/*
 * Stores and reads KCloudBikingProfileRoom entities in the KCloudBikingProfile table using
 * prepared SQLite statements. A write binds its entity through __bindEntity, whose six positions
 * match the column order of both the INSERT and the UPDATE. A read converts each row it steps to
 * with __entityStatementConverter. All public methods run through performSuspending on __db:
 * insert, update, delete and hardDeleteAll inside a transaction on a writable connection, the
 * queries without a transaction on a read-only one. Every statement prepared in this class is
 * closed in a finally block.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudBikingProfileRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudBikingProfileRoomDao on the KCloudBikingProfile table, as its compiler generates it.
 */
internal class KCloudBikingProfileRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudBikingProfileRoomDao() {
  /**
   * The only state the class holds; connections are taken from it per call inside
   * performSuspending.
   */
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfKCloudBikingProfileRoom: EntityInsertAdapter<KCloudBikingProfileRoom> = object : EntityInsertAdapter<KCloudBikingProfileRoom>() {
    // Because of nullif(?, 0), an entity with id 0 is inserted with a key SQLite picks, and any
    // other id is kept as it is. OR ABORT turns a key conflict into a thrown error rather than an
    // overwrite.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudBikingProfile` (`id`,`clId`,`token`,`userClId`,`updateTimeMs`,`json`) VALUES (nullif(?, 0),?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudBikingProfileRoom) {
      __bindEntity(statement, entity)
    }
  }

  private val __deleteAdapterOfKCloudBikingProfileRoom: EntityDeleteOrUpdateAdapter<KCloudBikingProfileRoom> = object : EntityDeleteOrUpdateAdapter<KCloudBikingProfileRoom>() {
    // Only entity.id is bound, so the rest of the entity has no effect on which row is deleted.
    protected override fun createQuery(): String = "DELETE FROM `KCloudBikingProfile` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudBikingProfileRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfKCloudBikingProfileRoom: EntityDeleteOrUpdateAdapter<KCloudBikingProfileRoom> = object : EntityDeleteOrUpdateAdapter<KCloudBikingProfileRoom>() {
    // All six columns are rewritten, id included. Position 7 is the WHERE id, so the SET values
    // take positions 1 to 6, the same as the insert.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudBikingProfile` SET `id` = ?,`clId` = ?,`token` = ?,`userClId` = ?,`updateTimeMs` = ?,`json` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudBikingProfileRoom) {
      __bindEntity(statement, entity)
      // Binds entity.id a second time, so the id set at position 1 always equals the id being
      // matched.
      statement.bindLong(7, entity.id)
    }
  }

  /**
   * Returns the id of the inserted row; for an entity given id 0, this is the key SQLite assigned.
   */
  public override suspend fun insert(entity: KCloudBikingProfileRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudBikingProfileRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns how many rows changed. A result of 0 means no stored row had entity.id, and the call
   * has no other effect.
   */
  public override suspend fun update(entity: KCloudBikingProfileRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudBikingProfileRoom.handle(_connection, entity)
  }

  /**
   * Gives no result, so the caller cannot tell a deleted row from an id that was never stored.
   */
  public override suspend fun delete(entity: KCloudBikingProfileRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudBikingProfileRoom.handle(_connection, entity)
    }
  }

  /**
   * Reads every row with no ORDER BY, so the order is not fixed; with no rows the result is an
   * empty list.
   */
  public override suspend fun queryAll(): List<KCloudBikingProfileRoom> {
    val _sql: String = "SELECT * FROM KCloudBikingProfile"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudBikingProfileRoom> = mutableListOf()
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
   * Only rows whose userClId equals the argument are returned; an unknown value gives an empty
   * list.
   */
  public override suspend fun queryAll(userClId: Long): List<KCloudBikingProfileRoom> {
    val _sql: String = "SELECT * FROM KCloudBikingProfile WHERE userClId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudBikingProfileRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryClId(clId: Long): KCloudBikingProfileRoom? {
    val _sql: String = "SELECT * FROM KCloudBikingProfile WHERE clId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, clId)
        // Converts just the first row found. With several rows on one clId the choice among them
        // is not fixed, and with none the result is null.
        if (_stmt.step()) __entityStatementConverter(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL and dbId go to KCloudBikingProfileRoomDaoImplQueryDbIdLambda, which runs on a
   * read-only connection.
   */
  public override suspend fun queryDbId(dbId: Long): KCloudBikingProfileRoom? {
    val _sql: String = "SELECT * FROM KCloudBikingProfile WHERE id = ?"
    return performSuspending(__db, true, false, KCloudBikingProfileRoomDaoImplQueryDbIdLambda(_sql, dbId))
  }

  /**
   * Same shape as queryDbId, with the token given to
   * KCloudBikingProfileRoomDaoImplQueryTokenLambda.
   */
  public override suspend fun queryToken(token: String): KCloudBikingProfileRoom? {
    val _sql: String = "SELECT * FROM KCloudBikingProfile WHERE token = ?"
    return performSuspending(__db, true, false, KCloudBikingProfileRoomDaoImplQueryTokenLambda(_sql, token))
  }

  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudBikingProfile"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) yields exactly one row, so 0 is only a fallback; the count is narrowed from
        // Long to Int.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Empties the table in one statement inside a transaction; a single step runs it because DELETE
   * yields no rows.
   */
  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudBikingProfile"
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
   * Expects the statement to be already on a row, as the loops and if checks above ensure.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudBikingProfileRoom {
    val _entity = KCloudBikingProfileRoom()
    // Looking columns up by name on every call keeps this independent of SELECT * ordering, and a
    // missing column throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfClId: Int = getColumnIndexOrThrow(statement, "clId")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(statement, "token")
    val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(statement, "userClId")
    val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(statement, "updateTimeMs")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    _entity.id = statement.getLong(_columnIndexOfId)
    _entity.clId = statement.getLong(_columnIndexOfClId)
    // A NULL token becomes null; every other column is read without a null check.
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.userClId = statement.getLong(_columnIndexOfUserClId)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    // Text from the json column goes into jsonStr.
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    return _entity
  }

  /**
   * Fills positions 1 to 6 in the column order of the INSERT and the UPDATE SET. The update adds
   * id at 7, so changing the order here means changing both statements as well.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudBikingProfileRoom) {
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
  }

  public companion object {
    /**
     * Empty because no column here needs a type converter: each one is a Long or a String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
