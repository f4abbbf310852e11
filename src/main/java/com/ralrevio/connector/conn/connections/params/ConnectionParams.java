package com.ralrevio.connector.conn.connections.params;

import android.content.Context;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.io.JsonWriter.IJsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet.ConnectionParamsMergeResult;

import java.io.IOException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ConnectionParams identify a HardwareConnector connection.
 * <p>
 * A ConnectionParams is constructed from a NetworkType, a SensorType and a device name. Two
 * ConnectionParams are equal when their class, NetworkType and SensorType match.
 */
public abstract class ConnectionParams implements IJsonWriter {

    private static final String TAG = "ConnectionParams";

    private static final String KEY_NETWORK_TYPE = "networkType";
    private static final String KEY_SENSOR_TYPE = "sensorType";
    private static final String KEY_DEVICE_NAME = "deviceName";

    public static final int RSSI_UNKNOWN = 0;

    /**
     * Last RSSI values and the times they were set, keyed by ConnectionParams
     */
    private static final ConcurrentHashMap<ConnectionParams, Integer> RSSI_DBM = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<ConnectionParams, Long> RSSI_TIMES_MS = new ConcurrentHashMap<>();

    private final NetworkType mNetworkType;
    private final SensorType mSensorType;
    private final String mName;

    private final ProductType mProductTypeFromName;
    private final ProductType mProductTypeFromSensorType;

    private Prefs mPrefs_DoNotUseDirectly;

    //-----------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------

    protected ConnectionParams(JSONObject jsonObject) throws JSONException {
        // Any failure, including a missing key or an enum name that does not exist, is rethrown as
        // a JSONException that carries only the message.
        try {
            mNetworkType = Enum.valueOf(NetworkType.class, jsonObject.getString(KEY_NETWORK_TYPE));
            SensorType sensorType = Enum.valueOf(SensorType.class, jsonObject.getString(KEY_SENSOR_TYPE));
            mProductTypeFromSensorType = ProductType.fromSensorType(sensorType);
            mSensorType = sensorType;

            mName = jsonObject.getString(KEY_DEVICE_NAME);
            mProductTypeFromName = ProductType.fromName(mName);
        } catch (Exception e) {
            Log.e(TAG, "construct", e);
            e.printStackTrace();
            throw new JSONException(e.getMessage());
        }
    }

    protected ConnectionParams(NetworkType networkType, SensorType sensorType, String name) {
        mNetworkType = networkType;
        if (name != null) {
            mName = name;
            mProductTypeFromName = ProductType.fromName(mName);
        } else {
            // A null name is stored as "" so getName never returns null. The product type from the
            // name stays null, so fixSensorType returns sensorType unchanged.
            mName = "";
            mProductTypeFromName = null;
        }
        // The name can override the given SensorType. The JSON constructor does not do this and
        // takes the stored type as is. toJson writes the already corrected type, so a round trip
        // keeps it.
        mSensorType = fixSensorType(sensorType, mProductTypeFromName);
        mProductTypeFromSensorType = ProductType.fromSensorType(mSensorType);
    }

    //-----------------------------------------------------------------------
    // Equals
    //-----------------------------------------------------------------------

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Subclasses never equal each other, even with matching network and sensor types.
        if (getClass() != obj.getClass())
            return false;
        ConnectionParams other = (ConnectionParams) obj;
        if (mNetworkType != other.mNetworkType)
            return false;
        if (mSensorType != other.mSensorType)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Must use the same fields as equals, because instances are keys in the RSSI maps.
        result = prime * result + mNetworkType.hashCode();
        result = prime * result + mSensorType.hashCode();
        return result;
    }

    /**
     * Returns the combined set of static default capabilities associated with a ConnectionParams,
     * plus the learned capabilities associated with the physical device corresponding to this
     * ConnectionParams.
     * 
     * @return complete set of CapabilityType's.
     */
    public Collection<CapabilityType> getCapabilities(Context context) {
        // Expected capabilities come first and learned ones are added. The HashSet drops
        // duplicates, and each call builds a new set.
        final HashSet<CapabilityType> result = new HashSet<>(getExpectedCapabilities());
        getLearnedCapabilities(context, result);
        return result;
    }

    //-----------------------------------------------------------------------
    // Inspectors
    //-----------------------------------------------------------------------

    /**
     * Get a short uppercase prefix derived from the name, with spaces and common words removed or
     * shortened.
     * 
     * @return short prefix
     */
    public String getLogPrefix() {
        // Spaces are removed first, then the words. For example, "Wahoo Temperature Sensor"
        // becomes "WAHOOTEMPERATURESENSOR", then "TEMPERATURESENSOR", then "TEMPSENSOR", then
        // "TEMP". replaceAll takes regular expressions; none of these patterns contain special
        // characters.
        return getName().toUpperCase(Locale.US).replaceAll(" ", "") //
                .replaceAll("ELEMNT", "") //
                .replaceAll("WAHOO", "") //
                .replaceAll("BAROMETER", "BAROM") //
                .replaceAll("TEMPERATURE", "TEMP") //
                .replaceAll("SENSOR", "") //
                .replaceAll("INTERNAL_", ""); //
    }

    /**
     * Get the name of this ConnectionParams.
     * 
     * @return the name of this ConnectionParams, empty if none was given (NOT NULL)
     */
    public final String getName() {
        return mName;
    }

    public abstract int getAntId();

    public abstract String getId();

    public final NetworkType getNetworkType() {
        return mNetworkType;
    }

    protected ProductType getProductTypeFromSensorType() {
        return mProductTypeFromSensorType;
    }

    /**
     * Returns the last RSSI supplied for this ConnectionParams.
     * 
     * @return The signal strength in dBm, or RSSI_UNKNOWN if none was supplied
     */
    public final int getRssi() {
        final Integer rssi = RSSI_DBM.get(this);
        // A stored 0 cannot be told apart from RSSI_UNKNOWN.
        return (rssi != null) ? rssi : RSSI_UNKNOWN;
    }

    /**
     * Returns the age of the last update.
     * 
     * @return Return age of the last update (ms), or Long.MAX_VALUE if there was none
     */
    public final long getRssiAgeMs() {
        final Long rssiTime_ms = RSSI_TIMES_MS.get(this);
        return (rssiTime_ms == null) ? Long.MAX_VALUE : TimePeriod.upTimeElapsedMs(rssiTime_ms);
    }

    /**
     * Convenience mechanism to determine what SensorType this ConnectorParams represents.
     * 
     * @return The SensorType of this ConnectorParams.
     */
    public final SensorType getSensorType() {
        return mSensorType;
    }

    public abstract ProductType getProductType();

    /**
     * Merge the other ConnectorParams into this ConnectorParams. By default only the RSSI is
     * taken over.
     * 
     * @param params ConnectorParams to merge
     * @return The effect on this ConnectorParams once the merge is performed.
     */
    public ConnectionParamsMergeResult merge(ConnectionParams params) {
        // The other RSSI is still subject to setRssi's 2000 ms throttle. If params has none,
        // RSSI_UNKNOWN is stored. The result is MERGED_NO_CHANGE whatever setRssi returns.
        setRssi(params.getRssi());
        return ConnectionParamsMergeResult.MERGED_NO_CHANGE;
    }

    public void registerCapability(Context context, CapabilityType capType) {
        final Collection<CapabilityType> existingCaps = getCapabilities(context);

        // Nothing is written when the capability is already expected or learned.
        if (existingCaps.contains(capType))
            return;

        // The capability's enum name is the preference key. getLearnedCapabilities parses the keys
        // back with Enum.valueOf.
        getPrefs(context).putBoolean(capType.name(), true);
    }

    /**
     * Serializes this ConnectorParams to a JSON string.
     * 
     * @return The data representing this ConnectorParams, or null on failure.
     */
    public final String serialize() {
        try {
            final JSONObject jsonObject = toJson();
            String serialized = jsonObject.toString();
            Log.v(TAG, "serialize", serialized);
            return serialized;
        } catch (JSONException e) {
            Log.es(TAG, "serialize", e.getMessage());
            // Callers must handle null.
            return null;
        }
    }

    /**
     * Supply the signal strength
     * 
     * @return true if the stored value changed
     */
    public final boolean setRssi(int rssi) {
        // Throttles updates to one per 2000 ms. With no earlier update the age is Long.MAX_VALUE,
        // so the first call always stores. For example, a call 1500 ms after the last one is
        // dropped and returns false.
        if (getRssiAgeMs() < 2000) {
            // Not worth updating each time, only 2s or more since last update
            return false;
        }
        final Integer oldRssiObject = RSSI_DBM.put(this, rssi);
        // put returns null on the first store for this key, so the first stored value always
        // counts as a change.
        final boolean update = !Objects.equals(oldRssiObject, rssi);

        // The time is refreshed even when the value is unchanged, so the next 2000 ms window
        // starts from this call.
        RSSI_TIMES_MS.put(this, TimePeriod.upTimeMs());

        return update;
    }

    /**
     * Get the JSONObject representing this ConnectorParams.
     * 
     * @return JSONObject
     * @throws JSONException
     */
    @SuppressWarnings("javadoc")
    protected JSONObject toJson() throws JSONException {
        final JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_NETWORK_TYPE, getNetworkType().name());
        jsonObject.put(KEY_SENSOR_TYPE, getSensorType().name());
        jsonObject.put(KEY_DEVICE_NAME, getName());

        return jsonObject;
    }

    @SuppressWarnings("javadoc")
    @Override
    public void toJson(JsonWriter writer, boolean minimal) throws IOException {
        writer.put("name", getName());
        writer.put("id", getId());
        writer.put("nw", getNetworkType());
        writer.put("antId", getAntId());
        writer.put("pt", getProductType());
        writer.put("st", mSensorType);
    }

    @SuppressWarnings("javadoc")
    @Override
    public abstract String toString();

    /**
     * Returns the static list of attributes associated with a ConnectionParams.
     * 
     * @return ConnectionParams capabilities specific to this ConnectionParams (NOT NULL).
     */
    protected abstract Collection<CapabilityType> getExpectedCapabilities();

    protected final ProductType getProductTypeFromName() {
        return mProductTypeFromName;
    }

    private void getLearnedCapabilities(Context context, Set<CapabilityType> populate) {
        final Prefs prefs = getPrefs(context);
        final Map<String, ?> all = prefs.getAll();
        final Set<String> keySet = all.keySet();
        for (String key : keySet) {
            try {
                populate.add(Enum.valueOf(CapabilityType.class, key));
            } catch (IllegalArgumentException e) {
                // Keys that no longer name a CapabilityType are deleted from the store.
                prefs.remove(key);
            } catch (Exception e) {
                Log.e("ConnectionParams", "populate Exception", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    private Prefs getPrefs(Context context) {
        if (mPrefs_DoNotUseDirectly == null) {
            // Each getId value gets its own store. The store is created once per instance, with
            // the first Context passed in.
            String name = "com.ralrevio.connector.conn.connections.params.CapabilityStore-" + getId();
            mPrefs_DoNotUseDirectly = new Prefs(context, name);
        }
        return mPrefs_DoNotUseDirectly;
    }

    /**
     * Returns null when the string is not valid JSON or no params can be built from it.
     */
    public static ConnectionParams deserialize(String serialized) {
        try {
            final JSONObject jsonObject = new JSONObject(serialized);

            return deserialize(jsonObject);
        } catch (JSONException e) {
            Log.es(TAG, "deserialize", e.getMessage());
            return null;
        }
    }

    /**
     * Calculates the correct SensorType based on other properties of a ConnectionParams.
     * 
     * @param sensorType Default SensorType to return.
     * @param productType from name, nullable
     * @return Correct SensorType
     */
    protected static SensorType fixSensorType(SensorType sensorType, ProductType productType) {
        if (productType == null) {
            return sensorType;
        }

        // The Kickr check runs before the switch, so any product it accepts maps to FITNESS_EQUIP
        // even if a case below also names it.
        if (productType.isKickr(true)) {
            return SensorType.FITNESS_EQUIP;
        }

        switch (productType) {
            case WAHOO_RPM_SPEED:
            case WAHOO_TRACKR_SPEED:
                return SensorType.BIKE_SPEED;
            case WAHOO_RPM:
            case WAHOO_TRACKR_CADENCE:
                return SensorType.BIKE_CADENCE;
            case TACX_NEO:
                return SensorType.FITNESS_EQUIP;
            case SCHWALBE_AIRMAX:
                return SensorType.TYRE_PRESSURE;
            default:
                return sensorType;
        }
    }

    /**
     * Static factory for ConnectorParams types.
     * 
     * @param jsonObject specifies type of ConnectorParams to construct
     * @return ConnectorParams or subclass if it could be constructed or null
     */
    static ConnectionParams deserialize(JSONObject jsonObject) {
        try {
            final NetworkType networkType = Enum.valueOf(NetworkType.class, jsonObject.getString(KEY_NETWORK_TYPE));

            // Network types without a case, and INTERNAL sensor types other than BAROM, TEMP and
            // ACCEL, are asserted and give null.
            switch (networkType) {
                case ANT:
                case ANT_PIONEER:
                case ANT_SHIMANO:
                    return new ANTConnectionParams(jsonObject);
                case BTLE:
                    return new BTLEConnectionParams(jsonObject);
                case GPS:
                    return new GPSConnectionParams(jsonObject);
                case TNP:
                    return new WFTNPConnectionParams(jsonObject);
                case INTERNAL:
                    // Only INTERNAL params need the sensor type to choose a subclass.
                    final SensorType sensorType = Enum.valueOf(SensorType.class, jsonObject.getString(KEY_SENSOR_TYPE));
                    switch (sensorType) {
                        case BAROM:
                            return new BaromConnectionParams(jsonObject);
                        case TEMP:
                            return new TempConnectionParams(jsonObject);
                        case ACCEL:
                            return new AccelConnectionParams(jsonObject);
                        default:
                            Log.assert_(sensorType);
                            break;
                    }
                    break;
                case SIM:
                    return new SIMConnectionParams(jsonObject);
                default:
                    Log.assert_(networkType);
                    break;
            }

            return null;
        } catch (Exception e) {
            Log.es(TAG, "deserialize", e.getMessage());
            return null;
        }
    }
}
