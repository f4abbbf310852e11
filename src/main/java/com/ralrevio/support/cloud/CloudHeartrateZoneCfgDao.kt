/*
 * Stores one heart-rate zone configuration as an ORMLite row and converts it to and from three
 * other forms: the cloud model CloudHeartrateZoneCfg, the device struct CruxBoltHeartrateZoneCfg,
 * and JSON. Companion query helpers read rows through StdDatabaseManager, either synchronously on
 * a worker thread or asynchronously through the nested callback types. The setters and the
 * updateFrom overloads that return Boolean report whether a stored value changed, so callers can
 * decide whether to commit. Zones are kept as nine ceiling columns plus a count, which zoneDefs
 * turns into floor-to-ceiling ranges, and onChanged broadcasts a local intent that Listener
 * subclasses decode.
 */
package com.ralrevio.support.cloud

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.ralrevio.common.avg.ZoneDefn
import com.ralrevio.common.codecs.Crc16
import com.ralrevio.common.io.JsonWriter
import com.ralrevio.common.log.Log
import com.ralrevio.common.threading.ThreadChecker
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltHeartrateZoneCfg
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType
import com.ralrevio.support.database.StdDatabase
import com.ralrevio.support.database.StdDatabaseManager
import com.ralrevio.support.intents.LocalIntentListener

/**
 * Rows are kept in the table named here, so renaming it makes ORMLite read and write a different
 * table and leaves the existing rows unread.
 */
@DatabaseTable(tableName = "CloudHeartRateZoneCfgDao")
class CloudHeartrateZoneCfgDao : CloudDao() {

    companion object {
        /**
         * TAG is the log tag, the tag passed to the async query calls, and the value TAG() returns
         * to the base class.
         */
        private const val TAG = "CloudHeartrateZoneCfgDao"

        /**
         * These are the column names for the fields below. queryForToken filters on KEY_TOKEN, and
         * toJson reuses some of these names as JSON keys but writes the zone and threshold values
         * under separate snake_case keys.
         */
        private const val KEY_NAME = "name"
        private const val KEY_PRIMARY = "primary"
        private const val KEY_ZONE_COUNT = "zoneCount"
        private const val KEY_ZONE_1 = "zone1"
        private const val KEY_ZONE_2 = "zone2"
        private const val KEY_ZONE_3 = "zone3"
        private const val KEY_ZONE_4 = "zone4"
        private const val KEY_ZONE_5 = "zone5"
        private const val KEY_ZONE_6 = "zone6"
        private const val KEY_ZONE_7 = "zone7"
        private const val KEY_ZONE_8 = "zone8"
        private const val KEY_ZONE_9 = "zone9"
        private const val KEY_THRESHOLD_HEART_RATE = "thresholdHeartRate"
        private const val KEY_AGE = "age"
        private const val KEY_MAXIMUM = "maximum"
        private const val KEY_RESTING = "resting"
        private const val KEY_ORIGINATOR_TYPE_ID = "originator_type_id"
        private const val KEY_TOKEN = "token"
        private const val KEY_IS_DELETED = "isDeleted"

        /**
         * Loads the row with the given local database id and passes it to callback instead of
         * returning it.
         */
        @JvmStatic
        fun queryDbId(dbId: Int, callback: CloudHeartrateZoneCfgDaoCallback) {
            val db: StdDatabaseManager = StdDatabaseManager.get()
            db.queryDbId(CloudHeartrateZoneCfgDao::class.java, TAG, dbId, callback)
        }

        @JvmStatic
        fun queryForClId(clId: Long): CloudHeartrateZoneCfgDao? {
            // The query runs on the calling thread. It is checked with ThreadChecker.warnWorker,
            // while queryForToken uses assertWorker.
            ThreadChecker.warnWorker(TAG, "queryForClId")

            // QUERY_CLID2 builds the where clause from the cloud id. queryForFirst returns null
            // when no row matches, and only one row when several share the id.
            val whereClId = QUERY_CLID2(clId)
            return StdDatabaseManager.db().queryForFirst(CloudHeartrateZoneCfgDao::class.java, null, whereClId)
        }

        @JvmStatic
        fun queryForToken(token: String): CloudHeartrateZoneCfgDao? {
            // This is a blocking query, so it asserts that it is on a worker thread before
            // touching the database.
            ThreadChecker.assertWorker()

            // Matches the token column exactly. A null result means no stored row carries this
            // token.
            val whereToken = StdDatabase.ColVal(KEY_TOKEN, token)
            return StdDatabaseManager.db()
                    .queryForFirst(CloudHeartrateZoneCfgDao::class.java, null, whereToken)
        }

        /**
         * Asynchronous form of queryForToken: it does no thread check here, and the first match,
         * if any, goes to callback.
         */
        @JvmStatic
        fun queryForTokenAsync(token: String, callback: CloudHeartrateZoneCfgDaoCallback) {
            val whereToken = StdDatabase.ColVal(KEY_TOKEN, token)
            StdDatabaseManager.get()
                    .queryForFirst(CloudHeartrateZoneCfgDao::class.java, TAG, callback, null,
                            whereToken)
        }

        @JvmStatic
        fun queryForBtleSync(cloudId: CloudId?, updatedAfterMs: Long,
                             callback: CloudHeartrateZoneCfgDaosCallback) {
            // Both conditions go into one query, selecting this user's configurations updated
            // after updatedAfterMs. The results arrive through callback.
            val queryByUserId = QUERY_USER(cloudId, true)
            val queryByUpdated = QUERY_UPDATED_AFTER_MS(updatedAfterMs)
            StdDatabaseManager.get()
                    .query(CloudHeartrateZoneCfgDao::class.java, TAG, callback, null,
                            queryByUserId, queryByUpdated)
        }

        /**
         * No where clause is given, so rows flagged as deleted are returned too.
         */
        fun queryAll(): List<CloudHeartrateZoneCfgDao> {
            ThreadChecker.assertWorker()
            return StdDatabaseManager.db().query(CloudHeartrateZoneCfgDao::class.java, null)
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // FIELDS
    ///////////////////////////////////////////////////////////////////////////////////////

    @DatabaseField(columnName = KEY_NAME)
    var name: String = ""

    /**
     * Stored as an Int. createCruxBoltHeartrateZoneCfg treats any value above 0 as primary, while
     * setPrimary(Boolean) writes only 0 or 1.
     */
    @DatabaseField(columnName = KEY_PRIMARY)
    var primary: Int = 0

    /**
     * zoneDefs sizes its result from this count. Zone columns beyond the count are still stored,
     * hashed and sent to the device.
     */
    @DatabaseField(columnName = KEY_ZONE_COUNT)
    private var zoneCount = 0

    /**
     * zone1 to zone9 hold zone ceilings in bpm, in order. zoneDefs reads the first zoneCount - 1
     * of them as upper bounds.
     */
    @DatabaseField(columnName = KEY_ZONE_1)
    private var zone1 = 0

    @DatabaseField(columnName = KEY_ZONE_2)
    private var zone2 = 0

    @DatabaseField(columnName = KEY_ZONE_3)
    private var zone3 = 0

    @DatabaseField(columnName = KEY_ZONE_4)
    private var zone4 = 0

    @DatabaseField(columnName = KEY_ZONE_5)
    private var zone5 = 0

    @DatabaseField(columnName = KEY_ZONE_6)
    private var zone6 = 0

    @DatabaseField(columnName = KEY_ZONE_7)
    private var zone7 = 0

    @DatabaseField(columnName = KEY_ZONE_8)
    private var zone8 = 0

    @DatabaseField(columnName = KEY_ZONE_9)
    private var zone9 = 0

    @DatabaseField(columnName = KEY_THRESHOLD_HEART_RATE)
    var thresholdHeartRate = 0

    /**
     * Kept as a Double here but narrowed to Float for the device struct, so a value that
     * round-trips through CruxBoltHeartrateZoneCfg can lose precision.
     */
    @DatabaseField(columnName = KEY_AGE)
    var age = 0.0

    @DatabaseField(columnName = KEY_MAXIMUM)
    var maximum = 0

    @DatabaseField(columnName = KEY_RESTING)
    var resting = 0

    @DatabaseField(columnName = KEY_ORIGINATOR_TYPE_ID)
    var originatorTypeId = 0

    /**
     * updateFrom(CloudHeartrateZoneCfg) fills this column with the cloud id in string form.
     */
    @DatabaseField(columnName = KEY_TOKEN)
    var mToken: String? = null

    /**
     * setDeleted writes 0 or 1 here, and isDeleted reads any positive value as deleted.
     */
    @DatabaseField(columnName = KEY_IS_DELETED)
    protected var mIsDeleted: Int = 0

    ///////////////////////////////////////////////////////////////////////////////////////
    // GET
    ///////////////////////////////////////////////////////////////////////////////////////

    fun getZone1(): Int {
        return zone1
    }

    fun getZone2(): Int {
        return zone2
    }

    fun getZone3(): Int {
        return zone3
    }

    fun getZone4(): Int {
        return zone4
    }

    fun getZone5(): Int {
        return zone5
    }

    fun getZone6(): Int {
        return zone6
    }

    fun getZone7(): Int {
        return zone7
    }

    fun getZone8(): Int {
        return zone8
    }

    fun getZone9(): Int {
        return zone9
    }

    fun getZoneCount(): Int {
        return zoneCount
    }

    override fun getToken(): String? {
        return mToken
    }

    protected override fun TAG(): String {
        return TAG
    }

    ///////////////////////////////////////////////////////////////////////////////////////

    protected override fun onChanged(intentTag: String?) {
        // The base handling runs first. Then Listener broadcasts this row's local id, cloud id and
        // intentTag so that registered listeners can react.
        super.onChanged(intentTag)
        Listener.notifyChanged(StdDatabaseManager.db().getContext(), dbId, mClId, intentTag)
    }

    override fun toJson(json: JsonWriter, full: Boolean) {
        // Base fields are written first. The zone and threshold keys below differ from their
        // column names, so JSON and the schema use different spellings.
        super.toJson(json, full)
        json.put(KEY_NAME, name)
        json.put(KEY_PRIMARY, primary)
        json.put("zone_count", zoneCount)
        json.put("zone_1", zone1)
        json.put("zone_2", zone2)
        json.put("zone_3", zone3)
        json.put("zone_4", zone4)
        json.put("zone_5", zone5)
        json.put("zone_6", zone6)
        json.put("zone_7", zone7)
        json.put("zone_8", zone8)
        json.put("zone_9", zone9)
        json.put("threshold_heart_rate", thresholdHeartRate)
        json.put(KEY_AGE, age)
        json.put(KEY_MAXIMUM, maximum)
        json.put(KEY_RESTING, resting)
        json.put(KEY_ORIGINATOR_TYPE_ID, originatorTypeId)
    }

    override fun getCrc(): Crc16 {
        // Extends the CloudDao checksum in a fixed order, so adding, removing or reordering any
        // add changes the value for every row. Each number is hashed as its decimal text; for
        // example, age 30.0 adds "30.0". This override does not add the token or the deleted flag.
        return super.getCrc().apply {
            add(mClId.toString())
            add(name)
            add(primary.toString())
            add(zoneCount.toString())
            add(zone1.toString())
            add(zone2.toString())
            add(zone3.toString())
            add(zone4.toString())
            add(zone5.toString())
            add(zone6.toString())
            add(zone7.toString())
            add(zone8.toString())
            add(zone9.toString())
            add(thresholdHeartRate.toString())
            add(age.toString())
            add(maximum.toString())
            add(resting.toString())
            add(originatorTypeId.toString())
        }
    }

    override fun toString(): String {
        val sb = StringBuilder()
        // Builds debug text only. The ceils list prints all nine zone columns whatever zoneCount
        // is.
        sb.append("CloudHeartrateZoneCfgDao [")
                .append(mClId).append(", userId=").append(mUserClId)
                .append(", name=").append(name)
                .append(", primary=").append(primary)
                .append(", count=").append(zoneCount)
                .append(", ceils=[")
                .append(zone1).append(',').append(zone2).append(',')
                .append(zone3).append(',').append(zone4).append(',')
                .append(zone5).append(',').append(zone6).append(',')
                .append(zone7).append(',').append(zone8).append(',')
                .append(zone9).append(']')
                .append(" thresholdHeartRate=").append(thresholdHeartRate)
                .append(", age=").append(age)
                .append(", maximum=").append(maximum)
                .append(", resting=").append(resting)
                .append(", originatorTypeId=").append(originatorTypeId)
                .append(']')
        return sb.toString()
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // ACTIONS
    ///////////////////////////////////////////////////////////////////////////////////////

    override fun getCruxBoltTableType(): Int {
        // Identifies this record kind to the device sync code as the heart-rate zone configuration
        // table.
        return CruxBoltTableType.HEARTRATE_ZONE_CFGS
    }

    fun delete(): Boolean {
        // The delete is synchronous, so it must run on a worker thread.
        ThreadChecker.assertWorker()

        // Removes this object's row and returns the database's Boolean result.
        return StdDatabaseManager.db().delete(this)
    }

    fun commit(updateTimeMs: Long, intentTag: String?): Boolean {
        // Delegates to the base commitInternal and passes true as its third argument.
        return commitInternal(updateTimeMs, intentTag, true)
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // CHANGE
    ///////////////////////////////////////////////////////////////////////////////////////

    fun setToken(token: String?): Boolean {
        // Each setter stores the value unconditionally and reports whether it differed, which lets
        // updateFrom build a single change flag.
        val changed = mToken != token
        mToken = token
        return changed
    }

    fun setName(name: String): Boolean {
        val changed = this.name != name
        this.name = name
        return changed
    }

    fun setPrimary(primary: Int): Boolean {
        val changed = this.primary != primary
        this.primary = primary
        return changed
    }

    fun setPrimary(primary: Boolean): Boolean {
        // Parsed as (this.primary == 1) != primary. Example: a stored 2 with primary=true gives
        // false != true, so changed is true and the field becomes 1.
        val changed = this.primary == 1 != primary
        this.primary = if (primary) 1 else 0
        return changed
    }

    fun setZoneCount(zoneCount: Int): Boolean {
        val changed = this.zoneCount != zoneCount
        this.zoneCount = zoneCount
        return changed
    }


    fun setZone1(zone: Int): Boolean {
        val changed = this.zone1 != zone
        this.zone1 = zone
        return changed
    }

    fun setZone2(zone: Int): Boolean {
        val changed = this.zone2 != zone
        this.zone2 = zone
        return changed
    }

    fun setZone3(zone: Int): Boolean {
        val changed = this.zone3 != zone
        this.zone3 = zone
        return changed
    }

    fun setZone4(zone: Int): Boolean {
        val changed = this.zone4 != zone
        this.zone4 = zone
        return changed
    }

    fun setZone5(zone: Int): Boolean {
        val changed = this.zone5 != zone
        this.zone5 = zone
        return changed
    }

    fun setZone6(zone: Int): Boolean {
        val changed = this.zone6 != zone
        this.zone6 = zone
        return changed
    }

    fun setZone7(zone: Int): Boolean {
        val changed = this.zone7 != zone
        this.zone7 = zone
        return changed
    }

    fun setZone8(zone: Int): Boolean {
        val changed = this.zone8 != zone
        this.zone8 = zone
        return changed
    }

    fun setZone9(zone: Int): Boolean {
        val changed = this.zone9 != zone
        this.zone9 = zone
        return changed
    }

    fun setThresholdHeartRate(thresholdHeartRate: Int): Boolean {
        val changed = this.thresholdHeartRate != thresholdHeartRate
        this.thresholdHeartRate = thresholdHeartRate
        return changed
    }

    fun setMaximum(maximum: Int): Boolean {
        val changed = this.maximum != maximum
        this.maximum = maximum
        return changed
    }

    fun setResting(resting: Int): Boolean {
        val changed = this.resting != resting
        this.resting = resting
        return changed
    }

    /**
     * The comparison is exact, so 30.0 against 30.000001 counts as a change.
     */
    fun setAge(age: Double): Boolean {
        val changed = this.age != age
        this.age = age
        return changed
    }

    fun setOriginatorTypeId(originatorTypeId: Int): Boolean {
        val changed = this.originatorTypeId != originatorTypeId
        this.originatorTypeId = originatorTypeId
        return changed
    }

    /**
     * Copies the token, the synced values and the deleted flag from another row. The cloud id and
     * user id stay as they are.
     */
    fun updateFrom(other: CloudHeartrateZoneCfgDao): Boolean {
        var changed = false

        // Uses the non-short-circuit or, so every setter runs and every field is copied even after
        // the first change. With || the copying would stop at the first difference.
        changed = changed or setToken(other.getToken())
        changed = changed or setName(other.name)
        changed = changed or setPrimary(other.primary)
        changed = changed or setZoneCount(other.zoneCount)
        changed = changed or setZone1(other.zone1)
        changed = changed or setZone2(other.zone2)
        changed = changed or setZone3(other.zone3)
        changed = changed or setZone4(other.zone4)
        changed = changed or setZone5(other.zone5)
        changed = changed or setZone6(other.zone6)
        changed = changed or setZone7(other.zone7)
        changed = changed or setZone8(other.zone8)
        changed = changed or setZone9(other.zone9)
        changed = changed or setThresholdHeartRate(other.thresholdHeartRate)
        changed = changed or setMaximum(other.maximum)
        changed = changed or setResting(other.resting)
        changed = changed or setAge(other.age)
        changed = changed or setOriginatorTypeId(other.originatorTypeId)

        changed = changed or setDeleted(other.isDeleted())

        return changed
    }

    /**
     * Applies a cloud model to this row. Null cloud values fall back to "" or 0, so a missing zone
     * becomes a 0 ceiling and counts as a change if a non-zero value was stored.
     */
    fun updateFrom(other: CloudHeartrateZoneCfg): Boolean {
        var changed = false

        // The token column takes the cloud id in string form, so queryForToken can later find this
        // row by that id.
        changed = changed or setToken(other.clId.toString())
        changed = changed or setName(other.name ?: "")
        // Uses the Boolean overload, which stores primary as 0 or 1.
        changed = changed or setPrimary(other.isPrimary)
        changed = changed or setDeleted(other.isDeleted)

        changed = changed or setZoneCount(other.zoneCount ?: 0)
        changed = changed or setZone1(other.zone1 ?: 0)
        changed = changed or setZone2(other.zone2 ?: 0)
        changed = changed or setZone3(other.zone3 ?: 0)
        changed = changed or setZone4(other.zone4 ?: 0)
        changed = changed or setZone5(other.zone5 ?: 0)
        changed = changed or setZone6(other.zone6 ?: 0)
        changed = changed or setZone7(other.zone7 ?: 0)
        changed = changed or setZone8(other.zone8 ?: 0)
        changed = changed or setZone9(other.zone9 ?: 0)
        changed = changed or setThresholdHeartRate(other.thresholdHeartRate ?: 0)
        changed = changed or setMaximum(other.max ?: 0)
        changed = changed or setResting(other.resting ?: 0)
        changed = changed or setAge(other.age ?: 0.0)
        changed = changed or setOriginatorTypeId(other.originatorTypeId ?: 0)

        // Unlike the row-to-row overload, this one also takes the cloud user id and cloud id and
        // adds their change results to the returned flag.
        changed = changed or setUserClId(other.userClId)
        changed = changed or setClId(other.clId)

        return changed
    }

    /**
     * Builds one ZoneDefn per used zone, with each zone's floor set to the previous zone's
     * ceiling. Example: zoneCount 3 with zone1=120 and zone2=140 gives (0,120), (120,140) and
     * (140, Int.MAX_VALUE).
     */
    val zoneDefs: Array<ZoneDefn>
        get() {
            val ceilingsAndMax = intArrayOf(zone1, zone2, zone3, zone4, zone5, zone6, zone7, zone8,
                    zone9, Integer.MAX_VALUE)
            // Every slot is overwritten below, so the (0,1) placeholder is never returned. A
            // zoneCount of 0 gives no zones.
            val defns = Array<ZoneDefn>(zoneCount) {
                ZoneDefn(0.0, 1.0)
            }
            if (zoneCount == 0) return defns
            // The first zone always starts at 0 bpm. With zoneCount 1, the next statement
            // overwrites this slot with (0, Int.MAX_VALUE).
            defns[0] = ZoneDefn(0.0, ceilingsAndMax[0].toDouble())
            // The last zone's floor is the ceiling of the zone before it, at index zoneCount - 2
            // (at 0 when it is the only zone). Its own ceiling is not used.
            defns[zoneCount - 1] = ZoneDefn(if (zoneCount > 1) ceilingsAndMax[zoneCount - 2].toDouble() else 0.0, Integer.MAX_VALUE.toDouble())
            // Middle zones, at indices 1 through zoneCount - 2, run from the previous ceiling to
            // their own. With zoneCount 2 the loop body never runs.
            for (zone in 1 until zoneCount - 1)
                defns[zone] = ZoneDefn(ceilingsAndMax[zone - 1].toDouble(), ceilingsAndMax[zone].toDouble())
            return defns
        }

    /**
     * Starts from createWrapperDefault() and overwrites the fields below. originatorTypeId and the
     * token are not copied onto the struct.
     */
    fun createCruxBoltHeartrateZoneCfg(): CruxBoltHeartrateZoneCfg {
        val cfg = CruxBoltHeartrateZoneCfg.createWrapperDefault()

        cfg.age = age.toFloat()
        // Ceiling indices on the struct start at 1, so zone1 goes to index 1. All nine ceilings
        // are written whatever zoneCount is.
        cfg.setCeilingBpm(1, zone1)
        cfg.setCeilingBpm(2, zone2)
        cfg.setCeilingBpm(3, zone3)
        cfg.setCeilingBpm(4, zone4)
        cfg.setCeilingBpm(5, zone5)
        cfg.setCeilingBpm(6, zone6)
        cfg.setCeilingBpm(7, zone7)
        cfg.setCeilingBpm(8, zone8)
        cfg.setCeilingBpm(9, zone9)
        cfg.cloudId = clId
        // The user id is read as an Int and widened to Long for the struct.
        cfg.cloudUserId = getUserClIdInt().toLong()
        cfg.isDeleted = isDeleted()
        cfg.maxBpm = maximum
        cfg.name = name
        // Any positive primary value becomes true.
        cfg.isPrimary = primary > 0
        cfg.restingBpm = resting
        cfg.thresholdHeartRateBpm = thresholdHeartRate
        // Carries the row's last update time as an absolute millisecond timestamp.
        cfg.updateAbsTimeMs = getUpdateTimeMs()
        cfg.zoneCount = zoneCount

        return cfg
    }

    /**
     * Does the reverse of createCruxBoltHeartrateZoneCfg. It assigns fields directly and returns
     * nothing, so callers get no change flag, and originatorTypeId keeps its current value.
     */
    fun updateFrom(other: CruxBoltHeartrateZoneCfg) {
        // Widens the Float age back to a Double.
        this.age = other.age.toDouble()

        this.zone1 = other.getCeilingBpm(1)
        this.zone2 = other.getCeilingBpm(2)
        this.zone3 = other.getCeilingBpm(3)
        this.zone4 = other.getCeilingBpm(4)
        this.zone5 = other.getCeilingBpm(5)
        this.zone6 = other.getCeilingBpm(6)
        this.zone7 = other.getCeilingBpm(7)
        this.zone8 = other.getCeilingBpm(8)
        this.zone9 = other.getCeilingBpm(9)

        // The cloud ids, and below them the token and update time, are set through the setters.
        // Their Boolean results are dropped.
        setClId(other.cloudId)
        setUserClId(other.cloudUserId)
        this.maximum = other.maxBpm
        this.name = other.name
        this.resting = other.restingBpm
        this.thresholdHeartRate = other.thresholdHeartRateBpm

        setToken(other.token)
        // Takes the device's update time rather than recording a new one.
        setUpdateTimeMs(other.updateAbsTimeMs)

        this.zoneCount = other.zoneCount

        setDeleted(other.isDeleted)
        // Stores primary as 0 or 1 from the struct's Boolean.
        this.primary = if (other.isPrimary) 1 else 0
    }

    fun setDeleted(deleted: Boolean): Boolean {
        // Compares against the 0/1 encoding, so a stored 2 with deleted=true reports a change and
        // is rewritten as 1.
        val changed = mIsDeleted != if (deleted) 1 else 0
        mIsDeleted = if (deleted) 1 else 0
        return changed
    }

    override fun isDeleted(): Boolean {
        return mIsDeleted > 0
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    // CALLBACKS
    ///////////////////////////////////////////////////////////////////////////////////////

    open class CloudHeartrateZoneCfgDaoCallback :
            StdDatabaseManager.StdDatabaseResultCallback<CloudHeartrateZoneCfgDao>()

    /**
     * queryDbId and queryForTokenAsync use the singular callback type, and queryForBtleSync uses
     * this plural one.
     */
    open class CloudHeartrateZoneCfgDaosCallback :
            StdDatabaseManager.StdDatabaseResultsCallback<CloudHeartrateZoneCfgDao>()

    ///////////////////////////////////////////////////////////////////////////////////////
    // INTENTS
    ///////////////////////////////////////////////////////////////////////////////////////

    abstract class Listener : LocalIntentListener() {

        /**
         * A subclass registers for a single action and receives the decoded ids in
         * onHeartRateZoneChanged.
         */
        companion object {

            private const val PREFIX = "CloudHeartrateZoneCfgDao."

            /**
             * The prefix keeps this action name apart from other broadcast actions.
             */
            private const val HEART_RATE_ZONE_CHANGED = PREFIX + "HEART_RATE_ZONE_CHANGED"

            /**
             * Packs the local id, cloud id and tag as extras. These extra keys must match the ones
             * onReceive reads.
             */
            internal fun notifyChanged(context: Context, clDaoDbId: Int, clId: Int, intentTag: String?) {
                val intent = Intent(HEART_RATE_ZONE_CHANGED)
                intent.putExtra("dbId", clDaoDbId)
                intent.putExtra("clId", clId)
                intent.putExtra("intentTag", intentTag)
                LocalIntentListener.sendLocalBroadcast(context, intent)
            }
        }

        protected override fun onReceive(action: String, intent: Intent) {
            if (action == HEART_RATE_ZONE_CHANGED) {
                // -1 is the default for a missing extra, so a real dbId or clId of -1 is treated
                // the same as a missing one.
                val dbId = intent.getIntExtra("dbId", -1)
                val clId = intent.getIntExtra("clId", -1)
                val intentTag = intent.getStringExtra("intentTag")

                // Both ids are required. If either is missing, control falls through to the error
                // log.
                if (clId != -1 && dbId != -1) {
                    onHeartRateZoneChanged(dbId, clId, intentTag)
                    return
                }
            }

            // Reached for any other action, or for a change intent that lacks an id.
            Log.e(TAG, "onReceive", action, "FAILED")
        }

        /**
         * Receives the ids of the changed row. intentTag may be null, because notifyChanged
         * accepts null.
         */
        abstract fun onHeartRateZoneChanged(dbId: Int, clId: Int, intentTag: String?)

        override fun populateFilter(filter: IntentFilter) {
            // Only this action is added to the filter, so a registered receiver is subscribed to
            // no other action.
            filter.addAction(HEART_RATE_ZONE_CHANGED)
        }

    }
}
