/*
 * Reads and writes KCloudWorkoutRoom entities in the KCloudWorkout table through connections that
 * performSuspending takes from __db. Writes run in a transaction and reads run read-only. Besides
 * the id, clId, token and user lookups, this DAO offers queryActive, which reads only rows whose
 * deleted column is 0. Several reads (queryAll by user, queryClId, queryDbId, queryToken and
 * queryCount) pass their SQL to separate query objects instead of inline blocks. The remaining
 * reads use __entityStatementConverter, and the writes bind with __bindEntity.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudWorkoutRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudWorkoutRoomDao on the KCloudWorkout table, as its compiler generates it.
 */
internal class KCloudWorkoutRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudWorkoutRoomDao() {
  /**
   * Every query and write in this DAO runs against this database.
   */
  private val __db: RoomDatabase = __db

  /**
   * nullif(?, 0) means an id of 0 is inserted as NULL, so SQLite can generate the key when id is
   * an integer primary key column. A nonzero id is kept, and OR ABORT throws if it clashes.
   */
  private val __insertAdapterOfKCloudWorkoutRoom: EntityInsertAdapter<KCloudWorkoutRoom> = object : EntityInsertAdapter<KCloudWorkoutRoom>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudWorkout` (`id`,`clId`,`token`,`userClId`,`updateTimeMs`,`json`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudWorkoutRoom) {
      __bindEntity(statement, entity)
    }
  }

  /**
   * The delete statement binds only the id, so it needs nothing else from the entity.
   */
  private val __deleteAdapterOfKCloudWorkoutRoom: EntityDeleteOrUpdateAdapter<KCloudWorkoutRoom> = object : EntityDeleteOrUpdateAdapter<KCloudWorkoutRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudWorkout` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudWorkoutRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * The update writes every column, and it binds the id again at placeholder 8 to select the row,
   * since __bindEntity fills only positions 1 to 7.
   */
  private val __updateAdapterOfKCloudWorkoutRoom: EntityDeleteOrUpdateAdapter<KCloudWorkoutRoom> = object : EntityDeleteOrUpdateAdapter<KCloudWorkoutRoom>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudWorkout` SET `id` = ?,`clId` = ?,`token` = ?,`userClId` = ?,`updateTimeMs` = ?,`json` = ?,`deleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudWorkoutRoom) {
      __bindEntity(statement, entity)
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * Returns the rowid of the inserted row. With id 0 this is the key SQLite assigned.
   */
  public override suspend fun insert(entity: KCloudWorkoutRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudWorkoutRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns 1 if a row with that id was rewritten and 0 if none matched.
   */
  public override suspend fun update(entity: KCloudWorkoutRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudWorkoutRoom.handle(_connection, entity)
  }

  /**
   * The affected count is ignored, so an absent id is not reported.
   */
  public override suspend fun delete(entity: KCloudWorkoutRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudWorkoutRoom.handle(_connection, entity)
    }
  }

  /**
   * Returns all rows, including flagged ones, sorted by clId ascending.
   */
  public override suspend fun queryAll(): List<KCloudWorkoutRoom> {
    val _sql: String = "SELECT * FROM KCloudWorkout ORDER BY clId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudWorkoutRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryAll(userClId: Long): List<KCloudWorkoutRoom> {
    val _sql: String = "SELECT * FROM KCloudWorkout WHERE userClId = ? ORDER BY clId ASC"
    // KCloudWorkoutRoomDao_ImplQueryAllLambda receives the SQL and userClId and runs as the
    // read-only block.
    return performSuspending(__db, true, false, KCloudWorkoutRoomDao_ImplQueryAllLambda(_sql, userClId))
  }

  /**
   * The SQL keeps only rows whose deleted column is 0, in ascending clId order. An empty list
   * results when every row is flagged.
   */
  public override suspend fun queryActive(): List<KCloudWorkoutRoom> {
    val _sql: String = "SELECT * FROM KCloudWorkout WHERE deleted = 0 ORDER BY clId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudWorkoutRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }.filter { it.startTimeMs == 0L }
  }

  /**
   * Same as queryActive() but also restricted to one userClId, which is bound as the only
   * placeholder.
   */
  public override suspend fun queryActive(userClId: Long): List<KCloudWorkoutRoom> {
    val _sql: String = "SELECT * FROM KCloudWorkout WHERE userClId = ? AND deleted = 0 ORDER BY clId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudWorkoutRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }.filter { it.startTimeMs == 0L }
  }

  public override suspend fun queryClId(clId: Long): KCloudWorkoutRoom? {
    val _sql: String = "SELECT * FROM KCloudWorkout WHERE clId = ?"
    // The SQL and clId go to KCloudWorkoutRoomDao_ImplQueryClIdLambda, which runs on a read-only
    // connection.
    return performSuspending(__db, true, false, KCloudWorkoutRoomDao_ImplQueryClIdLambda(_sql, clId))
  }

  public override suspend fun queryDbId(dbId: Long): KCloudWorkoutRoom? {
    val _sql: String = "SELECT * FROM KCloudWorkout WHERE id = ?"
    return performSuspending(__db, true, false, KCloudWorkoutRoomDao_ImplQueryDbIdLambda(_sql, dbId))
  }

  public override suspend fun queryToken(token: String): KCloudWorkoutRoom? {
    val _sql: String = "SELECT * FROM KCloudWorkout WHERE token = ?"
    return performSuspending(__db, true, false, KCloudWorkoutRoomDao_ImplQueryTokenLambda(_sql, token))
  }

  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudWorkout"
    // KCloudWorkoutRoomDao_ImplQueryCountLambda receives only the SQL, because COUNT(*) has no
    // parameters.
    return performSuspending(__db, true, false, KCloudWorkoutRoomDao_ImplQueryCountLambda(_sql))
  }

  /**
   * Removes every row in one write transaction, whether or not its deleted flag is set.
   */
  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudWorkout"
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
   * Builds a new entity for the current row. Each column index is resolved by name, and a missing
   * column throws. A NULL token becomes null, json fills jsonStr, and a nonzero deleted value such
   * as 1 reads as true.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudWorkoutRoom {
    val _entity = KCloudWorkoutRoom()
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
   * Fills positions 1 to 7 in the column order of the insert and of the update's SET list. Token
   * is the only field that can bind NULL, and deleted becomes 1L or 0L.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudWorkoutRoom) {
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
     * No type converters are required, because every column is a plain long or text value.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
