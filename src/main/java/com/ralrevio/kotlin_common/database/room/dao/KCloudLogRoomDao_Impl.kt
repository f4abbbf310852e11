/*
 * Stores and reads cloud log rows in the KCloudLog table through Room's connection API. Insert,
 * update and delete use adapter objects, and insert and update are filled by the shared
 * __bindEntity. The list, clId and count reads map rows with __entityStatementConverter. The id
 * and token lookups instead use the nested QueryDbIdLambda and QueryTokenLambda classes, which map
 * a single row themselves and reach this DAO's EnumConverters through a back reference.
 * logSyncType is stored as an integer and converted by EnumConverters in both directions, so
 * binding and reading must use matching converter calls. Writes run in a transaction and reads run
 * as read-only.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.database.room.converters.EnumConverters
import com.ralrevio.kotlin_common.database.room.entity.KCloudLogRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudLogRoomDao on the KCloudLog table, as its compiler generates it.
 */
internal class KCloudLogRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudLogRoomDao() {
  private val __db: RoomDatabase = __db

  /**
   * The nested lambda classes read this through their daoImpl reference. This one instance serves
   * every bind and every row mapping in the DAO.
   */
  internal val __enumConverters: EnumConverters = EnumConverters()

  /**
   * nullif turns an unsaved id of 0 into NULL, and OR ABORT makes a constraint conflict throw. In
   * this table userClId comes before updateTimeMs in the column order.
   */
  private val __insertAdapterOfKCloudLogRoom: EntityInsertAdapter<KCloudLogRoom> = object : EntityInsertAdapter<KCloudLogRoom>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudLog` (`id`,`clId`,`token`,`userClId`,`updateTimeMs`,`json`,`logSyncType`) VALUES (nullif(?, 0),?,?,?,?,?,?)"

    // Delegates to __bindEntity, whose positions 1 to 7 follow the column list above.
    protected override fun bind(statement: SQLiteStatement, entity: KCloudLogRoom) {
      __bindEntity(statement, entity)
    }
  }

  /**
   * Only the id is bound; all other fields are ignored for a delete.
   */
  private val __deleteAdapterOfKCloudLogRoom: EntityDeleteOrUpdateAdapter<KCloudLogRoom> = object : EntityDeleteOrUpdateAdapter<KCloudLogRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudLog` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudLogRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  /**
   * __bindEntity fills the seven SET placeholders and position 8 is the WHERE id. For that to
   * work, the SET list must stay in the same order as the insert's columns.
   */
  private val __updateAdapterOfKCloudLogRoom: EntityDeleteOrUpdateAdapter<KCloudLogRoom> = object : EntityDeleteOrUpdateAdapter<KCloudLogRoom>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudLog` SET `id` = ?,`clId` = ?,`token` = ?,`userClId` = ?,`updateTimeMs` = ?,`json` = ?,`logSyncType` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudLogRoom) {
      __bindEntity(statement, entity)
      // Bound after the shared seven placeholders, so an entity with id 12 rewrites only the row
      // whose id is 12.
      statement.bindLong(8, entity.id)
    }
  }

  /**
   * Returns the row id that insertAndReturnId reports for the new row.
   */
  public override suspend fun insert(entity: KCloudLogRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudLogRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns how many rows changed, which is 0 when no row has the entity's id.
   */
  public override suspend fun update(entity: KCloudLogRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudLogRoom.handle(_connection, entity)
  }

  /**
   * The row count is discarded, so deleting a missing row fails silently.
   */
  public override suspend fun delete(entity: KCloudLogRoom) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudLogRoom.handle(_connection, entity)
    }
  }

  /**
   * Returns every log row, each mapped by __entityStatementConverter. An empty table gives an
   * empty list.
   */
  public override suspend fun queryAll(): List<KCloudLogRoom> {
    val _sql: String = "SELECT * FROM KCloudLog"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudLogRoom> = mutableListOf()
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
   * Filters only on the owner id bound to the single placeholder.
   */
  public override suspend fun queryAll(userClId: Long): List<KCloudLogRoom> {
    val _sql: String = "SELECT * FROM KCloudLog WHERE userClId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, userClId)
        val _result: MutableList<KCloudLogRoom> = mutableListOf()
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
   * Maps only the first row. Further rows with the same clId are ignored, and null means that none
   * matched.
   */
  public override suspend fun queryClId(clId: Long): KCloudLogRoom? {
    val _sql: String = "SELECT * FROM KCloudLog WHERE clId = ?"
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
   * The row mapping happens in QueryDbIdLambda. The DAO passes itself in so that the lambda can
   * use __enumConverters.
   */
  public override suspend fun queryDbId(dbId: Long): KCloudLogRoom? {
    val _sql: String = "SELECT * FROM KCloudLog WHERE id = ?"
    return performSuspending(__db, true, false, QueryDbIdLambda(_sql, dbId, this))
  }

  /**
   * Works like queryDbId, except that QueryTokenLambda binds the token as text.
   */
  public override suspend fun queryToken(token: String): KCloudLogRoom? {
    val _sql: String = "SELECT * FROM KCloudLog WHERE token = ?"
    return performSuspending(__db, true, false, QueryTokenLambda(_sql, token, this))
  }

  /**
   * COUNT(*) returns one row even for an empty table, so 0 is only a fallback. toInt() keeps only
   * the low 32 bits of the count.
   */
  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudLog"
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
   * One step runs the DELETE and removes every log row.
   */
  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudLog"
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
   * Runs for each row, repeating the seven column lookups by name, and a missing column throws.
   * The json column fills jsonStr.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudLogRoom {
    val _entity = KCloudLogRoom()
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfClId: Int = getColumnIndexOrThrow(statement, "clId")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(statement, "token")
    val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(statement, "userClId")
    val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(statement, "updateTimeMs")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    val _columnIndexOfLogSyncType: Int = getColumnIndexOrThrow(statement, "logSyncType")
    _entity.id = statement.getLong(_columnIndexOfId)
    _entity.clId = statement.getLong(_columnIndexOfClId)
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.userClId = statement.getLong(_columnIndexOfUserClId)
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    // The stored integer is truncated to Int before EnumConverters maps it back. __bindEntity
    // writes this column with fromKCruxLogSyncType, so a value only survives a round trip if the
    // two converter calls agree.
    _entity.logSyncType = __enumConverters.toKCruxLogSyncType(statement.getLong(_columnIndexOfLogSyncType).toInt())
    return _entity
  }

  /**
   * The positions are id, clId, token, userClId, updateTimeMs, json and logSyncType. Both the
   * insert and update adapters use this method, so a change here affects both.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudLogRoom) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.clId)
    val _tmpToken: String? = entity.token
    if (_tmpToken == null) {
      // A null token is stored as SQL NULL at position 3.
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpToken)
    }
    statement.bindLong(4, entity.userClId)
    statement.bindLong(5, entity.updateTimeMs)
    statement.bindText(6, entity.jsonStr)
    // The enum is stored as the Int that EnumConverters gives for it, widened to Long.
    statement.bindLong(7, __enumConverters.fromKCruxLogSyncType(entity.logSyncType).toLong())
  }

  /**
   * Runs the id lookup on the given connection. Returns the first matching row as a KCloudLogRoom,
   * or null when no row matches.
   */
  private class QueryDbIdLambda(
      private val sql: String,
      private val dbId: Long,
      private val daoImpl: KCloudLogRoomDao_Impl
  ) :
      (SQLiteConnection) -> KCloudLogRoom? {
      /**
       * Prepares, binds, maps and closes the statement within this one call, using whatever
       * connection performSuspending passes in.
       */
      override fun invoke(connection: SQLiteConnection): KCloudLogRoom? {
          val _stmt: SQLiteStatement = connection.prepare(sql)
          try {
              var _argIndex = 1
              // Parameter indices start at 1, so the id must fill the first placeholder in sql.
              _stmt.bindLong(_argIndex, dbId)
              // These indexes are resolved once per call, before the first step, whereas
              // __entityStatementConverter looks them up again for each row. The column json maps
              // to jsonStr.
              val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
              val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
              val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
              val _columnIndexOfUserClId: Int =
                  getColumnIndexOrThrow(_stmt, "userClId")
              val _columnIndexOfUpdateTimeMs: Int =
                  getColumnIndexOrThrow(_stmt, "updateTimeMs")
              val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
              val _columnIndexOfLogSyncType: Int =
                  getColumnIndexOrThrow(_stmt, "logSyncType")
              // Declared without a value; each branch of the if below assigns it exactly once.
              val _result: KCloudLogRoom?
              if (_stmt.step()) {
                  _result = KCloudLogRoom()
                  _result.id = _stmt.getLong(_columnIndexOfId)
                  _result.clId = _stmt.getLong(_columnIndexOfClId)
                  if (_stmt.isNull(_columnIndexOfToken)) {
                      _result.token = null
                  } else {
                      _result.token = _stmt.getText(_columnIndexOfToken)
                  }
                  _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                  _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                  _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                  // Converting Long to Int keeps only the low 32 bits, so a stored 4294967297
                  // becomes 1.
                  val _tmpLogSyncType: Int = _stmt.getLong(_columnIndexOfLogSyncType).toInt()
                  // The converter is reached through the DAO reference that queryDbId passes in.
                  _result.logSyncType =  daoImpl.__enumConverters.toKCruxLogSyncType(_tmpLogSyncType)
              } else {
                  // No row has this id, so null is returned.
                  _result = null
              }
              return _result
          } finally {
              // Runs on every path, including a throw from a missing column or from the converter.
              _stmt.close()
          }
      }
  }

  /**
   * Uses the same row mapping as the id lookup, but matches on token. Returns the first row found,
   * or null.
   */
  private class QueryTokenLambda(
      private val sql: String,
      private val token: String,
      private val daoImpl: KCloudLogRoomDao_Impl
  ) :
      (SQLiteConnection) -> KCloudLogRoom? {
      /**
       * The token is never null here, so rows whose token is NULL can never satisfy token = ?.
       */
      override fun invoke(connection: SQLiteConnection): KCloudLogRoom? {
          val _stmt: SQLiteStatement = connection.prepare(sql)
          try {
              var _argIndex = 1
              // The token fills the first placeholder, because indices start at 1.
              _stmt.bindText(_argIndex, token)
              // Columns are found by name, so their order in the SQL does not matter. A missing
              // column throws before any row is read.
              val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
              val _columnIndexOfClId: Int = getColumnIndexOrThrow(_stmt, "clId")
              val _columnIndexOfToken: Int = getColumnIndexOrThrow(_stmt, "token")
              val _columnIndexOfUserClId: Int =
                  getColumnIndexOrThrow(_stmt, "userClId")
              val _columnIndexOfUpdateTimeMs: Int =
                  getColumnIndexOrThrow(_stmt, "updateTimeMs")
              val _columnIndexOfJsonStr: Int = getColumnIndexOrThrow(_stmt, "json")
              val _columnIndexOfLogSyncType: Int =
                  getColumnIndexOrThrow(_stmt, "logSyncType")
              val _result: KCloudLogRoom?
              if (_stmt.step()) {
                  _result = KCloudLogRoom()
                  _result.id = _stmt.getLong(_columnIndexOfId)
                  _result.clId = _stmt.getLong(_columnIndexOfClId)
                  // A NULL token is kept as null instead of being read as text.
                  if (_stmt.isNull(_columnIndexOfToken)) {
                      _result.token = null
                  } else {
                      _result.token = _stmt.getText(_columnIndexOfToken)
                  }
                  _result.userClId = _stmt.getLong(_columnIndexOfUserClId)
                  _result.updateTimeMs = _stmt.getLong(_columnIndexOfUpdateTimeMs)
                  _result.jsonStr = _stmt.getText(_columnIndexOfJsonStr)
                  val _tmpLogSyncType: Int = _stmt.getLong(_columnIndexOfLogSyncType).toInt()
                  _result.logSyncType =  daoImpl.__enumConverters.toKCruxLogSyncType(_tmpLogSyncType)
              } else {
                  _result = null
              }
              return _result
          } finally {
              // Closes the statement even when the mapping or the enum conversion throws.
              _stmt.close()
          }
      }
  }

  public companion object {
    /**
     * Returns an empty list even though this DAO uses EnumConverters; it builds its own instance
     * in __enumConverters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
