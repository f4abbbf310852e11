/*
 * Stores one cloud speed-zone configuration as an ORMLite row with a token column, a deleted flag
 * and a serialized string map, and turns its stored zone ceilings into zone bounds. Every value
 * listed in CruxBoltSpeedZoneValueType is read and written through the getter and setter overrides
 * here. Those overrides send deleted to mIsDeleted and send user_id and id to the base class id
 * fields; all other keys are left to CloudDao. toJson, getCrc and updateFrom all loop over that
 * same value list with the same data-type switch, so adding a value type affects all three.
 * Changes are announced by local broadcast through Listener, and the companion queries the table
 * either synchronously on a worker thread or through async callbacks.
 */
package com.ralrevio.support.cloud

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.ralrevio.common.avg.ZoneDefn
import com.ralrevio.common.codecs.Crc16
import com.ralrevio.common.io.JsonWriter
import com.ralrevio.common.log.Log
import com.ralrevio.common.threading.ThreadChecker
import com.ralrevio.support.database.StdDatabase
import com.ralrevio.support.database.StdDatabaseManager
import com.ralrevio.support.intents.LocalIntentListener
import java.io.IOException

@DatabaseTable(tableName = "CloudSpeedZoneCfgDao")
class CloudSpeedZoneCfgDao : CloudDao() {

    /**
     * Column names shared by the field annotations and by queryForToken, so the query and the
     * column cannot drift apart.
     */
    private object DbKeys {
        const val token = "token"
        const val isDeleted = "isDeleted"
    }

    /**
     * Holds the cl id as decimal text; both setClId overloads rewrite it, and queryForToken
     * matches against it.
     */
    @DatabaseField(columnName = DbKeys.token)
    private var mToken: String = ""

    /**
     * Written only as 0 or 1 by setBoolean; readers treat any value above 0 as deleted.
     */
    @DatabaseField(columnName = DbKeys.isDeleted)
    private var mIsDeleted: Int = 0

    /**
     * Stored as one serialized blob and may load as null; values() creates it on first use, so
     * callers always get a map.
     */
    @DatabaseField(columnName = "values", dataType = DataType.SERIALIZABLE)
    private var mValues_DoNotUseDirectly: HashMap<String, String>? = null
    override fun getToken(): String {
        return mToken
    }

    override fun TAG() = TAG

    /**
     * After the base handling, broadcasts this row's db id, mClId and the caller's tag, so every
     * registered Listener hears of the change.
     */
    override fun onChanged(intentTag: String?) {
        super.onChanged(intentTag)
        Listener.notifyChanged(StdDatabaseManager.db().context, dbId, mClId, intentTag)
    }

    @kotlin.Throws(IOException::class)
    override fun toJson(json: JsonWriter, full: Boolean) {
        super.toJson(json, full)
        // The data type picks both the getter and the JSON type; a value type whose data type is
        // outside 0 to 4 is left out of the output.
        for (x in CruxBoltSpeedZoneValueType.VALUES) {
            val key: String = CruxBoltSpeedZoneValueType.getKey(x)
            when (CruxBoltSpeedZoneValueType.getDataType(x)) {
                0 -> json.put(key, getBoolean(key, false))
                1, 2, 3 -> json.put(key, getNumber(key, 0))
                4 -> json.put(key, getString(key, ""))
            }
        }
    }

    /**
     * Adds every value in the same order, and with the same defaults, as toJson, so an absent
     * value hashes as false, 0 or an empty string.
     */
    override fun getCrc(): Crc16 {
        val crc = super.getCrc()
        for (x in CruxBoltSpeedZoneValueType.VALUES) {
            val key: String = CruxBoltSpeedZoneValueType.getKey(x)
            when (CruxBoltSpeedZoneValueType.getDataType(x)) {
                0 -> crc.add(getBoolean(key, false))
                1, 2, 3 -> crc.add(getNumber(key, 0))
                4 -> crc.add(getString(key, ""))
            }
        }
        return crc
    }

    override fun toString(): String {
        val name = getString("name", "")
        // All nine ceilings are printed whatever the count, and the text ends with MAX for the
        // open-ended last zone.
        val client_count = getNumber(CruxBoltSpeedZoneValueType.zone_count).toInt()
        val c0 = getNumber(CruxBoltSpeedZoneValueType.zone_1)
        val c1 = getNumber(CruxBoltSpeedZoneValueType.zone_2)
        val c2 = getNumber(CruxBoltSpeedZoneValueType.zone_3)
        val c3 = getNumber(CruxBoltSpeedZoneValueType.zone_4)
        val c4 = getNumber(CruxBoltSpeedZoneValueType.zone_5)
        val c5 = getNumber(CruxBoltSpeedZoneValueType.zone_6)
        val c6 = getNumber(CruxBoltSpeedZoneValueType.zone_7)
        val c7 = getNumber(CruxBoltSpeedZoneValueType.zone_8)
        val c8 = getNumber(CruxBoltSpeedZoneValueType.zone_9)
        val sb = StringBuilder("CloudSpeedZoneCfgDao [")
        sb.append(clId).append(" user=").append(userClIdInt)
            .append(" name=").append(name)
            .append(" count=").append(client_count)
            .append(" ceils=[").append(c0).append(',').append(c1).append(',')
            .append(c2).append(',').append(c3).append(',').append(c4).append(',')
            .append(c5).append(',').append(c6).append(',')
            .append(c7).append(',').append(c8).append(",MAX] ]")
        return sb.toString()
    }

    override fun getCruxBoltTableType(): Int {
        return 13
    }

    fun commit(updateTimeMs: Long, intentTag: String?): Boolean {
        return commitInternal(updateTimeMs, intentTag, true)
    }

    /**
     * The deleted key never reaches the values map. The return is true only when the stored 0 or 1
     * changes: setting true on 0 returns true, and setting true again returns false.
     */
    override fun setBoolean(key: String, value: Boolean): Boolean {
        return if (key == CruxBoltSpeedZoneValueType.getKey(CruxBoltSpeedZoneValueType.deleted)) {
            val changed = mIsDeleted != (if (value) 1 else 0)
            mIsDeleted = if (value) 1 else 0
            changed
        } else super.setBoolean(key, value)
    }

    /**
     * The default is ignored for the deleted key, since mIsDeleted always holds a value.
     */
    override fun getBoolean(key: String, def: Boolean): Boolean {
        return if (key == CruxBoltSpeedZoneValueType.getKey(CruxBoltSpeedZoneValueType.deleted)) {
            mIsDeleted > 0
        } else super.getBoolean(key, def)
    }

    /**
     * Reads with a default of 0, so an absent zone ceiling or zone count reads as 0.
     */
    fun getNumber(valueType: Int): Number {
        val key: String = CruxBoltSpeedZoneValueType.getKey(valueType)
        return getNumber(key, 0)
    }

    /**
     * Value types user_id and id read the user id and cl id fields rather than the values map, so
     * both sides of updateFrom see the real ids.
     */
    override fun getNumber(key: String, def: Number): Number {
        return when (key) {
            CruxBoltSpeedZoneValueType.getKey(CruxBoltSpeedZoneValueType.user_id) -> userClIdInt
            CruxBoltSpeedZoneValueType.getKey(CruxBoltSpeedZoneValueType.id) -> clId
            else -> super.getNumber(key, def)
        }
    }

    /**
     * Writing type id goes through setClId, which also rewrites the token.
     */
    override fun setNumber(key: String, value: Number): Boolean {
        return when (key) {
            // Both ids pass through toLong, so a fractional number coming from updateFrom loses
            // its fraction.
            CruxBoltSpeedZoneValueType.getKey(CruxBoltSpeedZoneValueType.user_id) -> setUserClId(value.toLong())
            CruxBoltSpeedZoneValueType.getKey(CruxBoltSpeedZoneValueType.id) -> setClId(value.toLong())
            else -> super.setNumber(key, value)
        }
    }

    /**
     * Copies the update time and then every listed value from other, and returns true if any
     * setter reports a change. Because it uses this class's setters, deleted, id and user_id land
     * in their own fields, and copying id also rewrites the token.
     */
    fun updateFrom(other: CloudSpeedZoneCfg): Boolean {
        var didChange = setUpdateTimeMs(other.getUpdateTimeMs())
        for (x in CruxBoltSpeedZoneValueType.VALUES) {
            val key: String = CruxBoltSpeedZoneValueType.getKey(x)
            val changed: Boolean = when (CruxBoltSpeedZoneValueType.getDataType(x)) {
                0 -> setBoolean(key, other.getBoolean(key, false))
                1, 2, 3 -> {
                    val value: Number = other.getNumber(key, 0)
                    setNumber(key, value)
                }

                4 -> setString(key, other.getString(key, ""))
                else -> continue
            }
            didChange = didChange or changed
        }
        return didChange
    }

    // The first zone starts at 0, the last zone is open-ended up to Double.MAX_VALUE
    fun getZoneDefs(): Array<ZoneDefn?> {
        // Worked example: a count of 3 with ceilings 10 and 20 gives [0,10], [10,20] and [20,MAX];
        // a count of 1 gives a single [0,MAX] zone.
        val client_count = getNumber(CruxBoltSpeedZoneValueType.zone_count).toInt()
        val c0 = getNumber(CruxBoltSpeedZoneValueType.zone_1).toDouble()
        val c1 = getNumber(CruxBoltSpeedZoneValueType.zone_2).toDouble()
        val c2 = getNumber(CruxBoltSpeedZoneValueType.zone_3).toDouble()
        val c3 = getNumber(CruxBoltSpeedZoneValueType.zone_4).toDouble()
        val c4 = getNumber(CruxBoltSpeedZoneValueType.zone_5).toDouble()
        val c5 = getNumber(CruxBoltSpeedZoneValueType.zone_6).toDouble()
        val c6 = getNumber(CruxBoltSpeedZoneValueType.zone_7).toDouble()
        val c7 = getNumber(CruxBoltSpeedZoneValueType.zone_8).toDouble()
        val c8 = getNumber(CruxBoltSpeedZoneValueType.zone_9).toDouble()
        val ceilings = doubleArrayOf(c0, c1, c2, c3, c4, c5, c6, c7, c8, Double.MAX_VALUE)
        val zones = arrayOfNulls<ZoneDefn>(client_count)
        // Placeholder bounds so no slot stays null; when the count is at least 1, every slot is
        // overwritten below.
        for (i in 0 until client_count) {
            zones[i] = ZoneDefn(0.0, 1.0)
        }
        // A count of 0 returns an empty array.
        if (client_count == 0) return zones
        zones[0] = ZoneDefn(0.0, ceilings[0])
        // The last zone starts at ceiling count-2 (at 0 when it is the only zone), so stored
        // ceilings at or above count-1 are ignored.
        zones[client_count - 1] = ZoneDefn(if (client_count > 1) ceilings[client_count - 2] else 0.0, Double.MAX_VALUE)
        // Middle zones take consecutive ceilings, so each zone starts where the previous one ends.
        for (i in 1 until client_count - 1) {
            zones[i] = ZoneDefn(ceilings[i - 1], ceilings[i])
        }
        return zones
    }

    override fun isDeleted(): Boolean {
        return mIsDeleted > 0
    }

    fun isPrimary(): Boolean {
        val key: String = CruxBoltSpeedZoneValueType.getKey(CruxBoltSpeedZoneValueType.primary)
        return getBoolean(key, false)
    }

    /**
     * Creates the map on first use so an empty or null column still gives callers a writable map.
     */
    override fun values(): MutableMap<String, String> {
        if (mValues_DoNotUseDirectly == null) {
            mValues_DoNotUseDirectly = HashMap()
        }
        return mValues_DoNotUseDirectly!!
    }

    /**
     * The token follows the cl id even when super reports no change; for example, a clId of 42
     * gives the token "42".
     */
    override fun setClId(clId: Long): Boolean {
        val setIt = super.setClId(clId)
        mToken = clId.toString()
        return setIt
    }

    @Deprecated("Deprecated in Java")
    override fun setClId(clId: Int): Boolean {
        val didChange = super.setClId(clId)
        mToken = clId.toString()
        return didChange
    }

    /**
     * Routed through setBoolean so the value lands in mIsDeleted and the return says whether it
     * changed.
     */
    fun setDeleted(deleted: Boolean): Boolean {
        val key: String = CruxBoltSpeedZoneValueType.getKey(CruxBoltSpeedZoneValueType.deleted)
        return setBoolean(key, deleted)
    }

    /**
     * Subclasses register for one local action and receive the db id, cl id and tag of a changed
     * row through onPaceZoneChanged.
     */
    abstract class Listener : LocalIntentListener() {
        companion object {
            private const val PREFIX = "CloudSpeedZoneCfgDao."
            private const val PACE_ZONE_CHANGED = PREFIX + "PACE_ZONE_CHANGED"
            internal fun notifyChanged(context: Context, dbId: Int, clId: Int, intentTag: String?) {
                val intent = Intent(PACE_ZONE_CHANGED)
                intent.putExtra("dbId", dbId)
                intent.putExtra("clId", clId)
                intent.putExtra("intentTag", intentTag)
                sendLocalBroadcast(context, intent)
            }
        }

        override fun onReceive(action: String, intent: Intent) {
            // Any other action, or an intent missing either id (read as -1), falls through to the
            // error log instead of the callback.
            if (action == PACE_ZONE_CHANGED) {
                val dbId = intent.getIntExtra("dbId", -1)
                val clId = intent.getIntExtra("clId", -1)
                val intentTag = intent.getStringExtra("intentTag")
                if (clId != -1 && dbId != -1) {
                    onPaceZoneChanged(dbId, clId, intentTag)
                    return
                }
            }

            Log.e(TAG, "onReceive", action, "FAILED")
        }

        abstract fun onPaceZoneChanged(dbId: Int, clId: Int, intentTag: String?)
        override fun populateFilter(filter: IntentFilter) {
            filter.addAction(PACE_ZONE_CHANGED)
        }
    }

    /**
     * Callback types fixed to this dao for the async single-row and list queries below.
     */
    open class CloudSpeedZoneCfgDaoCallback : StdDatabaseManager.StdDatabaseResultCallback<CloudSpeedZoneCfgDao>()
    open class CloudSpeedZoneCfgDaosCallback : StdDatabaseManager.StdDatabaseResultsCallback<CloudSpeedZoneCfgDao>()
    companion object {
        private const val TAG = "CloudSpeedZoneCfgDao"

        @JvmStatic
        fun queryDbId(dbId: Int, callback: CloudSpeedZoneCfgDaoCallback) {
            StdDatabaseManager.get().queryDbId(CloudSpeedZoneCfgDao::class.java, TAG, dbId, callback)
        }

        @JvmStatic
        fun queryForBtleSync(cloudId: CloudId?, updatedAfterMs: Long, callback: CloudSpeedZoneCfgDaosCallback) {
            // Limits the rows to the given user and to rows updated after updatedAfterMs; the
            // result is delivered to the callback.
            val userVal: StdDatabase.ColVal = CloudDao.QUERY_USER(cloudId, true)
            val updatedVal: StdDatabase.ColVal = CloudDao.QUERY_UPDATED_AFTER_MS(updatedAfterMs)
            StdDatabaseManager.get().query(CloudSpeedZoneCfgDao::class.java, TAG, callback, null, userVal, updatedVal)
        }

        @JvmStatic
        fun queryForClId(clId: Long): CloudSpeedZoneCfgDao? {
            // The synchronous queries must run on a worker thread; the async variants deliver to a
            // callback instead.
            ThreadChecker.assertWorker()
            val colVal: StdDatabase.ColVal = CloudDao.QUERY_CLID2(clId)
            return StdDatabaseManager.db().queryForFirst(CloudSpeedZoneCfgDao::class.java, null, colVal)
        }

        @JvmStatic
        fun queryForToken(token: String): CloudSpeedZoneCfgDao? {
            ThreadChecker.assertWorker()
            val colVal = StdDatabase.ColVal(DbKeys.token, token)
            return StdDatabaseManager.db().queryForFirst(CloudSpeedZoneCfgDao::class.java, null, colVal)
        }

        @JvmStatic
        fun queryForTokenAsync(token: String, callback: CloudSpeedZoneCfgDaoCallback) {
            val colVal = StdDatabase.ColVal(DbKeys.token, token)
            StdDatabaseManager.get()
                .queryForFirst(CloudSpeedZoneCfgDao::class.java, TAG, callback, null, colVal)
        }

        fun queryAll(): List<CloudSpeedZoneCfgDao> {
            // Like the other synchronous queries, this may be called only from a worker thread.
            ThreadChecker.assertWorker()
            return StdDatabaseManager.db().query(CloudSpeedZoneCfgDao::class.java, null)
        }
    }
}
