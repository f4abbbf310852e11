/*
 * Describes a Bluetooth LE sensor by its BluetoothDevice (address and address type), advertised
 * name and sensor type, plus advertising data that can be merged in later. getProductType prefers
 * the type recognised from the name and otherwise uses the sensor type. The product type then
 * drives the expected capabilities, the pre-discovery mode and parseAntDeviceNumber.
 * parseAntDeviceNumber extracts an ANT device number from the advertised name, which
 * asANTConnectionParams uses to build a matching ANTConnectionParams. The advertising data is read
 * and written only under the ML lock. The JSON form round-trips the address, the address type and
 * the advertising data's product id and hardware version.
 */
package com.ralrevio.connector.conn.connections.params;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.devices.btle.BTLEPreDiscoveryMode;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAddressType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvData;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a BTLE sensor.
 */
public class BTLEConnectionParams extends ConnectionParams {

    private static final String TAG = "BTLEConnectionParams";

    /**
     * Keys of the JSONObject form; the advertising data is nested as its own object holding only
     * the product id and hardware version.
     */
    private static final String KEY_BLUETOOTHDEVICE = "bluetoothDevice";
    private static final String KEY_ADDRESS_TYPE = "addressType";

    private static final String KEY_ADV_DATA = "advData";
    private static final String KEY_ADV_DATA_PRODUCT_ID = "productId";
    private static final String KEY_ADV_DATA_HW_VERSION = "hwVersion";

    // ============================================================

    public interface BTLEPreDiscoveryModeProvider {
        /**
         * @param cp to get BTLE pre discovery mode
         * @return the BTLE pre discovery mode
         */
        int getBTLEPreDiscoveryMode(final BTLEConnectionParams cp);
    }

    /**
     * When set, this static provider decides the pre-discovery mode for every instance, bypassing
     * the product-type switch in getBTLEPreDiscoveryMode.
     */
    private static BTLEPreDiscoveryModeProvider sBTLEPreDiscoveryModeProvider = null;

    public static final String SIM_MACH_ADDRESS_PREFIX = "12:12:12:12:12:";

    // ============================================================

    private static class MustLock {
        BluetoothLeAdvData advData;
    }

    /**
     * Every read and write of advData synchronizes on this holder, since merge can replace the
     * data while toJson or a getter reads it.
     */
    private final MustLock ML = new MustLock();

    // ============================================================

    private final BluetoothDevice mBluetoothDevice;

    public BTLEConnectionParams(String advName, BluetoothDevice bluetoothDevice, HardwareConnectorTypes.SensorType sensorType) {
        super(HardwareConnectorTypes.NetworkType.BTLE, sensorType, advName);

        mBluetoothDevice = bluetoothDevice;
    }

    protected BTLEConnectionParams(JSONObject json) throws JSONException {
        super(json);

        final String btAddress = json.getString(KEY_BLUETOOTHDEVICE);
        // The address type is optional; 253 is used when the key is absent.
        final int btAddressType = json.optInt(KEY_ADDRESS_TYPE, 253);

        mBluetoothDevice = BluetoothAdapterFactory.getDefaultAdapter().createBluetoothDevice(btAddress, btAddressType);

        final JSONObject marshalledAdvData = json.optJSONObject(KEY_ADV_DATA);
        if (marshalledAdvData != null) {
            // The -1 defaults mark missing values: advData is rebuilt only when both the product
            // id and the hardware version are present and non-negative, otherwise it stays null.
            int productId = marshalledAdvData.optInt(KEY_ADV_DATA_PRODUCT_ID, -1);
            int hwVersion = marshalledAdvData.optInt(KEY_ADV_DATA_HW_VERSION, -1);
            if (productId >= 0 && hwVersion >= 0) {
                BluetoothLeAdvData.BluetoothLeAdvDataWahoo bluetoothLeAdvDataWahoo = new BluetoothLeAdvData.BluetoothLeAdvDataWahoo(productId, hwVersion);
                ML.advData = new BluetoothLeAdvData(508, bluetoothLeAdvDataWahoo);
            }
        }
    }

    public BTLEConnectionParams(BluetoothDevice bluetoothDevice, HardwareConnectorTypes.SensorType sensorType) {
        // The advertised name is taken from the device itself.
        this(bluetoothDevice.getName(), bluetoothDevice, sensorType);
    }

    /**
     * Given a BTLE connection parameter, create a similar ANT+ connection parameter
     *
     * @return A similar ANT+ connection parameter, or null if an expected or supported one cannot be created
     */
    public ANTConnectionParams asANTConnectionParams() {
        // -1 means no ANT device number could be parsed from the name; for example, every ELEMNT
        // product yields -1.
        final int antId = getAntId();
        if (antId == -1) return null;

        final HardwareConnectorTypes.SensorType sensorType = getSensorType();
        final ProductType productType = getProductType();

        Log.d(TAG, "asANTConnectionParams", this, sensorType);

        // The sensor type is first adjusted by fixSensorType using the product type, then mapped
        // to an ANT type code.
        final int antSensorType = CruxAntSensorTypeUtils.fromSensorType(fixSensorType(sensorType, productType));

        // 65535 marks an unknown ANT sensor type
        if (antSensorType == 65535) return null;

        // The wildcard is passed because the BTLE side has no ANT transmission type to copy.
        return new ANTConnectionParams(antSensorType, antId, ANTConnectionParams.TRANSMISSION_TYPE_WILDCARD);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other)
            return true;
        if (!super.equals(other))
            return false;
        if (getClass() != other.getClass())
            return false;

        BTLEConnectionParams that = (BTLEConnectionParams) other;

        // Beyond the superclass fields, only the Bluetooth device decides equality; the
        // advertising data is ignored.
        return mBluetoothDevice.equals(that.mBluetoothDevice);
    }

    public int getAddressType() {
        return mBluetoothDevice.getBtAddressType();
    }

    /**
     * The returned flag tells whether the type changed; merge treats true as a change.
     */
    public boolean setAddressType(int addressType) {
        return mBluetoothDevice.setBtleAddressType(addressType);
    }

    @Override
    public int getAntId() {
        // The name is re-parsed on every call, so the result follows any name or product-type
        // change.
        return parseAntDeviceNumber(getName(), getProductType());
    }

    public int getBTLEPreDiscoveryMode() {
        // An installed provider takes precedence over the product-type defaults below.
        if (sBTLEPreDiscoveryModeProvider != null) {
            return sBTLEPreDiscoveryModeProvider.getBTLEPreDiscoveryMode(this);
        }

        // The four ELEMNT products get HARD; every other product gets SOFT_IF_NO_DEVICE_TYPE.
        switch (getProductType()) {
            case WAHOO_ELEMNT:
            case WAHOO_ELEMNT_BOLT:
            case WAHOO_ELEMNT_ROAM:
            case WAHOO_ELEMNT_ACE:
                return BTLEPreDiscoveryMode.HARD;
            default:
                return BTLEPreDiscoveryMode.SOFT_IF_NO_DEVICE_TYPE;
        }
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    public BluetoothLeAdvData getBluetoothLeAdvData() {
        synchronized (ML) {
            return ML.advData;
        }
    }

    public boolean setBluetoothLeAdvData(BluetoothLeAdvData advData) {
        synchronized (ML) {
            // Objects.equals copes with null on either side; the returned flag is true only on a
            // real change, which lets merge report MERGED_WITH_CHANGE.
            boolean changed = !Objects.equals(ML.advData, advData);

            if (changed) {
                Log.d(TAG, "setBluetoothLeAdvData", advData);
                ML.advData = advData;
            }

            return changed;
        }
    }

    public String getBtAddress() {
        return mBluetoothDevice.getBtAddress();
    }

    public String getBtleAdvName() {
        return getName();
    }

    @Override
    public String getId() {
        return "BTLE-" + mBluetoothDevice.getBtAddress();
    }

    @Override
    public ProductType getProductType() {
        // A product type recognised from the name wins over one inferred from the sensor type.
        final ProductType productTypeFromName = getProductTypeFromName();

        if (productTypeFromName != null) {
            return productTypeFromName;
        }

        return getProductTypeFromSensorType();
    }

    @Override
    public void toJson(JsonWriter wr, boolean momento) throws IOException {
        super.toJson(wr, momento);
        // The address type is written as text here, while toJson() stores the int.
        wr.put("btAddressType", BluetoothAddressType.toString(getAddressType()));
        wr.put("btAddress", getBtAddress());
        wr.put("btAdvName", getBtleAdvName());
    }

    @Override
    public int hashCode() {
        // Combines the superclass hash with the device hash, matching the fields that equals
        // compares.
        return super.hashCode() * 31 + mBluetoothDevice.hashCode();
    }

    /**
     * Merge this {@link ConnectionParams} with a new {@link ConnectionParams}
     *
     * @return {@link ConnectionParamsSet.ConnectionParamsMergeResult}
     */
    @Override
    public ConnectionParamsSet.ConnectionParamsMergeResult merge(ConnectionParams other) {
        // The superclass result is the starting value and can only be raised to MERGED_WITH_CHANGE
        // below.
        ConnectionParamsSet.ConnectionParamsMergeResult mergeResult = super.merge(other);

        // For a non-BTLE argument, the superclass result is returned and nothing BTLE-specific is
        // merged.
        if (!(other instanceof BTLEConnectionParams)) {
            Log.e(TAG, "cp", other, "not instanceof BTLEConnectionParams");
            return mergeResult;
        }

        BTLEConnectionParams that = (BTLEConnectionParams) other;

        if (setAddressType(that.getAddressType())) {
            mergeResult = ConnectionParamsSet.ConnectionParamsMergeResult.MERGED_WITH_CHANGE;
        }

        BluetoothLeAdvData advData = that.getBluetoothLeAdvData();
        // Null advertising data from the other params never clears the data held here.
        if (advData != null) {
            if (setBluetoothLeAdvData(advData)) {
                mergeResult = ConnectionParamsSet.ConnectionParamsMergeResult.MERGED_WITH_CHANGE;
            }
        }

        return mergeResult;
    }

    @Override
    public String toString() {
        // Spaces and "ELEMNT" are stripped, so "ELEMNT BOLT 1A2B" becomes "Btle:BOLT1A2B"; a name
        // of just "ELEMNT" leaves nothing and falls back to the product type.
        final String barreBtleName = getBtleAdvName().replaceAll(" ", "").replaceAll("ELEMNT", "");
        if (barreBtleName.isEmpty()) {
            return "Btle:NoName:" + getProductType();
        } else {
            return "Btle:" + barreBtleName;
        }
    }

    @Override
    protected Collection<Capability.CapabilityType> getExpectedCapabilities() {
        return BTLEProductCapabilityLookup.getCapabilities(getProductType());
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        final JSONObject json = super.toJson();
        json.put(KEY_BLUETOOTHDEVICE, mBluetoothDevice.getBtAddress());
        json.put(KEY_ADDRESS_TYPE, mBluetoothDevice.getBtAddressType());

        synchronized (ML) {
            if (ML.advData != null) {
                // Only the part carrying the product id and hardware version is persisted; if it
                // is null, no advData key is written.
                BluetoothLeAdvData.BluetoothLeAdvDataWahoo advDataWahoo = ML.advData.getAdvDataWahoo();
                if (advDataWahoo != null) {
                    JSONObject marshalledAdvData = new JSONObject();
                    marshalledAdvData.put(KEY_ADV_DATA_PRODUCT_ID, advDataWahoo.getProductId());
                    marshalledAdvData.put(KEY_ADV_DATA_HW_VERSION, advDataWahoo.getHwVersion());

                    json.put(KEY_ADV_DATA, marshalledAdvData);
                }
            }
        }

        return json;
    }

    // ============================================================

    public static int parseAntDeviceNumber(String name, ProductType productType) {
        // An empty name has nothing to parse, so it yields -1.
        if (name.isEmpty()) return -1;

        // Splits on spaces and underscores; most cases below use only the last segment.
        String[] split = name.split("[ _]");

        String lastSegment = split[split.length - 1];

        // ELEMNT products never report an ANT number, checked before the switch.
        if (productType.isElemnt()) {
            return -1;
        }

        Integer intVal = null;

        switch (productType) {

            case FOURTH_FRONTIER:
                return -1;

            case STAGES_POWER:
            case _2INPOWER:
            case POWER2MAX_NG:
            case TACX_NEO:
                // For these products, the whole last segment is passed to Convert.toInt.
                intVal = Convert.toInt(lastSegment);
                break;

            case SHIMANO_9200:
                // At least two segments are required, then the last one is read as hex; a
                // single-segment name returns -1 at once, skipping the fallback below.
                if (split.length <= 1) return -1;

                intVal = Convert.toIntRadix(lastSegment, 16);
                break;

            case ASSIOMA_PM_UNO:
            case ASSIOMA_PM_LEFT:
            case ASSIOMA_PM_RIGHT:
                // Keeps only digits and dots from the whole name, so a name like "ABC12345U" gives
                // "12345".
                String antIdName = name.replaceAll("[^\\d.]", "");
                intVal = Convert.toInt(antIdName);
                break;

            case GARMIN_HRM_PRO:
            case GARMIN_HRM_DUAL:
            case GARMIN_VECTOR_3:
            case GARMIN_RALLY:
                if (lastSegment != null) {
                    // The part after the colon is used: a last segment of "ID:12345" gives
                    // "12345".
                    String[] antSplit = lastSegment.split(":");
                    if (antSplit.length > 1) {
                        intVal = Convert.toInt(antSplit[1]);
                    }
                }
                break;

            case GENERIC_CORE_TEMP:
                if (lastSegment != null) {
                    String[] ids = lastSegment.split(":");
                    if (ids.length == 2) {
                        // Both halves are hex: "12:34" gives (0x12 << 8) + 0x34 = 4608 + 52 =
                        // 4660.
                        Integer minorId = Convert.toIntRadix(ids[0], 16);
                        Integer majorId = Convert.toIntRadix(ids[1], 16);

                        if (minorId != null && majorId != null) {
                            intVal = (minorId << 8) + majorId;
                        }
                    }
                }
                break;

            case SCHWALBE_AIRMAX:
                if (lastSegment != null) {
                    intVal = Convert.toInt(lastSegment);
                }
                break;

            default:
                if (lastSegment != null) {
                    // Only a last segment of exactly four or five hex digits is accepted; for
                    // example, "TICKR 1A2B" gives 0x1A2B = 6699.
                    if (lastSegment.matches("[0-9a-fA-F]{4}$")) {
                        intVal = Convert.toIntRadix(lastSegment, 16);

                    } else if (lastSegment.matches("[0-9a-fA-F]{5}$")) {
                        intVal = Convert.toIntRadix(lastSegment, 16);
                    }
                }
                break;
        }

        // Fallback for names without separators: the name is split on letters and the last piece
        // is parsed, so "HRM123" gives "123".
        if (intVal == null && split.length == 1) {
            String[] split2 = name.split("[a-zA-Z]");
            if (split2.length > 0) {
                String lastNum = split2[split2.length - 1];
                if (lastNum != null && !lastNum.isEmpty()) {
                    intVal = Convert.toInt(lastNum);
                }
            }
        }

        // Any case that produced no number returns -1.
        if (intVal != null) {
            return intVal;
        } else {
            return -1;
        }
    }

    /**
     * Installing a provider affects every instance, because getBTLEPreDiscoveryMode checks this
     * static field first.
     */
    public static void setBTLEPreDiscoveryModeProvider(BTLEPreDiscoveryModeProvider provider) {
        sBTLEPreDiscoveryModeProvider = provider;
    }

}
