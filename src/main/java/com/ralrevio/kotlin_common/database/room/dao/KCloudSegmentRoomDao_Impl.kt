/*
 * Maps KCloudSegmentRoom objects to rows of the KCloudSegment table and back, with suspend insert,
 * update, delete, lookup, count and wipe operations. Writes go through three adapter objects, and
 * the insert and update adapters share __bindEntity for the seven column values. Reads prepare
 * SQL, step through rows and turn each row into an entity with __entityStatementConverter. Every
 * method runs its work through performSuspending on __db: writes as not read-only inside a
 * transaction, reads as read-only outside one. Bind positions in __bindEntity must follow the
 * column order written in the insert and update SQL.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudSegmentRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudSegmentRoomDao on the KCloudSegment table, as its compiler generates it.
 */
internal class KCloudSegmentRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudSegmentRoomDao() {
  /**
   * Database whose connections every method here borrows through performSuspending.
   */
  private val __db: RoomDatabase = __db

  /**
   * nullif(?, 0) turns a bound id of 0 into NULL, while any other id is written as given. OR ABORT
   * makes a constraint conflict fail the statement with an exception rather than replace a row.
   */
  private val __insertAdapterOfKCloudSegmentRoom: EntityInsertAdapter<KCloudSegmentRoom> = object : EntityInsertAdapter<KCloudSegmentRoom>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudSegment` (`id`,`clId`,`userClId`,`token`,`updateTimeMs`,`json`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudSegmentRoom) {
      __bindEntity(statement, entity)
    }
  }

  /**
   * Rows are matched by id alone, so the other fields of the passed entity play no part.
   */
  private val __deleteAdapterOfKCloudSegmentRoom: EntityDeleteOrUpdateAdapter<KCloudSegmentRoom> = object : EntityDeleteOrUpdateAdapter<KCloudSegmentRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudSegment` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudSegmentRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * Positions 1 to 7 rewrite every column, id included, from the entity, and position 8 picks the
   * row. An entity with id 5 rewrites only the row whose id is 5.
   */
  private val __updateAdapterOfKCloudSegmentRoom: EntityDeleteOrUpdateAdapter<KCloudSegmentRoom> = object : EntityDeleteOrUpdateAdapter<KCloudSegmentRoom>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudSegment` SET `id` = ?,`clId` = ?,`userClId` = ?,`token` = ?,`updateTimeMs` = ?,`json` = ?,`deleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudSegmentRoom) {
      __bindEntity(statement, entity)
      // This must follow __bindEntity, which fills positions 1 to 7, so that the WHERE id lands in
      // slot 8.
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * Returns the rowid that the adapter reports for the new row.
   */
  public override suspend fun insert(entity: KCloudSegmentRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudSegmentRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns how many rows changed, which is 0 when no row has entity.id.
   */
  public override suspend fun update(entity: KCloudSegmentRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudSegmentRoom.handle(_connection, entity)
  }

  /**
   * The row count from handle is dropped, so deleting a row that is not there raises no error.
   */
  public override suspend fun delete(entity: KCloudSegmentRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudSegmentRoom.handle(_connection, entity)
    }
  }

  public override suspend fun queryAll(): List<KCloudSegmentRoom> {
    // Rows come sorted by clId ascending, and an empty table gives an empty list.
    val _sql: String = "SELECT * FROM KCloudSegment ORDER BY clId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement even when reading a row throws.
      try {
        val _result: MutableList<KCloudSegmentRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryAll(userClId: Long): List<KCloudSegmentRoom> {
    // This works like queryAll() but is limited to one userClId. Rows flagged as deleted are still
    // included because the SQL does not filter on deleted.
    val _sql: String = "SELECT * FROM KCloudSegment WHERE userClId = ? ORDER BY clId ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudSegmentRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryClId(clId: Long): KCloudSegmentRoom? {
    // If several rows share the clId, only the first row stepped is returned. No match gives null.
    val _sql: String = "SELECT * FROM KCloudSegment WHERE clId = ?"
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

  public override suspend fun queryDbId(dbId: Long): KCloudSegmentRoom? {
    // This looks rows up by their local id rather than by clId, and the object passed as the block
    // does the statement work.
    val _sql: String = "SELECT * FROM KCloudSegment WHERE id = ?"
    return performSuspending(__db, true, false, KCloudSegmentRoomDaoQueryDbId(_sql, dbId))
  }

  public override suspend fun queryToken(token: String): KCloudSegmentRoom? {
    // In SQL a NULL token never equals the bound value, so rows without a token are never found
    // here.
    val _sql: String = "SELECT * FROM KCloudSegment WHERE token = ?"
    return performSuspending(__db, true, false, KCloudSegmentRoomDaoQueryToken(_sql, token))
  }

  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudSegment"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) always yields one row, so the 0 branch is only a fallback. toInt keeps just the
        // low 32 bits of a count above Int.MAX_VALUE.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryCount(userClId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudSegment WHERE userClId = ?"
    return performSuspending(__db, true, false, KCloudSegmentRoomDaoQueryCount(_sql, userClId))
  }

  public override suspend fun queryCount(userClId: Long, includingDeleted: Boolean): Int {
    // When includingDeleted is true, the parenthesis holds for every row. When it is false, only
    // rows with deleted = 0 count. For example, a user with 3 rows, one of them deleted, gives 3
    // or 2.
    val _sql: String = "SELECT COUNT(*) FROM KCloudSegment WHERE userClId = ? AND (? OR deleted = 0)"
    return performSuspending(__db, true, false, KCloudSegmentRoomDaoQueryCountIncludingDeleted(_sql, userClId, includingDeleted))
  }

  public override suspend fun hardDeleteAll(): Unit {
    // This removes every row whatever its deleted flag. step runs the statement once, and its
    // result is not checked.
    val _sql: String = "DELETE FROM KCloudSegment"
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
   * This is called once per stepped row and looks up each column index by name every time.
   * getColumnIndexOrThrow throws if the result lacks any of the seven columns.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudSegmentRoom {
    val _entity = KCloudSegmentRoom()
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
    // token is the only column read as nullable. A NULL in any other column would still be read
    // through getLong or getText.
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    // The json column fills the jsonStr property.
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    // Any nonzero stored value reads as true, which matches the 1 or 0 that __bindEntity writes.
    _entity.deleted = statement.getLong(_columnIndexOfDeleted).toInt() != 0
    return _entity
  }

  /**
   * This fills positions 1 to 7 in the column order shared by the insert and update SQL: id, clId,
   * userClId, token, updateTimeMs, json, deleted. Reordering either side would shift values into
   * the wrong columns.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudSegmentRoom) {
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
    // The Boolean is stored as the integer 1 or 0.
    statement.bindLong(7, if (entity.deleted) 1L else 0L)
  }

  public companion object {
    /**
     * The list is empty because every column binds directly as a long or as text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
