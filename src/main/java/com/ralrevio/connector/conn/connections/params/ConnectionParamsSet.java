/*
 * Groups the ConnectionParams that reach one device under a single id, kept in a
 * CopyOnWriteArraySet that iterates in insertion order, so "first" below means the earliest added.
 * New entries join through merge, and queries scan the entries in that order.
 * getPreferredConnectionParams picks the transport using static flags that every instance shares,
 * so the static setters take effect on the next call. The set serializes to compact JSON that
 * deserialize reads back, and separately to a richer grouped JSON through JsonWriter.
 */
package com.ralrevio.connector.conn.connections.params;

import android.content.Context;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvData;
import com.ralrevio.crux.product_specific.bolt.CruxBoltAppPlatformType;
import com.ralrevio.crux.product_specific.bolt.CruxBoltAppTypeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Set of ConnectionParams that represent different ways to connect to gain access to various sensors.
 */
public class ConnectionParamsSet implements JsonWriter.IJsonWriter {

    private static final String TAG = "ConnectionParamsSet";

    /**
     * Only compared against ANT transmission types in getProductType, where a match lets generic
     * fitness equipment resolve to WAHOO_KICKR.
     */
    private static final int KICKR_TRANSMISSION_TYPE = 0xA5;

    /**
     * Outcome of merge; merged() is true for both merged variants, and mergedWithChange() is true
     * only when the set or an existing entry actually changed.
     */
    public enum ConnectionParamsMergeResult {
        MERGED_WITH_CHANGE,
        NOT_MERGED,
        MERGED_NO_CHANGE;

        public boolean merged() {
            return this == MERGED_WITH_CHANGE || this == MERGED_NO_CHANGE;
        }

        public boolean mergedWithChange() {
            return this == MERGED_WITH_CHANGE;
        }
    }

    /**
     * Process-wide preference flags read by getPreferredConnectionParams and merge; they are
     * atomics so setters and readers on different threads see the latest value.
     */
    private static final AtomicBoolean sForceKickrAnt = new AtomicBoolean(false);

    private static final AtomicBoolean sForceTickrRunAnt = new AtomicBoolean(false);

    private static final AtomicBoolean sPreferPowerMeterBtle = new AtomicBoolean(false);

    private static final AtomicBoolean sPreferWahooBtle = new AtomicBoolean(false);

    /**
     * Default 255 until setCruxBoltAppType runs; the value is only passed to CruxBoltAppTypeUtils
     * or compared with 3 in getPreferredConnectionParams.
     */
    private static final AtomicInteger sCruxBoltAppType = new AtomicInteger(255);

    /**
     * Set only by setCruxBoltAppType; when true, merge also accepts ANT ids whose lower 16 bits
     * match.
     */
    private static final AtomicBoolean sMerge16BitAntIds = new AtomicBoolean(false);

    private static final AtomicBoolean sPreferWahooWftnp = new AtomicBoolean(false);

    /**
     * Only read in the STAGES_POWER rule of getPreferredConnectionParams, which needs a value
     * below 5; the default is 0.
     */
    private static final AtomicInteger sHardwareVersion = new AtomicInteger(0);

    /**
     * Identity of the set: equals and hashCode use only this id, not the entries.
     */
    private final String mId;

    private final CopyOnWriteArraySet<ConnectionParams> mConnectionParamSet;

    /**
     * Takes its id from the first entry; both public constructors leave the set non-empty, which
     * the getters that call iterator().next() rely on.
     */
    public ConnectionParamsSet(ConnectionParams cp) {
        mId = cp.getId();
        mConnectionParamSet = new CopyOnWriteArraySet<>();
        mConnectionParamSet.add(cp);
    }

    public ConnectionParamsSet(String id, ConnectionParams cp) {
        mId = id;
        mConnectionParamSet = new CopyOnWriteArraySet<>();
        mConnectionParamSet.add(cp);
    }

    /**
     * Reads the "id" and "connectionParams" keys that toJson() writes; a single entry that fails
     * to deserialize aborts the whole set with a JSONException.
     */
    private ConnectionParamsSet(JSONObject jsonObject) throws JSONException {
        mId = jsonObject.getString("id");

        JSONArray jsonConnectionParams = jsonObject.getJSONArray("connectionParams");
        final int len = jsonConnectionParams.length();
        mConnectionParamSet = new CopyOnWriteArraySet<>();
        for (int i = 0; i < len; i++) {
            ConnectionParams cp = ConnectionParams.deserialize(jsonConnectionParams.getJSONObject(i));
            if (cp != null) {
                mConnectionParamSet.add(cp);
            } else {
                throw new JSONException("Invalid ConnectionParams");
            }
        }
    }

    public boolean contains(ConnectionParams cp) {
        return mConnectionParamSet.contains(cp);
    }

    /**
     * Matches entries by their own id, which can differ from this set's id when the two-argument
     * constructor was used.
     */
    public boolean contains(String id) {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if it contains an ANTConnectionParams with the specified ANT sensor type.
     */
    public boolean contains(int sensorType) {
        // Compares the raw ANT sensor type number; non-ANT entries never match.
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp instanceof ANTConnectionParams && ((ANTConnectionParams) cp).getAntSensorType() == sensorType)
                return true;
        }
        return false;
    }

    public boolean containsAntId(int antId) {
        for (ConnectionParams cp : mConnectionParamSet) {
            int currAntId = cp.getAntId();
            // An entry without an ANT id reports -1, so a query for -1 still returns false.
            if (currAntId != -1 && currAntId == antId) {
                return true;
            }
        }
        return false;
    }

    public boolean containsBtAddress(String btAddress) {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp instanceof BTLEConnectionParams) {
                // The case-insensitive compare needs a non-null btAddress, since the method is
                // called on it.
                if (btAddress.equalsIgnoreCase(((BTLEConnectionParams) cp).getBluetoothDevice().getBtAddress()))
                    return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // An exact class match is required, so a subclass instance is never equal to a plain set
        // with the same id.
        if (!(getClass().equals(obj.getClass())))
            return false;
        ConnectionParamsSet other = (ConnectionParamsSet) obj;
        if (!mId.equals(other.mId))
            return false;
        return true;
    }

    /**
     * @return the first non-negative ANT device number, or -1.
     */
    public int getAntId() {
        // Negative ids, including the -1 marker, are skipped, so the first entry with a real ANT
        // device number wins.
        for (ConnectionParams cp : mConnectionParamSet) {
            int antId = cp.getAntId();
            if (antId >= 0) {
                return antId;
            }
        }
        return -1;
    }

    /**
     * @return the first BluetoothLeAdvData
     */
    public BluetoothLeAdvData getBluetoothLeAdvData() {
        // Returns the first BTLE entry's data, or null when the set has no BTLE entry.
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp instanceof BTLEConnectionParams)
                return ((BTLEConnectionParams) cp).getBluetoothLeAdvData();
        }
        return null;
    }

    public String getBtleAdvName() {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp instanceof BTLEConnectionParams)
                return ((BTLEConnectionParams) cp).getBtleAdvName();
        }
        return null;
    }

    /**
     * @return the union set of all ConnectionParams Capabilities.
     */
    public Collection<CapabilityType> getCapabilities(Context context) {
        // The union removes duplicates; for example, entries reporting {HR} and {HR, BATTERY} give
        // {HR, BATTERY}.
        Set<CapabilityType> capabilitySet = new HashSet<>();
        for (ConnectionParams cp : mConnectionParamSet) {
            capabilitySet.addAll(cp.getCapabilities(context));
        }
        return capabilitySet;
    }

    public Set<ConnectionParams> getConnectionParams() {
        // Returns the live backing set, not a copy, so changes made through it change this
        // instance.
        return mConnectionParamSet;
    }

    /**
     * @return the first gps ConnectionParams found in the set.
     */
    public GPSConnectionParams getGpsCp() {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp instanceof GPSConnectionParams) {
                return (GPSConnectionParams) cp;
            }
        }
        return null;
    }

    public String getId() {
        return mId;
    }

    public String getLogPrefix() {
        // Prefers the first BTLE entry's prefix and otherwise uses the first entry; an empty set
        // would throw NoSuchElementException.
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp.getNetworkType().isBtle()) {
                return cp.getLogPrefix();
            }
        }
        return mConnectionParamSet.iterator().next().getLogPrefix();
    }

    public String getName() {
        // Starts from the first entry's name and is overwritten by each BTLE entry, so the last
        // BTLE entry's name wins.
        String name = mConnectionParamSet.iterator().next().getName();
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp.getNetworkType().isBtle())
                name = cp.getName();
        }
        return name;
    }

    /**
     * @param allowAnt - whether or not ANT is an allowed NetworkType
     * @return the preferred ConnectionParams to connect with.
     */
    public Collection<ConnectionParams> getPreferredConnectionParams(boolean allowAnt, boolean allowTnp) {
        // Kept as the last-resort answer when no rule below applies.
        ConnectionParams cpFirst = mConnectionParamSet.iterator().next();

        // The TNP preference needs both the global flag and the caller's allowTnp, and it takes
        // priority over every BTLE and ANT rule.
        if (sPreferWahooWftnp.get() && allowTnp) {
            for (ConnectionParams cp : mConnectionParamSet) {
                if (cp.getNetworkType().isTnp()) {
                    return toList(cp);
                }
            }
        }

        ANTConnectionParams antMuscleOxygenCp = null;
        ANTConnectionParams antTyreCp = null;
        ANTConnectionParams antBodyCp = null;

        BTLEConnectionParams btCp = null;

        List<ConnectionParams> antCpList = new ArrayList<>();
        // One pass records the last BTLE entry, every ANT entry, and the last ANT entry for each
        // of three sensor types that are later preferred on their own.
        for (ConnectionParams cp : mConnectionParamSet) {

            if (cp instanceof BTLEConnectionParams) {
                btCp = (BTLEConnectionParams) cp;

            } else if (cp instanceof ANTConnectionParams) {
                ANTConnectionParams antCp = (ANTConnectionParams) cp;
                antCpList.add(antCp);

                switch (antCp.getSensorType()) {

                    case MUSCLE_OXYGEN:
                        antMuscleOxygenCp = antCp;
                        break;
                    case TYRE_PRESSURE:
                        antTyreCp = antCp;
                        break;
                    case BODY_TEMP:
                        antBodyCp = antCp;
                        break;
                    default:
                        break;
                }
            }
        }
        // ------------------------------------------------------------------------------------------------------------
        //
        // Decide if we need to use the BTLE connection
        //
        // ------------------------------------------------------------------------------------------------------------
        if (btCp != null) {

            // Each rule below returns the BTLE entry, or an ANT entry built from it; a device that
            // matches no rule falls through to the ANT selection.
            ProductType productType = btCp.getProductType();

            // Always use the BTLE connection if allowAnt is false
            if (!allowAnt) {
                return toList(btCp);
            }

            // Always use the BTLE connection if preferWahooBtle has been set and it is a Wahoo device
            if (sPreferWahooBtle.get() && productType.isWahoo()) {
                return toList(btCp);
            }

            // Kickr devices stay on BTLE unless setForceKickrAnt(true) was called, in which case
            // the BTLE entry is converted to ANT.
            if (productType.isKickr(true)) {
                if (sForceKickrAnt.get()) {
                    return toList(resolveAntCp(btCp, true));
                } else {
                    return toList(btCp);
                }

            } else if (productType == ProductType.WAHOO_TICKR_RUN) {
                if (sForceTickrRunAnt.get()) {
                    return toList(resolveAntCp(btCp, true));
                } else {
                    return toList(btCp);
                }

            } else if (productType == ProductType.WAHOO_TICKR_X || productType == ProductType.WAHOO_TICKR_FIT
                    || productType == ProductType.WAHOO_TRACKR_HR) {

                return toList(btCp);

            } else if (productType == ProductType.WAHOO_POWER_PEDALS_LEFT
                    || productType == ProductType.WAHOO_POWER_PEDALS_RIGHT) {

                return toList(btCp);

            } else if (productType == ProductType.SCHWALBE_AIRMAX) { // construct the ANT ConnectionParams

                // For this product, resolveAntCp builds an ANT entry from the BTLE one, and falls
                // back to the BTLE entry itself if none can be built.
                return toList(resolveAntCp(btCp, true));

            } else if (sPreferPowerMeterBtle.get() && productType.isPowerMeter()) {
                return toList(btCp);

            } else if (productType == ProductType.GOPRO) {
                return toList(btCp);

            } else {
                // For example, a WAHOO_TICKR found with BTLE and ANT, where the app type supports
                // Nordic BTLE, returns the BTLE entry; otherwise it falls through and returns the
                // ANT list.
                int appType = sCruxBoltAppType.get();

                if (CruxBoltAppTypeUtils.supportsNordicBtle(appType)
                        && productType == ProductType.WAHOO_TICKR) {
                    return toList(btCp);

                } else if (appType == 3
                        && productType == ProductType.STAGES_POWER
                        && sHardwareVersion.get() < 5) {
                    return toList(btCp);
                }
            }
        }

        // ------------------------------------------------------------------------------------------------------------
        //
        // Use ANT if possible
        //
        // ------------------------------------------------------------------------------------------------------------
        if (antCpList.size() > 0) {

            // Single-sensor ANT entries win in this order: body temperature, then muscle oxygen,
            // then tyre pressure; otherwise every ANT entry is returned together.
            if (antBodyCp != null) {
                return toList(antBodyCp);
            } else if (antMuscleOxygenCp != null) {
                return toList(antMuscleOxygenCp);
            } else if (antTyreCp != null) {
                return toList(antTyreCp);
            } else {
                // This is a mutable ArrayList, unlike the singleton lists returned elsewhere, so
                // callers should not rely on either kind being modifiable.
                return antCpList;
            }
        }

        // ------------------------------------------------------------------------------------------------------------
        //
        // Fallback to an ANT connection resolved from the BTLE one
        //
        // ------------------------------------------------------------------------------------------------------------
        if (btCp != null) {
            // Reached only when a BTLE entry exists, no BTLE rule returned, and the set has no ANT
            // entries.
            return toList(resolveAntCp(btCp, true));
        }

        // Can't find a better option than the first connectionparams in the set.
        return toList(cpFirst);
    }

    public ProductType getProductType() {
        // 65535 matches neither force-vector id checked below, so a generic force-vector type
        // stays generic here.
        return getProductType(65535);
    }

    public ProductType getProductType(int forceVectorId) {
        // Begins with the first entry's product type and refines it only while that type is still
        // generic; once it becomes specific, only the sensor-type overrides below can change it.
        ProductType productType = mConnectionParamSet.iterator().next().getProductType();

        boolean hasKickrAnt = false;
        for (ConnectionParams cp : mConnectionParamSet) {

            SensorType sensorType = cp.getSensorType();

            if (productType.isGeneric()) {
                ProductType currProductType = cp.getProductType();

                // The Kickr transmission check runs only while the type is still generic, so it is
                // skipped once a specific type has been found.
                if (cp instanceof ANTConnectionParams
                        && ((ANTConnectionParams) cp).getTransmissionType() == KICKR_TRANSMISSION_TYPE) {
                    hasKickrAnt = true;
                }

                // For these two generic types only a non-generic entry replaces the current value;
                // any other generic type is replaced by the next entry's type, even if that one is
                // generic too.
                if (productType == ProductType.GENERIC_MUSCLE_OXYGEN
                        || productType == ProductType.GENERIC_FITNESS_EQUIPMENT) {
                    // if ProductType already "generic", update it if we can be more specific

                    if (!currProductType.isGeneric()) {
                        productType = currProductType;
                    }

                } else if (productType == ProductType.GENERIC_FORCE_VECTOR) {

                    // if you actually know what type of PM it is then use that.
                    if (forceVectorId == 41) {
                        productType = ProductType.SHIMANO_9200;
                        break;
                    }
                    if (forceVectorId == 48) {
                        productType = ProductType.PIONEER_PM;
                        break;
                    }

                } else {
                    productType = currProductType;
                }
            }

            // Some sensor types map to a fixed ProductType

            if (sensorType == SensorType.LEV) {
                productType = ProductType.GENERIC_LEV;
                break;

            } else if (sensorType == SensorType.BIKE_RADAR) {
                if (productType != ProductType.WAHOO_TRACKR_RADAR) {
                    productType = ProductType.GENERIC_BIKE_RADAR;
                }
                break;

            } else if (sensorType == SensorType.BODY_TEMP) {
                productType = ProductType.GENERIC_CORE_TEMP;
                break;

            } else if (sensorType == SensorType.TYRE_PRESSURE && productType != ProductType.SCHWALBE_AIRMAX) {
                productType = ProductType.GENERIC_TYRE_PRESSURE;
                break;
            }
        }

        // For example, an ANT fitness-equipment entry with transmission type 0xA5 turns a
        // GENERIC_FITNESS_EQUIPMENT result into WAHOO_KICKR.
        if (productType == ProductType.GENERIC_FITNESS_EQUIPMENT && hasKickrAnt) {
            return ProductType.WAHOO_KICKR;
        }

        return productType;
    }

    public int getRssi() {
        // Treats 0 as "no reading", so entries with RSSI 0, -70 and -55 give -55, while an
        // all-zero or empty set gives 0.
        int rssi = Integer.MIN_VALUE;
        for (ConnectionParams cp : mConnectionParamSet) {
            int currRssi = cp.getRssi();

            if (currRssi == 0) {
                currRssi = Integer.MIN_VALUE;
            }

            rssi = Math.max(currRssi, rssi);
        }
        return rssi == Integer.MIN_VALUE ? 0 : rssi;
    }

    public SensorType getSensorType() {
        SensorType ans = null;
        // The first entry, in set order, whose type is one of the five listed types is returned at
        // once; otherwise the last BTLE entry's type wins, or the first entry's type if no entry
        // is BTLE.
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp.getSensorType() == SensorType.MUSCLE_OXYGEN) {
                return SensorType.MUSCLE_OXYGEN;
            } else if (cp.getSensorType() == SensorType.LEV) {
                return SensorType.LEV;
            } else if (cp.getSensorType() == SensorType.FITNESS_EQUIP) {
                return SensorType.FITNESS_EQUIP;
            } else if (cp.getSensorType() == SensorType.BIKE_RADAR ) {
                return SensorType.BIKE_RADAR;
            } else if (cp.getSensorType() == SensorType.TYRE_PRESSURE ) {
                return SensorType.TYRE_PRESSURE;
            } else if (ans == null || cp.getNetworkType().isBtle()) {
                ans = cp.getSensorType();
            }
        }
        return ans;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mId.hashCode();
        return result;
    }

    /**
     * An empty set counts as ANT-only because no entry contradicts it.
     */
    public boolean isAntOnly() {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (!cp.getNetworkType().isAnt())
                return false;
        }
        return true;
    }

    public boolean isInternalOnly() {
        for (ConnectionParams cp : mConnectionParamSet) {
            NetworkType networkType = cp.getNetworkType();
            // GPS entries count as internal here even when the network type does not report itself
            // as internal.
            if (!networkType.isInternal() && networkType != NetworkType.GPS)
                return false;
        }
        return true;
    }

    public boolean isSim() {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp.getNetworkType().isSim())
                return true;
        }
        return false;
    }

    public boolean isTnp() {
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp.getNetworkType().isTnp())
                return true;
        }
        return false;
    }

    /**
     * Attempt to merge a ConnectionParams into either one already in the set or a brand new entry.
     */
    public ConnectionParamsMergeResult merge(ConnectionParams newCp) {

        // Check for existing CP
        for (ConnectionParams existingCp : mConnectionParamSet) {

            // An equal entry owns the merge, and its own merge decides whether anything changed;
            // the set itself is left as it is.
            if (existingCp.equals(newCp)) {
                // Merge with existing CP

                return existingCp.merge(newCp);
            }

            // a DFU BTLE ConnectionParams with the same address as an existing one counts as merged
            if (newCp.getSensorType() == SensorType.DFU) {
                // A DFU BTLE entry with the same address as an existing BTLE entry is absorbed
                // without being added, reported as MERGED_NO_CHANGE.
                if (newCp instanceof BTLEConnectionParams && existingCp instanceof BTLEConnectionParams) {
                    String newCpBtAddr = ((BTLEConnectionParams) newCp).getBtAddress();
                    String existingCpBtAddr = ((BTLEConnectionParams) existingCp).getBtAddress();

                    if (existingCpBtAddr.equals(newCpBtAddr)) {
                        Log.v(TAG, "merge special DFU match for", newCp);
                        return ConnectionParamsMergeResult.MERGED_NO_CHANGE;
                    }
                }
            }
        }

        // Check for matching antIds, optionally on their lower 16 bits only
        {
            final int newCpId = newCp.getAntId();
            // Entries without an ANT id can only merge through the equality or DFU checks above.
            if (newCpId == -1) {
                return ConnectionParamsMergeResult.NOT_MERGED;
            }
            for (final ConnectionParams existingCp : mConnectionParamSet) {
                final int existingCpId = existingCp.getAntId();
                if (existingCpId == -1) {
                    continue;

                } else if (newCpId == existingCpId) {
                    // ignore

                } else {
                    // For example, ids 0x12345 and 0x22345 share the lower bits 0x2345 and merge
                    // only when the 16-bit flag is set.
                    if (sMerge16BitAntIds.get() && ((newCpId & 0xFFFF) == (existingCpId & 0xFFFF))) {
                        Log.v(TAG, "merge 16 bit device number matches", newCpId, existingCpId);
                    } else {
                        continue;
                    }
                }
                // Only the first existing entry whose ANT id matches decides the result; later
                // entries are not checked.
                final SensorType newCpSensorType = newCp.getSensorType();
                final SensorType existingCpSensorType = existingCp.getSensorType();

                final boolean bothHaveMiscDevices;
                {
                    final boolean coreTempAndMoxy =
                            newCpSensorType == SensorType.BODY_TEMP
                                    && existingCpSensorType == SensorType.MUSCLE_OXYGEN;

                    final boolean moxyAndCoreTemp =
                            newCpSensorType == SensorType.MUSCLE_OXYGEN
                                    && existingCpSensorType == SensorType.BODY_TEMP;

                    bothHaveMiscDevices = coreTempAndMoxy || moxyAndCoreTemp;
                }
                if (!bothHaveMiscDevices) {
                    // The new entry joins the set as a separate transport to the same device;
                    // CopyOnWriteArraySet ignores an entry already equal to one present.
                    mConnectionParamSet.add(newCp);
                    return ConnectionParamsMergeResult.MERGED_WITH_CHANGE;

                } else {
                    // keep core temp and moxy devices separate
                    Log.w(TAG, "merge not merging CORE temp and MOXY");
                    return ConnectionParamsMergeResult.NOT_MERGED;
                }
            }
        }
        return ConnectionParamsMergeResult.NOT_MERGED;
    }

    /**
     * @return a String representation of this object such that it can be re-instantiated with a call to {@link ConnectionParamsSet#deserialize(String)}.
     */
    public String serialize() {
        try {
            // Returns null when JSON building fails, so callers must handle a missing result.
            return toJson().toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void toJson(JsonWriter writer, boolean full) throws IOException {
        // These top-level fields come from the derived getters, so they reflect the merged view of
        // all entries rather than any one entry.
        writer.put("productType", getProductType());
        writer.put("id", getId());
        writer.put("antId", getAntId());
        writer.put("sensorType", getSensorType());

        //  add groups of connection types

        writer.beginArray("btleConnections");
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp instanceof BTLEConnectionParams) {
                writer.beginObject();
                cp.toJson(writer, full);
                writer.endObject();
            }
        }
        writer.endArray();

        writer.beginArray("antConnections");
        for (ConnectionParams cp : mConnectionParamSet) {
            if (cp instanceof ANTConnectionParams) {
                writer.beginObject();
                cp.toJson(writer, full);
                writer.endObject();
            }
        }
        writer.endArray();

        // Any entry that is neither BTLE nor ANT, such as GPS or TNP, goes into this array, so
        // every entry appears in exactly one of the three arrays.
        writer.beginArray("otherConnections");
        for (ConnectionParams cp : mConnectionParamSet) {
            boolean isBt = cp instanceof BTLEConnectionParams;
            boolean isAnt = cp instanceof ANTConnectionParams;

            if (!(isBt || isAnt)) {
                writer.beginObject();
                cp.toJson(writer, full);
                writer.endObject();
            }
        }
        writer.endArray();

    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (ConnectionParams cp : mConnectionParamSet) {
            sb.append(cp).append(" ");
        }
        // Entries are joined by spaces, for example "CpSet [a b]", and the trailing space is
        // trimmed.
        return "CpSet [" + sb.toString().trim() + "]";
    }

    /**
     * The compact form that deserialize and the JSONObject constructor read back; it differs from
     * the grouped JsonWriter output above.
     */
    protected JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("id", mId);
        JSONArray jsonConnectionParams = new JSONArray();
        for (ConnectionParams cp : mConnectionParamSet) {
            jsonConnectionParams.put(cp.toJson());
        }
        jsonObject.put("connectionParams", jsonConnectionParams);

        return jsonObject;
    }

    /**
     * @return a new ConnectionParamsSet from the serialized String returned by {@link #serialize()}
     */
    public static ConnectionParamsSet deserialize(String serialized) {

        Log.v(TAG, "deserialize", serialized);

        try {
            JSONObject jsonObject = new JSONObject(serialized);
            // Returns null on malformed JSON or when any entry cannot be deserialized.
            return new ConnectionParamsSet(jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void setCruxBoltAppType(int cruxBoltAppType) {
        sCruxBoltAppType.set(cruxBoltAppType);

        // The 16-bit ANT id merge is enabled only when the platform type derived from the app type
        // equals 0, and it is recomputed on every call.
        boolean merge16BitAntIds = CruxBoltAppPlatformType.fromCruxBoltAppType(cruxBoltAppType) == 0;
        sMerge16BitAntIds.set(merge16BitAntIds);
    }

    /**
     * Set to true if we should use ANT+ for kickr device communication.
     */
    public static void setForceKickrAnt(boolean forceKickrAnt) {

        Log.v(TAG, "setForceKickrAnt", forceKickrAnt);

        sForceKickrAnt.set(forceKickrAnt);
    }

    /**
     * Set to true if we should use ANT+ for tickr_run device communication.
     */
    public static void setForceTickrRunAnt(boolean forceTickrRunnAnt) {
        sForceTickrRunAnt.set(forceTickrRunnAnt);
    }

    public static void setHardwareVersion(int hardwareVersion) {
        sHardwareVersion.set(hardwareVersion);
    }

    /**
     * Set to true if we should prefer BTLE for power meter comms
     */
    public static void setPreferPowerMeterBtle(boolean preferPMBtle) {
        Log.v(TAG, "setPreferPowerMeterBtle", preferPMBtle);

        sPreferPowerMeterBtle.set(preferPMBtle);
    }

    /**
     * Set to true if we should prefer BTLE for Wahoo devices.
     */
    public static void setPreferWahooBtle(boolean preferWahooBtle) {
        Log.v(TAG, "setPreferWahooBtle", preferWahooBtle);

        sPreferWahooBtle.set(preferWahooBtle);
    }

    /**
     * Set to true if we should prefer WFTNP devices.
     */
    public static void setPreferWahooWftnp(boolean preferWahooWftnp) {
        Log.v(TAG, "setPreferWahooWftnp", preferWahooWftnp);

        sPreferWahooWftnp.set(preferWahooWftnp);
    }

    /**
     * Resolve a BTLEConnectionParams down to its ANTConnectionParams if one can be constructed from it.
     */
    private static ConnectionParams resolveAntCp(
            ConnectionParams cp,
            boolean resolveManufacturingDeviceId) {

        // Every call in this class passes true, so this early return is not reached here.
        if (!resolveManufacturingDeviceId) {
            return cp;
        }

        if (cp instanceof BTLEConnectionParams) {
            BTLEConnectionParams btCp = (BTLEConnectionParams) cp;

            // Falls back to the input when no ANT entry can be built from it, so callers always
            // get a non-null entry to connect with.
            ANTConnectionParams antCp = btCp.asANTConnectionParams();
            if (antCp != null) {
                Log.v(TAG, "resolveAntCp manufacturing", antCp, "from", btCp);
                return antCp;
            }
        }
        return cp;
    }

    private static List<ConnectionParams> toList(ConnectionParams cp) {
        // Returns an immutable one-element list.
        return Collections.singletonList(cp);
    }
}
