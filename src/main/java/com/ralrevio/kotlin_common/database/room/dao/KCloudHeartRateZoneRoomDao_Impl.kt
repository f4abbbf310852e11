/*
 * Stores and reads heart rate zone rows in the KCloudHeartRateZone table through Room's connection
 * API. Insert, update and delete go through three adapter objects, and insert and update share one
 * binder, __bindEntity, so both agree on column positions. The SELECT statements prepared here
 * turn each row into an entity with __entityStatementConverter. Every public call runs inside
 * performSuspending: writes as not read-only inside a transaction, reads as read-only without one.
 * The statements prepared here are closed in a finally block, so a throw while mapping rows still
 * closes them.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudHeartRateZoneRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudHeartRateZoneRoomDao on the KCloudHeartRateZone table, as its compiler generates it.
 */
internal class KCloudHeartRateZoneRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudHeartRateZoneRoomDao() {
  /**
   * Every performSuspending call in this DAO gets its connection from this database.
   */
  private val __db: RoomDatabase = __db

  /**
   * nullif turns an id of 0 into NULL, so an entity that was never saved is not stored with 0 as
   * its key. OR ABORT makes a constraint conflict fail the statement with an exception instead of
   * replacing the row.
   */
  private val __insertAdapterOfKCloudHeartRateZoneRoom: EntityInsertAdapter<KCloudHeartRateZoneRoom> = object : EntityInsertAdapter<KCloudHeartRateZoneRoom>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudHeartRateZone` (`id`,`clId`,`token`,`updateTimeMs`,`userClId`,`json`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    // Placeholders 1 to 7 follow the column list above, which is the same order __bindEntity uses.
    protected override fun bind(statement: SQLiteStatement, entity: KCloudHeartRateZoneRoom) {
      __bindEntity(statement, entity)
    }
  }

  /**
   * Matches on the id alone; the entity's other fields play no part in a delete.
   */
  private val __deleteAdapterOfKCloudHeartRateZoneRoom: EntityDeleteOrUpdateAdapter<KCloudHeartRateZoneRoom> = object : EntityDeleteOrUpdateAdapter<KCloudHeartRateZoneRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudHeartRateZone` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudHeartRateZoneRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * The SET list repeats the insert's column order so that __bindEntity can fill placeholders 1 to
   * 7, and placeholder 8 is the WHERE id.
   */
  private val __updateAdapterOfKCloudHeartRateZoneRoom: EntityDeleteOrUpdateAdapter<KCloudHeartRateZoneRoom> = object : EntityDeleteOrUpdateAdapter<KCloudHeartRateZoneRoom>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudHeartRateZone` SET `id` = ?,`clId` = ?,`token` = ?,`updateTimeMs` = ?,`userClId` = ?,`json` = ?,`deleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudHeartRateZoneRoom) {
      __bindEntity(statement, entity)
      // This has to follow the shared seven bindings, because position 8 belongs to the WHERE
      // clause. An entity with id 5 rewrites only the row whose id is 5.
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * Returns the row id that insertAndReturnId reports for the new row.
   */
  public override suspend fun insert(entity: KCloudHeartRateZoneRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudHeartRateZoneRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns the number of rows changed, so 0 means that no row had the entity's id.
   */
  public override suspend fun update(entity: KCloudHeartRateZoneRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudHeartRateZoneRoom.handle(_connection, entity)
  }

  /**
   * The row count from handle is dropped, so deleting a row that does not exist goes unreported.
   */
  public override suspend fun delete(entity: KCloudHeartRateZoneRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudHeartRateZoneRoom.handle(_connection, entity)
    }
  }

  /**
   * Returns every row, including those whose deleted flag is set. An empty table yields an empty
   * list.
   */
  public override suspend fun queryAll(): List<KCloudHeartRateZoneRoom> {
    val _sql: String = "SELECT * FROM KCloudHeartRateZone"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudHeartRateZoneRoom> = mutableListOf()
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
   * Filters on userClId only, so rows flagged as deleted are still returned.
   */
  public override suspend fun queryAll(userClId: Long): List<KCloudHeartRateZoneRoom> {
    val _sql: String = "SELECT * FROM KCloudHeartRateZone WHERE userClId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudHeartRateZoneRoom> = mutableListOf()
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
   * Maps at most one row. If several rows share a clId, only the first row SQLite returns is used,
   * and null means that none matched.
   */
  public override suspend fun queryClId(clId: Long): KCloudHeartRateZoneRoom? {
    val _sql: String = "SELECT * FROM KCloudHeartRateZone WHERE clId = ?"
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
   * The SQL and the id are passed to QueryDbIdBlock, which performSuspending runs on a read-only
   * connection.
   */
  public override suspend fun queryDbId(dbId: Long): KCloudHeartRateZoneRoom? {
    val _sql: String = "SELECT * FROM KCloudHeartRateZone WHERE id = ?"
    return performSuspending(__db, true, false, QueryDbIdBlock(_sql, dbId))
  }

  public override suspend fun queryToken(token: String): KCloudHeartRateZoneRoom? {
    val _sql: String = "SELECT * FROM KCloudHeartRateZone WHERE token = ?"
    return performSuspending(__db, true, false, QueryTokenBlock(_sql, token))
  }

  /**
   * COUNT(*) yields one row even for an empty table, so the 0 branch is only a fallback. toInt()
   * keeps only the low 32 bits of the count.
   */
  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudHeartRateZone"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A single step runs the DELETE. It removes every row whatever its deleted flag, and nothing is
   * returned.
   */
  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudHeartRateZone"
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
   * Runs once for each row, so the seven lookups by column name repeat for every row, and a
   * missing column throws before the entity is filled. The json column fills jsonStr.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudHeartRateZoneRoom {
    val _entity = KCloudHeartRateZoneRoom()
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfClId: Int = getColumnIndexOrThrow(statement, "clId")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(statement, "token")
    val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(statement, "updateTimeMs")
    val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(statement, "userClId")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
    _entity.id = statement.getLong(_columnIndexOfId)
    _entity.clId = statement.getLong(_columnIndexOfClId)
    // A NULL token stays null. The other columns are read without any NULL check.
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    _entity.userClId = statement.getLong(_columnIndexOfUserClId)
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    // Any nonzero value counts as true, but only after truncation to Int. For example, 2 gives
    // true, while 4294967296 truncates to 0 and gives false.
    _entity.deleted = statement.getLong(_columnIndexOfDeleted).toInt() != 0
    return _entity
  }

  /**
   * Shared by the insert and update adapters, so changing a position here changes both statements.
   * The positions are id, clId, token, updateTimeMs, userClId, json and deleted.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudHeartRateZoneRoom) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.clId)
    val _tmpToken: String? = entity.token
    if (_tmpToken == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpToken)
    }
    statement.bindLong(4, entity.updateTimeMs)
    statement.bindLong(5, entity.userClId)
    statement.bindText(6, entity.jsonStr)
    // The flag is stored as 1 or 0, and __entityStatementConverter reads it back with a test for
    // != 0.
    statement.bindLong(7, if (entity.deleted) 1L else 0L)
  }

  public companion object {
    /**
     * Returns an empty list, so this DAO declares no converter classes as required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
