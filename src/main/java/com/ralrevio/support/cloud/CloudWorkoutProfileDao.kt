/*
 * Stores one workout profile as an ORMLite row and converts it into a native Bolt profile, a JSON
 * object and a CRC. Each conversion walks CruxBoltWorkoutProfileValueType.VALUES and dispatches on
 * get_value_data_type to one of four typed getters. Each getter first answers the few value types
 * that have their own column. For any other type, it looks the value up by its type string in the
 * serialized values map and falls back to a default. The token is always the text of the cloud id,
 * so the setClId overrides update both together.
 */
package com.ralrevio.support.cloud

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.ralrevio.common.codecs.Crc16
import com.ralrevio.common.io.JsonWriter
import com.ralrevio.crux.display.CruxDisplayCfg
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltTableType
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltWorkoutProfile
import java.io.IOException

/**
 * ORMLite finds existing rows by this table name and the column names in DbKeys, so renaming
 * either would leave stored rows unreadable.
 */
@DatabaseTable(tableName = "CloudWorkoutProfileDao")
@Deprecated("Replaced by KCloudWorkoutProfile, only kept around for migration")
class CloudWorkoutProfileDao : CloudDao(), StdCloudSyncable {

    /**
     * These strings are the stored column names, so they must stay stable even where they differ
     * from the field names, as with heartRateZoneCloudId.
     */
    private object DbKeys {
        const val localProfileId = "localProfileId"
        const val heartRateZoneClId = "heartRateZoneCloudId"
        const val powerZoneClId = "powerZoneCloudId"

        const val values = "values"

        const val token = "token"
        const val name = "name"
        const val workoutType = "workoutType"
        const val autoPause = "autoPause"
        const val autoLap = "autoLap"
        const val autoLapUnit = "autoLapUnit"
        const val autoLapUnitType = "autoLapUnitType"
        const val countdown = "countdown"
        const val enableGps = "enableGps"
        const val generalAudioAnnouncements = "generalAudioAnnouncements"
        const val autoLapInterval = "autoLapInterval"
        const val deleted = "deleted"
    }

    companion object {
        const val TAG = "CloudWorkoutProfileDao"

        /**
         * Gives the fallback for a boolean value type that has no entry in the values map. Types
         * 21 and 19 fall back to false, and every other type falls back to true.
         */
        private fun getDefaultBool(valueType: Int): Boolean {
            when (valueType) {
                21 -> return false
                19 -> return false
            }
            return true
        }

        /**
         * Every branch returns 0, so a missing numeric entry always reads as 0, and getFloat turns
         * that into 0.0f.
         */
        private fun getDefaultNumber(valueType: Int): Number {
            when (valueType) {
                16 -> return 0
                40 -> return 0
            }
            return 0
        }
    }

    @DatabaseField(columnName = DbKeys.localProfileId)
    private var mLocalProfileId = 0

    @DatabaseField(columnName = DbKeys.heartRateZoneClId)
    private var mHeartRateZoneClId = 0

    @DatabaseField(columnName = DbKeys.powerZoneClId)
    private var mPowerZoneClId = 0

    /**
     * Holds every setting that has no column of its own, keyed by value-type string, plus the
     * #DisplayCfg# entry. It can be null after a load, so read it through values(), which creates
     * the map on demand.
     */
    @DatabaseField(columnName = DbKeys.values, dataType = DataType.SERIALIZABLE)
    private var mValues_DoNotUseDirectly: HashMap<String, String>? = null

    @DatabaseField(columnName = DbKeys.token)
    private var mToken = ""

    @DatabaseField(columnName = DbKeys.name)
    private var mName = ""

    @DatabaseField(columnName = DbKeys.workoutType)
    private var mWorkoutType = 255

    @DatabaseField(columnName = DbKeys.autoPause)
    private var mAutoPause = false

    @DatabaseField(columnName = DbKeys.autoLap)
    private var mAutoLap = 0

    @DatabaseField(columnName = DbKeys.autoLapUnit)
    private var mAutoLapUnit = 1

    @DatabaseField(columnName = DbKeys.autoLapUnitType)
    private var mAutoLapUnitType = 0

    @DatabaseField(columnName = DbKeys.countdown)
    private var mCountdown = 0

    @DatabaseField(columnName = DbKeys.enableGps)
    private var mEnableGps = true

    /**
     * This is stored as an int but exposed as a boolean: getBoolean reports type 21 as true only
     * when the stored value is above zero.
     */
    @DatabaseField(columnName = DbKeys.generalAudioAnnouncements)
    private var mGeneralAudioAnnouncements = 0

    @DatabaseField(columnName = DbKeys.autoLapInterval)
    private var mAutoLapInterval = 10f

    /**
     * Any value above zero counts as deleted, both in isDeleted and when type 19 is read.
     */
    @DatabaseField(columnName = DbKeys.deleted)
    private var mDeleted = 0

    override fun TAG(): String {
        return TAG
    }

    @Throws(IOException::class)
    override fun toJson(json: JsonWriter, full: Boolean) {
        super.toJson(json, full)

        for (valueType in CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.VALUES) {
            if (valueType != 19) { // deleted flag is not written
                val key = CruxBoltWorkoutProfile.get_value_type_string(valueType)

                // 0 bool, 1 uint8, 2 uint32, 3 float, 4 string
                when (CruxBoltWorkoutProfile.get_value_data_type(valueType)) {
                    0 ->
                        json.put(key, getBoolean(valueType))
                    1 ->
                        json.put(key, getInteger(valueType))
                    2 ->
                        json.put(key, getInteger(valueType))
                    3 ->
                        json.put(key, getFloat(valueType))
                    4 ->
                        json.put(key, getString(valueType))
                }
            }
        }
    }

    /**
     * Extends the base CRC with the text of each value type in VALUES order. This includes type
     * 19, which toJson skips, so flipping the deleted flag changes the CRC even though the JSON
     * stays the same.
     */
    override fun getCrc(): Crc16 {
        val crc = super.getCrc()

        for (valueType in CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.VALUES) {
            when (CruxBoltWorkoutProfile.get_value_data_type(valueType)) {
                0 ->
                    crc.add(getBoolean(valueType).toString())
                1 ->
                    crc.add(getInteger(valueType).toString())
                2 ->
                    crc.add(getInteger(valueType).toString())
                3 ->
                    crc.add(getFloat(valueType).toString())
                4 ->
                    crc.add(getString(valueType))
            }
        }

        return crc
    }

    override fun toString(): String {
        return "CloudWorkoutProfileDao []"
    }

    // Required implementations

    override fun getCruxBoltTableType(): Int {
        return CruxBoltTableType.WORKOUT_PROFILES
    }

    override fun getToken(): String {
        return mToken
    }

    /**
     * Sets the token to the decimal text of the id, so 4711 becomes "4711". The returned flag
     * comes only from the base setter.
     */
    override fun setClId(clId: Long): Boolean {
        val changed = super.setClId(clId)
        mToken = clId.toString()
        return changed
    }

    @Deprecated("Deprecated in Java")
    override fun setClId(clId: Int): Boolean {
        val changed = super.setClId(clId)
        mToken = clId.toString()
        return changed
    }

    /**
     * Copies each value type into a new native wrapper using the setter that matches its data
     * type; uint32 values are widened to Long. The display config and the update time are attached
     * last.
     */
    fun createCProfile(): CruxBoltWorkoutProfile {
        val cProfile = CruxBoltWorkoutProfile.createWrapper()

        for (valueType in CruxBoltWorkoutProfile.CruxBoltWorkoutProfileValueType.VALUES) {
            when (CruxBoltWorkoutProfile.get_value_data_type(valueType)) {
                0 ->
                    cProfile.setBool(valueType, getBoolean(valueType))
                1 ->
                    cProfile.setUint8(valueType, getInteger(valueType))
                2 ->
                    cProfile.setUint32(valueType, getInteger(valueType).toLong())
                3 ->
                    cProfile.setFloat(valueType, getFloat(valueType))
                4 ->
                    cProfile.setString(valueType, getString(valueType))
            }
        }

        // The display config is not an enumerated value type; it is kept as an encoded string
        // under this fixed key in the values map.
        val displayCfgBoltEncodedValue = values()["#DisplayCfg#"]

        val displayCfg = if (displayCfgBoltEncodedValue !=
            null
        ) CruxDisplayCfg.decodeFromString(displayCfgBoltEncodedValue) else null
        // Passes the decoded config's borrowedInstance handle, or 0L when the key is absent or
        // decoding returns null.
        cProfile.setDisplayCfg(displayCfg?.borrowedInstance ?: 0L)

        cProfile.setUpdateAbsTimeMs(updateTimeMs)

        return cProfile
    }

    override fun isDeleted(): Boolean {
        return mDeleted > 0
    }

    // Value types backed by their own column; all others are read from the values map
    private fun getInteger(valueType: Int): Int {
        // Type 44 returns the base class cloud id, the same value setClId stores. An unlisted type
        // such as 16 is read by its type string through getNumber, with a default of 0.
        when (valueType) {
            42 -> return mWorkoutType
            46 -> return mHeartRateZoneClId
            48 -> return mPowerZoneClId
            36 -> return mAutoLap
            37 -> return mAutoLapUnit
            38 -> return mAutoLapUnitType
            39 -> return mCountdown
            44 -> return mClId
        }

        val key = CruxBoltWorkoutProfile.get_value_type_string(valueType)
        return getNumber(key, getDefaultNumber(valueType)).toInt()
    }

    /**
     * Only type 34 has its own column. Any other float is read from the map, so a missing entry
     * gives 0.0f.
     */
    private fun getFloat(valueType: Int): Float {
        when (valueType) {
            34 -> return mAutoLapInterval
        }

        val key = CruxBoltWorkoutProfile.get_value_type_string(valueType)
        return getNumber(key, getDefaultNumber(valueType)).toFloat()
    }

    /**
     * Type 35 comes from the name column; any other string type falls back to an empty string when
     * its key is absent.
     */
    private fun getString(valueType: Int): String {
        when (valueType) {
            35 -> return mName
        }
        val key = CruxBoltWorkoutProfile.get_value_type_string(valueType)
        return getString(key, "")
    }

    /**
     * These four types come from columns, so getDefaultBool's false cases for 19 and 21 are never
     * reached through this method.
     */
    private fun getBoolean(valueType: Int): Boolean {
        when (valueType) {
            10 -> return mAutoPause
            20 -> return mEnableGps
            21 -> return mGeneralAudioAnnouncements > 0
            19 -> return mDeleted > 0
        }

        val key = CruxBoltWorkoutProfile.get_value_type_string(valueType)
        return getBoolean(key, getDefaultBool(valueType))
    }

    /**
     * Creates the map on the first call and stores it in the field, so every later call and the
     * serialized column see the same instance.
     */
    override fun values(): Map<String, String> {
        if (mValues_DoNotUseDirectly == null) mValues_DoNotUseDirectly =
            HashMap()
        return mValues_DoNotUseDirectly!!
    }
}
