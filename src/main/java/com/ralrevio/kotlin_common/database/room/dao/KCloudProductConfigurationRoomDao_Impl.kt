/*
 * Stores and reads KCloudProductConfigurationRoom rows in the KCloudProductConfiguration table
 * through Room's suspending connection API, with lookups by user, product type, profile, cloud id,
 * database id and token. __enumConverters turns the product type enum into an integer on every
 * write and in the inline product-type filter, and __entityStatementConverter turns it back, so
 * stored values and filter values pass through one mapping. Writes use fixed adapter SQL filled by
 * __bindEntity. Reads either step a prepared statement inline or hand the SQL to a separate
 * function object. Each DAO operation runs inside performSuspending on __db.
 */
package com.ralrevio.kotlin_common.database.room.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType
import com.ralrevio.kotlin_common.database.room.converters.EnumConverters
import com.ralrevio.kotlin_common.database.room.entity.KCloudProductConfigurationRoom
import kotlin.reflect.KClass

/**
 * Room's implementation of KCloudProductConfigurationRoomDao on the KCloudProductConfiguration table, as its compiler generates it.
 */
internal class KCloudProductConfigurationRoomDao_Impl(
  __db: RoomDatabase,
) : KCloudProductConfigurationRoomDao() {
  private val __db: RoomDatabase = __db

  /**
   * Internal rather than private, so code in this module outside the class can reach it. Several
   * query objects are given this instance.
   */
  internal val __enumConverters: EnumConverters = EnumConverters()

  private val __insertAdapterOfKCloudProductConfigurationRoom: EntityInsertAdapter<KCloudProductConfigurationRoom> = object : EntityInsertAdapter<KCloudProductConfigurationRoom>() {
    // nullif turns an id of 0 into NULL, so the database assigns one. A nonzero id already in the
    // table makes OR ABORT fail the insert.
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `KCloudProductConfiguration` (`id`,`clId`,`token`,`userClId`,`profileId`,`productTypeId`,`updateTimeMs`,`json`,`deleted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudProductConfigurationRoom) {
      __bindEntity(statement, entity)
    }
  }

  private val __deleteAdapterOfKCloudProductConfigurationRoom: EntityDeleteOrUpdateAdapter<KCloudProductConfigurationRoom> = object : EntityDeleteOrUpdateAdapter<KCloudProductConfigurationRoom>() {
    protected override fun createQuery(): String = "DELETE FROM `KCloudProductConfiguration` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudProductConfigurationRoom) {
      statement.bindLong(1, entity.id)
    }
  }

  private val __updateAdapterOfKCloudProductConfigurationRoom: EntityDeleteOrUpdateAdapter<KCloudProductConfigurationRoom> = object : EntityDeleteOrUpdateAdapter<KCloudProductConfigurationRoom>() {
    protected override fun createQuery(): String =
        "UPDATE OR ABORT `KCloudProductConfiguration` SET `id` = ?,`clId` = ?,`token` = ?,`userClId` = ?,`profileId` = ?,`productTypeId` = ?,`updateTimeMs` = ?,`json` = ?,`deleted` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: KCloudProductConfigurationRoom) {
      __bindEntity(statement, entity)
      // The nine SET placeholders come from __bindEntity; the tenth repeats the id for the WHERE
      // clause.
      statement.bindLong(10, entity.id)
    }
  }

  /**
   * Returns the new row's id as reported by insertAndReturnId.
   */
  public override suspend fun insert(entity: KCloudProductConfigurationRoom): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfKCloudProductConfigurationRoom.insertAndReturnId(_connection, entity)
  }

  /**
   * Returns the count of changed rows, which is 0 when no row has the entity's id.
   */
  public override suspend fun update(entity: KCloudProductConfigurationRoom): Int = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfKCloudProductConfigurationRoom.handle(_connection, entity)
  }

  public override suspend fun delete(entity: KCloudProductConfigurationRoom) {
    // The row count from handle is discarded, so a delete that matches nothing does not report it.
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfKCloudProductConfigurationRoom.handle(_connection, entity)
    }
  }

  public override suspend fun queryAll(): List<KCloudProductConfigurationRoom> {
    val _sql: String = "SELECT * FROM KCloudProductConfiguration"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<KCloudProductConfigurationRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryAll(userClId: Long): List<KCloudProductConfigurationRoom> {
    val _sql: String = "SELECT * FROM KCloudProductConfiguration WHERE userClId = ?"
    // this is passed along with the SQL and the user id, so the function object can use this
    // instance's members.
    return performSuspending(__db, true, false, KCloudProductConfigurationRoomDaoQueryAll6(_sql, userClId, this))
  }

  public override suspend fun queryAll(productTypeId: KCruxWahooProductType): List<KCloudProductConfigurationRoom> {
    val _sql: String = "SELECT * FROM KCloudProductConfiguration WHERE productTypeId = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The enum is bound as the integer that fromKCruxWahooProductType gives. __bindEntity uses
        // the same mapping on write, so stored rows and the filter compare equal.
        _stmt.bindLong(1, __enumConverters.fromKCruxWahooProductType(productTypeId).toLong())
        val _result: MutableList<KCloudProductConfigurationRoom> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun queryAll(userClId: Long, productTypeId: KCruxWahooProductType): List<KCloudProductConfigurationRoom> {
    val _sql: String = "SELECT * FROM KCloudProductConfiguration WHERE userClId = ? AND productTypeId = ?"
    // Both filters must match. The user id and product type are handed over together with this
    // instance.
    return performSuspending(__db, true, false, KCloudProductConfigurationRoomDaoQueryAll8(_sql, userClId, this, productTypeId))
  }

  public override suspend fun queryProfileId(profileId: String): KCloudProductConfigurationRoom? {
    val _sql: String = "SELECT * FROM KCloudProductConfiguration WHERE profileId = ?"
    // The nullable result type allows one configuration or none; the lookup runs on a read-only
    // connection.
    return performSuspending(__db, true, false, KCloudProductConfigurationRoomDaoQueryProfileId2(_sql, profileId, this))
  }

  public override suspend fun queryClId(clId: Long): KCloudProductConfigurationRoom? {
    val _sql: String = "SELECT * FROM KCloudProductConfiguration WHERE clId = ?"
    return performSuspending(__db, true, false, KCloudProductConfigurationRoomDaoQueryClId2(_sql, clId, this))
  }

  public override suspend fun queryDbId(dbId: Long): KCloudProductConfigurationRoom? {
    val _sql: String = "SELECT * FROM KCloudProductConfiguration WHERE id = ?"
    return performSuspending(__db, true, false, KCloudProductConfigurationRoomDaoQueryDbId2(_sql, dbId, this))
  }

  public override suspend fun queryToken(token: String): KCloudProductConfigurationRoom? {
    val _sql: String = "SELECT * FROM KCloudProductConfiguration WHERE token = ?"
    return performSuspending(__db, true, false, KCloudProductConfigurationRoomDaoQueryToken2(_sql, token, this))
  }

  public override suspend fun queryCount(): Int {
    val _sql: String = "SELECT COUNT(*) FROM KCloudProductConfiguration"
    // The count object receives only the SQL; no argument or instance is passed.
    return performSuspending(__db, true, false, KCloudProductConfigurationRoomDaoQueryCount2(_sql))
  }

  /**
   * Clears the whole table in one write transaction, whether or not rows are flagged deleted.
   */
  public override suspend fun hardDeleteAll(): Unit {
    val _sql: String = "DELETE FROM KCloudProductConfiguration"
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
   * Reads the row the statement is positioned on, so call it only after step() returned true.
   * Column indices are looked up by name each time, and a missing column throws.
   */
  private fun __entityStatementConverter(statement: SQLiteStatement): KCloudProductConfigurationRoom {
    val _entity = KCloudProductConfigurationRoom()
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfClId: Int = getColumnIndexOrThrow(statement, "clId")
    val _columnIndexOfToken: Int = getColumnIndexOrThrow(statement, "token")
    val _columnIndexOfUserClId: Int = getColumnIndexOrThrow(statement, "userClId")
    val _columnIndexOfProfileId: Int = getColumnIndexOrThrow(statement, "profileId")
    val _columnIndexOfProductTypeId: Int = getColumnIndexOrThrow(statement, "productTypeId")
    val _columnIndexOfUpdateTimeMs: Int = getColumnIndexOrThrow(statement, "updateTimeMs")
    val _columnIndexOfJson: Int = getColumnIndexOrThrow(statement, "json")
    val _columnIndexOfDeleted: Int = getColumnIndexOrThrow(statement, "deleted")
    _entity.id = statement.getLong(_columnIndexOfId)
    _entity.clId = statement.getLong(_columnIndexOfClId)
    // A NULL token stays null; it is the only column read with a null check.
    _entity.token = if (statement.isNull(_columnIndexOfToken)) null else statement.getText(_columnIndexOfToken)
    _entity.userClId = statement.getLong(_columnIndexOfUserClId)
    // profileId and json are read with getText directly, with no null branch.
    _entity.profileId = statement.getText(_columnIndexOfProfileId)
    // The stored integer is read as a Long, narrowed to Int, and mapped back to the enum by the
    // same converter that wrote it.
    _entity.productTypeId = __enumConverters.toKCruxWahooProductType(statement.getLong(_columnIndexOfProductTypeId).toInt())
    _entity.updateTimeMs = statement.getLong(_columnIndexOfUpdateTimeMs)
    _entity.jsonStr = statement.getText(_columnIndexOfJson)
    _entity.deleted = statement.getLong(_columnIndexOfDeleted).toInt() != 0
    return _entity
  }

  /**
   * Placeholder order 1 to 9 must match the column lists in both the insert SQL and the update
   * SQL.
   */
  private fun __bindEntity(statement: SQLiteStatement, entity: KCloudProductConfigurationRoom) {
    statement.bindLong(1, entity.id)
    statement.bindLong(2, entity.clId)
    val _tmpToken: String? = entity.token
    if (_tmpToken == null) {
      statement.bindNull(3)
    } else {
      statement.bindText(3, _tmpToken)
    }
    statement.bindLong(4, entity.userClId)
    statement.bindText(5, entity.profileId)
    // Written as the converter's integer widened to Long. queryAll by product type binds the same
    // value.
    statement.bindLong(6, __enumConverters.fromKCruxWahooProductType(entity.productTypeId).toLong())
    statement.bindLong(7, entity.updateTimeMs)
    statement.bindText(8, entity.jsonStr)
    statement.bindLong(9, if (entity.deleted) 1L else 0L)
  }

  public companion object {
    /**
     * Returns an empty list even though EnumConverters is used, because this class creates that
     * converter itself in __enumConverters.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
