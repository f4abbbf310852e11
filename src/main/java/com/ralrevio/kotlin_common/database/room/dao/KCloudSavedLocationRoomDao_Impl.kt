/*
 * Stores and reads KCloudSavedLocationRoom rows in the KCloudSavedLocation table through Room's
 * suspending connection API. Inserts and updates share __bindEntity for the seven columns, and
 * deletes bind only the id. Most reads step a prepared statement and map each row with
 * __entityStatementConverter. The id and token lookups instead pass the SQL and key to the nested
 * QueryDbIdLambda and QueryTokenLambda classes, which resolve column indices once before stepping
 * and build the entity themselves. Each operation runs inside performSuspending on __db, reads
 * read-only and writes in a transaction, and every statement prepared here is closed in a finally
 * block.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.entity.KCloudSavedLocationRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudSavedLocationRoomDao on the KCloudSavedLocation table, as its compiler generates it.
 */
internal class KCloudSavedLocationRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudSavedLocationRoomDao() {
  /**
   * Each public operation hands this database to performSuspending.
   */
  private val __db: RoomDatabase = __db

  private val __insertAdapterOfKCloudSavedLocationRoom: EntityInsertAdapter<KCloudSavedLocationRoom> = object : EntityInsertAdapter<KCloudSavedLocationRoom>() {
    // When id is 0, nullif binds NULL and the database chooses the id. For a nonzero id such as 12
    // the row is stored with id 12, and if 12 already exists OR ABORT throws instead of replacing
    // it.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudSavedLocation` (`id`,`clId`,`token`,`userClId`,`updateTimeMs`,`json`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudSavedLocationRoom) {
      // Delegates to __bindEntity, which fills placeholders 1 to 7 in this column order.
      __bindEntity(statement, entity)
    }
  }

  private val __deleteAdapterOfKCloudSavedLocationRoom: EntityDeleteOrUpdateAdapter<KCloudSavedLocationRoom> = object : EntityDeleteOrUpdateAdapter<KCloudSavedLocationRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudSavedLocation` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudSavedLocationRoom) {
      // The match uses the id alone.
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfKCloudSavedLocationRoom: EntityDeleteOrUpdateAdapter<KCloudSavedLocationRoom> = object : EntityDeleteOrUpdateAdapter<KCloudSavedLocationRoom>() {
    // id is written back to itself: SET id takes placeholder 1 and WHERE id takes placeholder 8,
    // both from entity.id.
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudSavedLocation` SET `id` = ?,`clId` = ?,`token` = ?,`userClId` = ?,`updateTimeMs` = ?,`json` = ?,`deleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudSavedLocationRoom) {
      __bindEntity(statement, entity)
      // If this were left unbound, the WHERE clause would compare id with NULL and match no row.
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * Returns the inserted row's id as insertAndReturnId gives it, which differs from entity.id when
   * that was 0.
   */
  public override suspend fun insert(entity: KCloudSavedLocationRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudSavedLocationRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns how many rows changed, so 0 tells the caller no row had this id.
   */
  public override suspend fun update(entity: KCloudSavedLocationRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudSavedLocationRoom.handle(_connection, entity)
  }

  public override suspend fun delete(entity: KCloudSavedLocationRoom) {
    // The count from handle is not returned, so a delete of a missing row looks the same as a
    // successful one.
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudSavedLocationRoom.handle(_connection, entity)
    }
  }

  public override suspend fun queryAll(): List<KCloudSavedLocationRoom> {
    val _sql: String = "SELECT * FROM KCloudSavedLocation"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudSavedLocationRoom> = mutableListOf()
        while (_stmt.step()) {
          // An empty table ends the loop at once and returns an empty list.
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryAll(userClId: Long): List<KCloudSavedLocationRoom> {
    val _sql: String = "SELECT * FROM KCloudSavedLocation WHERE userClId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The user id fills the single placeholder, and the WHERE clause skips rows of other
        // users.
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudSavedLocationRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryClId(clId: Long): KCloudSavedLocationRoom? {
    val _sql: String = "SELECT * FROM KCloudSavedLocation WHERE clId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, clId)
        // When several rows share a clId, only the first stepped row is returned.
        if (_stmt.step()) __entityStatementConverter(_stmt) else null
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryDbId(dbId: Long): KCloudSavedLocationRoom? {
    val _sql: String = "SELECT * FROM KCloudSavedLocation WHERE id = ?"
    // The query is built as a QueryDbIdLambda holding the SQL and id, and performSuspending runs
    // it on a read-only connection.
    return performSuspending(__db, true, false, QueryDbIdLambda(_sql, dbId))
  }

  public override suspend fun queryToken(token: String): KCloudSavedLocationRoom? {
    val _sql: String = "SELECT * FROM KCloudSavedLocation WHERE token = ?"
    // Uses QueryTokenLambda the same way, holding the token instead of an id.
    return performSuspending(__db, true, false, QueryTokenLambda(_sql, token))
  }

  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudSavedLocation"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // COUNT(*) returns one row even for an empty table; the 0 fallback covers a step that
        // reports no row.
        if (_stmt.step()) _stmt.getLong(0).toInt() else 0
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun hardDeleteAll(): Unit {
    // Removes all rows in one write transaction, regardless of the deleted flag.
    val _sql: String = "DELETE FROM KCloudSavedLocation"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // One step executes the DELETE.
        _stmt.step()
        Unit
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the statement's current row into a new entity, so it must run only after step() returned
   * true. Unlike the nested lambda classes, it resolves column indices by name on every call.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudSavedLocationRoom {
    val _entity = KCloudSavedLocationRoom()
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfClId: Int = getColumnIndexOrThrow(statement, "clId")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(statement, "token")
    val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(statement, "userClId")
    val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(statement, "updateTimeMs")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
    _entity.id = statement.getLong(_columnIndexOfId)
    _entity.clId = statement.getLong(_columnIndexOfClId)
    // A NULL token is kept as null.
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.userClId = statement.getLong(_columnIndexOfUserClId)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    // Any nonzero value, not only 1, reads as true.
    _entity.deleted = statement.getLong(_columnIndexOfDeleted).toInt() != 0
    return _entity
  }

  /**
   * Fills placeholders 1 to 7 in the insert column order, which the update SQL repeats, so the
   * same binder serves both.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudSavedLocationRoom) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.clId)
    val _tmpToken: String? = entity.token
    // bindText needs a non-null string, so a null token is bound as SQL NULL.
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

  // Reads the first saved location row matching the bound database id, or null if none.
  private class QueryDbIdLambda(private val sql: String, private val dbId: Long) : (SQLiteConnection) -> KCloudSavedLocationRoom? {
      /**
       * Prepares sql on the connection that performSuspending supplies. The try-finally closes the
       * statement whether the lookup returns or throws.
       */
      override fun invoke(_connection: SQLiteConnection): KCloudSavedLocationRoom? {
          val _stmt: SQLiteStatement = _connection.prepare(sql)
          try {
              var _argIndex: Int = 1
              // Parameter indices start at 1, so dbId fills the first placeholder.
              _stmt.bindLong(_argIndex, dbId)
              // Columns are looked up by name first, so a query lacking any of them throws rather
              // than returning a partial row.
              val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
              val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
              val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
              val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
              val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
              val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
              val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
              // Because the indices are resolved before step(), a missing column throws even when
              // no row matches the id.
              val _result: KCloudSavedLocationRoom?
              if (_stmt.step()) {
                  // Only the first row is read; the statement is not stepped again.
                  _result = KCloudSavedLocationRoom().also {
                      it.id = _stmt.getLong(_columnIndexOfId)
                      it.clId = _stmt.getLong(_columnIndexOfClId)
                      // token alone is read as nullable.
                      if (_stmt.isNull(_columnIndexOfToken)) {
                          it.token = null
                      } else {
                          it.token = _stmt.getText(_columnIndexOfToken)
                      }
                      it.userClId = _stmt.getLong(_columnIndexOfUserClId)
                      it.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                      it.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                      val _tmp: Int
                      // Stored as an integer: 0 means false, 1 means true.
                      _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
                      it.deleted = _tmp != 0
                  }
              } else {
                  // When no row has this id, the result is null.
                  _result = null
              }
              return _result
          } finally {
              _stmt.close()
          }
      }
  }

  // Reads the first saved location row matching the bound token, or null if none.
  private class QueryTokenLambda(private val sql: String, private val token: String) : (SQLiteConnection) -> KCloudSavedLocationRoom? {
      /**
       * Same flow as QueryDbIdLambda, with the token bound as text at placeholder 1. A token that
       * no row has gives null.
       */
      override fun invoke(_connection: SQLiteConnection): KCloudSavedLocationRoom? {
          val _stmt: SQLiteStatement = _connection.prepare(sql)
          try {
              var _argIndex: Int = 1
              // Parameter indices start at 1, so token fills the first placeholder.
              _stmt.bindText(_argIndex, token)
              // Columns are looked up by name first, so a query lacking any of them throws rather
              // than returning a partial row.
              val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
              val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
              val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
              val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(_stmt, "userClId")
              val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(_stmt, "updateTimeMs")
              val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
              val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(_stmt, "deleted")
              // Indices come before step() here too, so a missing column throws even when no row
              // has the token.
              val _result: KCloudSavedLocationRoom?
              if (_stmt.step()) {
                  // If several rows share the token, only the first stepped row becomes the
                  // result.
                  _result = KCloudSavedLocationRoom().also {
                      it.id = _stmt.getLong(_columnIndexOfId)
                      it.clId = _stmt.getLong(_columnIndexOfClId)
                      // token alone is read as nullable.
                      if (_stmt.isNull(_columnIndexOfToken)) {
                          it.token = null
                      } else {
                          it.token = _stmt.getText(_columnIndexOfToken)
                      }
                      it.userClId = _stmt.getLong(_columnIndexOfUserClId)
                      it.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                      it.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                      val _tmp: Int
                      // Stored as an integer: 0 means false, 1 means true.
                      _tmp = _stmt.getLong(_columnIndexOfDeleted).toInt()
                      it.deleted = _tmp != 0
                  }
              } else {
                  _result = null
              }
              return _result
          } finally {
              _stmt.close()
          }
      }
  }

  public companion object {
    /**
     * Returns an empty list; no column of this entity is mapped through a type converter.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
