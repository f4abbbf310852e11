/*
 * Stores and reads plan rows in the KCloudPlan table through Room's connection API. Insert, update
 * and delete go through adapter objects, and the insert and update adapters are filled by the
 * shared __bindEntity, which fixes the column positions for both statements. Some reads prepare
 * statements here and map rows with __entityStatementConverter, while others hand their SQL and
 * arguments to separate block classes that performSuspending runs on the connection. Plans carry a
 * deleted flag: the queryActive methods keep only rows stored with 0, and the other queries' SQL
 * has no such filter.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudPlanRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudPlanRoomDao on the KCloudPlan table, as its compiler generates it.
 */
internal class KCloudPlanRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudPlanRoomDao() {
  /**
   * Every performSuspending call in this DAO uses this database.
   */
  private val __db: RoomDatabase = __db

  /**
   * nullif stores an unsaved id of 0 as NULL, and OR ABORT throws on a constraint conflict. In
   * this table userClId is the third column and token is the fourth.
   */
  private val __insertAdapterOfKCloudPlanRoom: EntityInsertAdapter<KCloudPlanRoom> = object : EntityInsertAdapter<KCloudPlanRoom>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudPlan` (`id`,`clId`,`userClId`,`token`,`updateTimeMs`,`json`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    // Delegates to __bindEntity, whose positions 1 to 7 match the column list above.
    protected override fun bind(statement: SQLiteStatement, entity: KCloudPlanRoom) {
      __bindEntity(statement, entity)
    }
  }

  /**
   * Deletes by id alone.
   */
  private val __deleteAdapterOfKCloudPlanRoom: EntityDeleteOrUpdateAdapter<KCloudPlanRoom> = object : EntityDeleteOrUpdateAdapter<KCloudPlanRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudPlan` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudPlanRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Positions 1 to 7 come from __bindEntity in the insert's column order, and position 8 is the
   * WHERE id.
   */
  private val __updateAdapterOfKCloudPlanRoom: EntityDeleteOrUpdateAdapter<KCloudPlanRoom> = object : EntityDeleteOrUpdateAdapter<KCloudPlanRoom>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudPlan` SET `id` = ?,`clId` = ?,`userClId` = ?,`token` = ?,`updateTimeMs` = ?,`json` = ?,`deleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudPlanRoom) {
      __bindEntity(statement, entity)
      // Must follow __bindEntity's seven positions, so an entity with id 3 rewrites only the row
      // whose id is 3.
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * Returns the row id that insertAndReturnId reports for the new row.
   */
  public override suspend fun insert(entity: KCloudPlanRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudPlanRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns the changed-row count, which is 0 when the id matches no row.
   */
  public override suspend fun update(entity: KCloudPlanRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudPlanRoom.handle(_connection, entity)
  }

  /**
   * The row count is dropped.
   */
  public override suspend fun delete(entity: KCloudPlanRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudPlanRoom.handle(_connection, entity)
    }
  }

  /**
   * Returns every plan, whether or not it is flagged as deleted.
   */
  public override suspend fun queryAll(): List<KCloudPlanRoom> {
    val _sql: String = "SELECT * FROM KCloudPlan"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudPlanRoom> = mutableListOf()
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
   * The SQL and owner id are passed to KCloudPlanRoomDaoQueryAll. Unlike queryActive, this SQL has
   * no deleted filter.
   */
  public override suspend fun queryAll(userClId: Long): List<KCloudPlanRoom> {
    val _sql: String = "SELECT * FROM KCloudPlan WHERE userClId = ?"
    return performSuspending(__db, true, false, KCloudPlanRoomDaoQueryAll(_sql, userClId))
  }

  /**
   * Only rows whose deleted column is 0 are returned, and __bindEntity writes 1 for deleted plans,
   * so those are left out.
   */
  public override suspend fun queryActive(): List<KCloudPlanRoom> {
    val _sql: String = "SELECT * FROM KCloudPlan WHERE deleted = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudPlanRoom> = mutableListOf()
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
   * Both conditions must hold: userClId fills the only placeholder, and that owner's deleted plans
   * are excluded.
   */
  public override suspend fun queryActive(userClId: Long): List<KCloudPlanRoom> {
    val _sql: String = "SELECT * FROM KCloudPlan WHERE userClId = ? AND deleted = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudPlanRoom> = mutableListOf()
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
   * The clId, id and token lookups each pass their SQL and one argument to a separate block class.
   */
  public override suspend fun queryClId(clId: Long): KCloudPlanRoom? {
    val _sql: String = "SELECT * FROM KCloudPlan WHERE clId = ?"
    return performSuspending(__db, true, false, KCloudPlanRoomDaoQueryClId(_sql, clId))
  }

  public override suspend fun queryDbId(dbId: Long): KCloudPlanRoom? {
    val _sql: String = "SELECT * FROM KCloudPlan WHERE id = ?"
    return performSuspending(__db, true, false, KCloudPlanRoomDaoQueryDbId(_sql, dbId))
  }

  public override suspend fun queryToken(token: String): KCloudPlanRoom? {
    val _sql: String = "SELECT * FROM KCloudPlan WHERE token = ?"
    return performSuspending(__db, true, false, KCloudPlanRoomDaoQueryToken(_sql, token))
  }

  /**
   * The count includes plans flagged as deleted, because the SQL has no filter.
   */
  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudPlan"
    return performSuspending(__db, true, false, KCloudPlanRoomDaoQueryCount(_sql))
  }

  /**
   * A single step removes every plan row, flagged or not.
   */
  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudPlan"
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
   * Called for each row, so the seven name lookups repeat per row, and a missing column throws.
   * The json column fills jsonStr.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudPlanRoom {
    val _entity = KCloudPlanRoom()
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
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    // Nonzero reads as true after truncation to Int. For example, 1 gives true, while 4294967296
    // truncates to 0 and gives false.
    _entity.deleted = statement.getLong(_columnIndexOfDeleted).toInt() != 0
    return _entity
  }

  /**
   * The positions are id, clId, userClId, token, updateTimeMs, json and deleted, and both insert
   * and update rely on this order.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudPlanRoom) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.clId)
    statement.bindLong(3, entity.userClId)
    val _tmpToken: String? = entity.token
    if (_tmpToken == null) {
      // A null token is stored as SQL NULL at position 4.
      statement.bindNull(4)
    } else {
      statement.bindText(4, _tmpToken)
    }
    statement.bindLong(5, entity.updateTimeMs)
    statement.bindText(6, entity.jsonStr)
    // Written as 1 or 0, which is what the deleted = 0 test in queryActive expects.
    statement.bindLong(7, if (entity.deleted) 1L else 0L)
  }

  public companion object {
    /**
     * Returns an empty list, so this DAO requires no converter classes.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
