/*
 * Stores and reads KCloudFitnessAppRoom entities in the KCloudFitnessApp table, matching rows by
 * database id, clId or token. Insert and update share __bindEntity for the six columns, and delete
 * binds only the id. The reads either step through rows inline and map each one with
 * __entityStatementConverter, or, for token lookups, pass a QueryTokenLambda that repeats the same
 * mapping. Every call runs through performSuspending on the database given to the constructor,
 * with writes in a transaction and reads read-only.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudFitnessAppRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudFitnessAppRoomDao on the KCloudFitnessApp table, as its compiler generates it.
 */
internal class KCloudFitnessAppRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudFitnessAppRoomDao() {
  /**
   * The database whose connections every performSuspending call in this class uses.
   */
  private val __db: RoomDatabase = __db

  /**
   * nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the key when id is the integer
   * primary key. For example, id 0 gets a new key while id 7 is kept. OR ABORT throws on a
   * constraint conflict rather than overwriting the row.
   */
  private val __insertAdapterOfKCloudFitnessAppRoom: EntityInsertAdapter<KCloudFitnessAppRoom> = object : EntityInsertAdapter<KCloudFitnessAppRoom>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudFitnessApp` (`id`,`clId`,`token`,`userClId`,`updateTimeMs`,`json`) VALUES (nullif(?, 0),?,?,?,?,?)"

    // The six positions bound by __bindEntity line up with the column list in the INSERT.
    protected override fun bind(statement: SQLiteStatement, entity: KCloudFitnessAppRoom) {
      __bindEntity(statement, entity)
    }
  }

  /**
   * Only entity.id is bound, so a delete removes at most the row with that key.
   */
  private val __deleteAdapterOfKCloudFitnessAppRoom: EntityDeleteOrUpdateAdapter<KCloudFitnessAppRoom> = object : EntityDeleteOrUpdateAdapter<KCloudFitnessAppRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudFitnessApp` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudFitnessAppRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * The six SET columns share the insert's order, which lets __bindEntity fill them; the seventh
   * placeholder is the WHERE id.
   */
  private val __updateAdapterOfKCloudFitnessAppRoom: EntityDeleteOrUpdateAdapter<KCloudFitnessAppRoom> = object : EntityDeleteOrUpdateAdapter<KCloudFitnessAppRoom>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudFitnessApp` SET `id` = ?,`clId` = ?,`token` = ?,`userClId` = ?,`updateTimeMs` = ?,`json` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudFitnessAppRoom) {
      __bindEntity(statement, entity)
      // Fills the WHERE placeholder with the same id written to SET `id`, so the key stays
      // unchanged.
      statement.bindLong(7, entity.id)
    }
  }

  /**
   * The write runs in a transaction and returns the new row's rowid, which is the assigned key
   * when id was 0.
   */
  public override suspend fun insert(entity: KCloudFitnessAppRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudFitnessAppRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns the count of rows changed, which is 0 when no row has entity.id.
   */
  public override suspend fun update(entity: KCloudFitnessAppRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudFitnessAppRoom.handle(_connection, entity)
  }

  /**
   * The affected-row count is discarded.
   */
  public override suspend fun delete(entity: KCloudFitnessAppRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudFitnessAppRoom.handle(_connection, entity)
    }
  }

  /**
   * Builds a list with one entity per row, in SQLite's order. An empty table gives an empty list.
   */
  public override suspend fun queryAll(): List<KCloudFitnessAppRoom> {
    val _sql: String = "SELECT * FROM KCloudFitnessApp"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudFitnessAppRoom> = mutableListOf()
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
   * Reads only the first matching row, and no match gives null.
   */
  public override suspend fun queryClId(clId: Long): KCloudFitnessAppRoom? {
    val _sql: String = "SELECT * FROM KCloudFitnessApp WHERE clId = ?"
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
   * Looks up a single row by primary id, and no match gives null.
   */
  public override suspend fun queryDbId(dbId: Long): KCloudFitnessAppRoom? {
    val _sql: String = "SELECT * FROM KCloudFitnessApp WHERE id = ?"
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

  /**
   * Passes a QueryTokenLambda that holds the SQL and token, and performSuspending runs it on a
   * read-only connection.
   */
  public override suspend fun queryToken(token: String): KCloudFitnessAppRoom? {
    val _sql: String = "SELECT * FROM KCloudFitnessApp WHERE token = ?"
    return performSuspending(__db, true, false, QueryTokenLambda(_sql, token))
  }

  /**
   * COUNT(*) always produces one row, so the result is the table size, such as 5 for five rows;
   * the 0 branch is a fallback.
   */
  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudFitnessApp"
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
   * With no WHERE clause this empties the table in one step inside a write transaction.
   */
  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudFitnessApp"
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
   * Called for each stepped row. It looks columns up by name, so their order in SELECT * does not
   * matter, but any missing name throws.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudFitnessAppRoom {
    val _entity = KCloudFitnessAppRoom()
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfClId: Int = getColumnIndexOrThrow(statement, "clId")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(statement, "token")
    val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(statement, "userClId")
    val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(statement, "updateTimeMs")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    _entity.id = statement.getLong(_columnIndexOfId)
    _entity.clId = statement.getLong(_columnIndexOfClId)
    // A NULL token maps to null, and other values are read as text.
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.userClId = statement.getLong(_columnIndexOfUserClId)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    // The entity's jsonStr comes from the column named json.
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    return _entity
  }

  /**
   * Binds id, clId, token, userClId, updateTimeMs and json to positions 1 to 6. The insert and
   * update SQL both depend on this order.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudFitnessAppRoom) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.clId)
    val _tmpToken: String? = entity.token
    // bindText accepts only a non-null String, so a null token goes through bindNull.
    if (_tmpToken == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpToken)
    }
    statement.bindLong(4, entity.userClId)
    statement.bindLong(5, entity.updateTimeMs)
    statement.bindText(6, entity.jsonStr)
  }

  /**
   * Holds the SQL and token so that queryToken can give performSuspending a function of a
   * connection. It maps the row inline instead of calling __entityStatementConverter, so a column
   * change must be made in both places.
   */
  private class QueryTokenLambda(
      private val sql: String,
      private val token: String,
  ) : (SQLiteConnection) -> KCloudFitnessAppRoom? {
      override operator fun invoke(connection: SQLiteConnection): KCloudFitnessAppRoom? {
          // The statement is prepared before the try, so if prepare throws there is no statement
          // to close.
          val _stmt: SQLiteStatement = connection.prepare(sql)
          return try {
              var _argIndex = 1
              // Parameters are 1-based, so the SQL's single placeholder takes the token.
              _stmt.bindText(_argIndex, token)
              // Each lookup throws if the query does not return a column of that name, so the SQL
              // must select id, clId, token, userClId, updateTimeMs and json.
              val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
              val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
              val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
              val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
              val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
              val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
              // Declared without a value and assigned exactly once in one of the two branches
              // below.
              val _result: KCloudFitnessAppRoom?
              if (_stmt.step()) {
                  // Only the first row is read, and any later rows are ignored.
                  _result = KCloudFitnessAppRoom()
                  _result.id = _stmt.getLong(_columnIndexOfId)
                  _result.clId = _stmt.getLong(_columnIndexOfClId)
                  // Mirrors the token handling in __entityStatementConverter, so SQL NULL stays
                  // null.
                  if (_stmt.isNull(_columnIndexOfToken)) {
                      _result.token = null
                  } else {
                      _result.token = _stmt.getText(_columnIndexOfToken)
                  }
                  _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                  _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                  _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
              } else {
                  // No matching row gives null rather than an exception.
                  _result = null
              }
              // The try expression's value is returned after the finally block has closed the
              // statement.
              _result
          } finally {
              // The statement is closed here even when binding or a column lookup throws.
              _stmt.close()
          }
      }
  }

  public companion object {
    /**
     * No type converters are needed, because every field is bound and read as a Long or text.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
