/*
 * Reads and writes KCloudConnectedAppRoom rows in the KCloudConnectedApp table, which has seven
 * columns: iconImageDataString follows json. __bindEntity fills positions 1 to 7 for both insert
 * and update, and __entityStatementConverter builds an entity from one stepped row. Each public
 * method goes through performSuspending on __db: the writes inside a transaction on a writable
 * connection, the reads outside one on a read-only connection. Unlike the other cloud tables, this
 * one has no lookup by userClId, and queryDbId runs its statement inline. Every statement prepared
 * here is closed in finally.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudConnectedAppRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudConnectedAppRoomDao on the KCloudConnectedApp table, as its compiler generates it.
 */
internal class KCloudConnectedAppRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudConnectedAppRoomDao() {
  /**
   * The database used for every call; no connection or statement outlives a single method.
   */
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfKCloudConnectedAppRoom: EntityInsertAdapter<KCloudConnectedAppRoom> = object : EntityInsertAdapter<KCloudConnectedAppRoom>() {
    // nullif turns an id of 0 into NULL, so SQLite assigns the key, while a non-zero id such as 7
    // is stored as given. OR ABORT makes a key conflict throw.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudConnectedApp` (`id`,`clId`,`token`,`userClId`,`updateTimeMs`,`json`,`iconImageDataString`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudConnectedAppRoom) {
      __bindEntity(statement, entity)
    }
  }

  private val __deleteAdapterOfKCloudConnectedAppRoom: EntityDeleteOrUpdateAdapter<KCloudConnectedAppRoom> = object : EntityDeleteOrUpdateAdapter<KCloudConnectedAppRoom>() {
    // The row is chosen by id only; the other fields of the entity are ignored.
    protected override fun createQuery(): String = "DELETE FROM `KCloudConnectedApp` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudConnectedAppRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfKCloudConnectedAppRoom: EntityDeleteOrUpdateAdapter<KCloudConnectedAppRoom> = object : EntityDeleteOrUpdateAdapter<KCloudConnectedAppRoom>() {
    // Seven SET values take positions 1 to 7, so the WHERE id is at position 8 here rather than 7.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudConnectedApp` SET `id` = ?,`clId` = ?,`token` = ?,`userClId` = ?,`updateTimeMs` = ?,`json` = ?,`iconImageDataString` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudConnectedAppRoom) {
      __bindEntity(statement, entity)
      // Binds the same id as position 1, so an update never changes a row's key.
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * Returns the inserted row's id; a failed insert throws and commits nothing.
   */
  public override suspend fun insert(entity: KCloudConnectedAppRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudConnectedAppRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns the number of rows changed, which is 0 when no row carries entity.id.
   */
  public override suspend fun update(entity: KCloudConnectedAppRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudConnectedAppRoom.handle(_connection, entity)
  }

  /**
   * The row count is discarded, so deleting a missing id ends quietly.
   */
  public override suspend fun delete(entity: KCloudConnectedAppRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudConnectedAppRoom.handle(_connection, entity)
    }
  }

  /**
   * Gives back all rows in no set order, or an empty list when the table is empty.
   */
  public override suspend fun queryAll(): List<KCloudConnectedAppRoom> {
    val _sql: String = "SELECT * FROM KCloudConnectedApp"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudConnectedAppRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryClId(clId: Long): KCloudConnectedAppRoom? {
    val _sql: String = "SELECT * FROM KCloudConnectedApp WHERE clId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, clId)
        // Only the first matching row is read; duplicates of a clId give an unfixed pick, and no
        // match gives null.
        if (_stmt.step()) __entityStatementConverter(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs the id lookup itself rather than through a separate lambda class: it binds dbId, reads at
   * most one row, and returns null when nothing matches.
   */
  public override suspend fun queryDbId(dbId: Long): KCloudConnectedAppRoom? {
    val _sql: String = "SELECT * FROM KCloudConnectedApp WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, dbId)
        if (_stmt.step()) __entityStatementConverter(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryToken(token: String): KCloudConnectedAppRoom? {
    val _sql: String = "SELECT * FROM KCloudConnectedApp WHERE token = ?"
    // The SQL and token go to KCloudConnectedAppRoomQueryToken, which runs on a read-only
    // connection.
    return performSuspending(__db, true, false, KCloudConnectedAppRoomQueryToken(_sql, token))
  }

  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudConnectedApp"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) always produces one row, so 0 is a fallback, and the Long count is narrowed to
        // Int.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudConnectedApp"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step runs the DELETE, which returns no rows.
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the current row, so the caller must already have had step() return true.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudConnectedAppRoom {
    val _entity = KCloudConnectedAppRoom()
    // Finding indices by name for each row keeps the mapping right whatever the column order of
    // SELECT *; an absent column throws.
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfClId: Int = getColumnIndexOrThrow(statement, "clId")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(statement, "token")
    val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(statement, "userClId")
    val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(statement, "updateTimeMs")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    val _columnIndexOfIconImageDataString: Int = getColumnIndexOrThrow(statement, "iconImageDataString")
    _entity.id = statement.getLong(_columnIndexOfId)
    _entity.clId = statement.getLong(_columnIndexOfClId)
    // token is checked for NULL; json and iconImageDataString are read as text without that check.
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.userClId = statement.getLong(_columnIndexOfUserClId)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    _entity.iconImageDataString = statement.getText(_columnIndexOfIconImageDataString)
    return _entity
  }

  /**
   * Positions 1 to 7 follow the column list shared by the INSERT and the UPDATE SET. Any
   * reordering must be made in all three places.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudConnectedAppRoom) {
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
    // iconImageDataString is seventh, which pushes the update's WHERE id to position 8.
    statement.bindText(7, entity.iconImageDataString)
  }

  public companion object {
    /**
     * Returns no converters, since each column is a Long or a String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
