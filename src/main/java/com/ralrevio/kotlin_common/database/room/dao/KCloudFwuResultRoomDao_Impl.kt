/*
 * Stores and reads KCloudFwuResultRoom entities in the KCloudFwuResult table, by database id,
 * clId, token or userClId. Insert and update bind the same six columns through __bindEntity, and
 * delete binds the id alone. List and clId reads map rows with __entityStatementConverter. The id
 * and token lookups go through QueryDbIdLambda and QueryTokenLambda instead, which repeat that
 * mapping inline. Every call runs in performSuspending on the database given to the constructor:
 * writes in a transaction, reads read-only without one.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudFwuResultRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudFwuResultRoomDao on the KCloudFwuResult table, as its compiler generates it.
 */
internal class KCloudFwuResultRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudFwuResultRoomDao() {
  /**
   * The database that supplies a connection to every performSuspending block in this class.
   */
  private val __db: RoomDatabase = __db

  /**
   * nullif(?, 0) sends an id of 0 as NULL so that SQLite chooses the key when id is the integer
   * primary key. Id 0 therefore gets a fresh key, while id 12 is stored as 12. OR ABORT makes a
   * constraint conflict throw rather than replace the row.
   */
  private val __insertAdapterOfKCloudFwuResultRoom: EntityInsertAdapter<KCloudFwuResultRoom> = object : EntityInsertAdapter<KCloudFwuResultRoom>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudFwuResult` (`id`,`clId`,`token`,`userClId`,`updateTimeMs`,`json`) VALUES (nullif(?, 0),?,?,?,?,?)"

    // The column list above sets the order that __bindEntity's positions 1 to 6 must follow.
    protected override fun bind(statement: SQLiteStatement, entity: KCloudFwuResultRoom) {
      __bindEntity(statement, entity)
    }
  }

  /**
   * Only id is compared, so a delete affects at most the row with that key and ignores the
   * entity's other fields.
   */
  private val __deleteAdapterOfKCloudFwuResultRoom: EntityDeleteOrUpdateAdapter<KCloudFwuResultRoom> = object : EntityDeleteOrUpdateAdapter<KCloudFwuResultRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudFwuResult` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudFwuResultRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * SET reuses the insert's column order for positions 1 to 6, leaving position 7 for the WHERE
   * id.
   */
  private val __updateAdapterOfKCloudFwuResultRoom: EntityDeleteOrUpdateAdapter<KCloudFwuResultRoom> = object : EntityDeleteOrUpdateAdapter<KCloudFwuResultRoom>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudFwuResult` SET `id` = ?,`clId` = ?,`token` = ?,`userClId` = ?,`updateTimeMs` = ?,`json` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudFwuResultRoom) {
      __bindEntity(statement, entity)
      // The WHERE id equals the value bound to SET `id`, so update cannot move a row to a new key.
      statement.bindLong(7, entity.id)
    }
  }

  /**
   * Writes in a transaction and returns the new row's rowid, which is the chosen key when id was
   * 0.
   */
  public override suspend fun insert(entity: KCloudFwuResultRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudFwuResultRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns 0 when no row has entity.id and 1 when that row was rewritten.
   */
  public override suspend fun update(entity: KCloudFwuResultRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudFwuResultRoom.handle(_connection, entity)
  }

  /**
   * The affected-row count is ignored, so deleting a missing row is silent.
   */
  public override suspend fun delete(entity: KCloudFwuResultRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudFwuResultRoom.handle(_connection, entity)
    }
  }

  /**
   * Builds one entity per stepped row, in SQLite's order. An empty table gives an empty list.
   */
  public override suspend fun queryAll(): List<KCloudFwuResultRoom> {
    val _sql: String = "SELECT * FROM KCloudFwuResult"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudFwuResultRoom> = mutableListOf()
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
   * Same loop as queryAll(), restricted to the given userClId. No match gives an empty list.
   */
  public override suspend fun queryAll(userClId: Long): List<KCloudFwuResultRoom> {
    val _sql: String = "SELECT * FROM KCloudFwuResult WHERE userClId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudFwuResultRoom> = mutableListOf()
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
   * Reads a single step, so with duplicate clIds only the first row SQLite returns is kept. No
   * match gives null.
   */
  public override suspend fun queryClId(clId: Long): KCloudFwuResultRoom? {
    val _sql: String = "SELECT * FROM KCloudFwuResult WHERE clId = ?"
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
   * Gives performSuspending a QueryDbIdLambda holding the SQL and id, which it invokes read-only
   * with a connection.
   */
  public override suspend fun queryDbId(dbId: Long): KCloudFwuResultRoom? {
    val _sql: String = "SELECT * FROM KCloudFwuResult WHERE id = ?"
    return performSuspending(__db, true, false, QueryDbIdLambda(_sql, dbId))
  }

  /**
   * Gives performSuspending a QueryTokenLambda holding the SQL and token, which it invokes
   * read-only.
   */
  public override suspend fun queryToken(token: String): KCloudFwuResultRoom? {
    val _sql: String = "SELECT * FROM KCloudFwuResult WHERE token = ?"
    return performSuspending(__db, true, false, QueryTokenLambda(_sql, token))
  }

  /**
   * COUNT(*) always yields one row, so this is the number of rows, such as 4 for four rows; 0 is a
   * fallback.
   */
  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudFwuResult"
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
   * Removes every row, since the DELETE has no WHERE clause, with one step inside a write
   * transaction.
   */
  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudFwuResult"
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
   * Called for each stepped row. It finds columns by name, so SELECT * works in any column order,
   * and it throws if a name is missing.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudFwuResultRoom {
    val _entity = KCloudFwuResultRoom()
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfClId: Int = getColumnIndexOrThrow(statement, "clId")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(statement, "token")
    val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(statement, "userClId")
    val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(statement, "updateTimeMs")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    _entity.id = statement.getLong(_columnIndexOfId)
    _entity.clId = statement.getLong(_columnIndexOfClId)
    // Only token may be SQL NULL, which is kept as a null token.
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.userClId = statement.getLong(_columnIndexOfUserClId)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    // jsonStr is read from the column named json.
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    return _entity
  }

  /**
   * Binds id, clId, token, userClId, updateTimeMs and json to positions 1 to 6, the order both
   * insert and update SQL expect.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudFwuResultRoom) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.clId)
    val _tmpToken: String? = entity.token
    // A null token needs bindNull because bindText only accepts a non-null String.
    if (_tmpToken == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpToken)
    }
    statement.bindLong(4, entity.userClId)
    statement.bindLong(5, entity.updateTimeMs)
    statement.bindText(6, entity.jsonStr)
  }

  /** Reads the first row matching the given database id, or null if there is none. */
  private class QueryDbIdLambda(
          private val sql: String,
          private val dbId: Long
  ) : Function1<SQLiteConnection, KCloudFwuResultRoom?> {

      /**
       * Repeats __entityStatementConverter's mapping inline, so a change to the columns must be
       * made here, in QueryTokenLambda and in the converter.
       */
      override operator fun invoke(_connection: SQLiteConnection): KCloudFwuResultRoom? {
          // Prepared before the try, so a failing prepare leaves no statement to close.
          val _stmt: SQLiteStatement = _connection.prepare(sql)
          return try {
              var _argIndex: Int = 1
              // SQLite bind positions start at 1.
              _stmt.bindLong(_argIndex, dbId)
              // Columns are found by name before stepping, so a query missing any of these six
              // columns throws instead of returning a row.
              val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
              val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
              val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
              val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
              val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
              val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
              // Declared without a value and assigned once in whichever branch runs.
              val _result: KCloudFwuResultRoom?
              if (_stmt.step()) {
                  // Only the first row is read; further matches are ignored.
                  _result = KCloudFwuResultRoom()
                  _result.id = _stmt.getLong(_columnIndexOfId)
                  _result.clId = _stmt.getLong(_columnIndexOfClId)
                  // Token is the only column checked for null here.
                  if (_stmt.isNull(_columnIndexOfToken)) {
                      _result.token = null
                  } else {
                      _result.token = _stmt.getText(_columnIndexOfToken)
                  }
                  // These three reads take the stored integers and text directly.
                  _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                  _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                  _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
              } else {
                  // No row with that id gives null rather than an exception.
                  _result = null
              }
              // This value of the try expression is what invoke returns, after the finally block
              // has closed the statement.
              _result
          } finally {
              // Closes the statement on every path, including a throw from binding, a column lookup
              // or a read.
              _stmt.close()
          }
      }
  }

  /** Reads the first row matching the given token, or null if there is none. */
  private class QueryTokenLambda(
          private val sql: String,
          private val token: String
  ) : Function1<SQLiteConnection, KCloudFwuResultRoom?> {

      /**
       * The same steps as QueryDbIdLambda, except that the placeholder is filled with text instead
       * of a Long.
       */
      override operator fun invoke(_connection: SQLiteConnection): KCloudFwuResultRoom? {
          // Prepared outside the try, so a throw from prepare does not reach the finally block.
          val _stmt: SQLiteStatement = _connection.prepare(sql)
          return try {
              var _argIndex: Int = 1
              // The token fills the first placeholder, at position 1.
              _stmt.bindText(_argIndex, token)
              // All six names must appear in the query's result columns; a missing one throws here,
              // before any row is read.
              val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
              val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
              val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
              val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
              val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
              val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
              // Gets a value exactly once, either a new entity or null.
              val _result: KCloudFwuResultRoom?
              if (_stmt.step()) {
                  // A single step, so only the first matching row becomes the result.
                  _result = KCloudFwuResultRoom()
                  _result.id = _stmt.getLong(_columnIndexOfId)
                  _result.clId = _stmt.getLong(_columnIndexOfClId)
                  // A null token stays null on the entity.
                  if (_stmt.isNull(_columnIndexOfToken)) {
                      _result.token = null
                  } else {
                      _result.token = _stmt.getText(_columnIndexOfToken)
                  }
                  // Filled from the stored integers and text without null checks.
                  _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                  _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                  _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
              } else {
                  // An unmatched token gives null.
                  _result = null
              }
              // Returned as the result of invoke once the finally block has run.
              _result
          } finally {
              // Runs whether the lookup returns a row, returns null or throws, so the prepared
              // statement is always closed.
              _stmt.close()
          }
      }
  }

  public companion object {
    /**
     * Returns an empty list because every field is bound and read as a Long or text, so no
     * converter class is required.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
