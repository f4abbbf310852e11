/*
 * Persists one sensor as an ORMLite row in the SensorInfo table. A row is either a wireless
 * sensor, whose ConnectionParams are stored as a serialized string, or a built-in sensor known
 * only by its HardwareSensorType. Whether serializedParams is null decides isWireless and
 * isBuiltin, and thus which branch equals, getDisplayName and getConnectionKey take. Wireless rows
 * deserialize their params lazily in getConnectionParams and cache them in an unpersisted field;
 * the capability, product and supports checks all read through that method. Static query methods
 * load rows through DatabaseManager, while commit and forget write or delete this row.
 */
package com.ralrevio.fitness.db.tables;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.TaggedLogger;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.fitness.db.DatabaseManager;
import com.ralrevio.fitness.hardware.HardwareSensorType;
import com.ralrevio.support.product.ProductNameUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "SensorInfo")
public class Device {
    /**
     * Static logger for the static query methods; instances use the per-device logger below.
     */
    @NonNull
    private static final TaggedLogger LOG = new TaggedLogger("Device");

    /**
     * Only the two factory methods give this logger a name prefix; rows loaded from the database
     * keep it unprefixed.
     */
    @NonNull
    private final TaggedLogger logger = new TaggedLogger("Device");

    public enum DeviceType {
        BUILTIN, WIRELESS
    }

    public static final String COLUMN_ID = "_ID";
    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int rowId;

    public static final String COLUMN_VALUE = "Value";
    /**
     * Holds the wheel circumference as text. The empty default makes getWheelCircumference fall
     * back to a product default.
     */
    @DatabaseField(columnName = COLUMN_VALUE)
    private String value = "";

    public static final String COLUMN_DEVICE_ID = "DeviceID";
    /**
     * Serialized ConnectionParams; null marks a built-in device.
     */
    @DatabaseField(columnName = COLUMN_DEVICE_ID)
    private String serializedParams;

    public static final String COLUMN_SENSOR_TYPE = "SensorType";
    @DatabaseField(columnName = COLUMN_SENSOR_TYPE)
    private HardwareSensorType sensorType;

    @DatabaseField(columnName = "DeviceType")
    @Deprecated
    private DeviceType deviceType;
    public static final String COLUMN_INTELLIGENT_RECORDING = "IntelligentRecording";
    @DatabaseField(columnName = COLUMN_INTELLIGENT_RECORDING)
    @Deprecated
    private boolean intelligentRecording = false;
    public static final String COLUMN_ZERO_AVERAGING = "ZeroAveraging";
    @DatabaseField(columnName = COLUMN_ZERO_AVERAGING)
    @Deprecated
    private boolean zeroAveraging = false;

    /**
     * No-argument constructor used when ORMLite builds rows. Fields then come from the columns,
     * and connectionParams starts null.
     */
    public Device() {
    }

    /**
     * Not a database column. It is a cache, filled by the ConnectionParams constructor or by the
     * first getConnectionParams call.
     */
    private ConnectionParams connectionParams;

    /**
     * Serializes the params and derives the sensor type from them, so the row is wireless from
     * creation.
     */
    private Device(ConnectionParams connectionParams) {
        if (connectionParams == null) {
            throw new IllegalArgumentException();
        }
        this.connectionParams = connectionParams;
        this.serializedParams = connectionParams.serialize();
        this.sensorType = HardwareSensorType.fromSensorType(connectionParams.getSensorType());
    }

    /**
     * Leaves serializedParams null, which makes the device built-in.
     */
    private Device(HardwareSensorType hardwareSensorType) {
        if (hardwareSensorType == null) {
            throw new IllegalArgumentException();
        }
        this.sensorType = hardwareSensorType;
    }

    /**
     * A null argument makes the constructor throw IllegalArgumentException before the logger
     * prefix is set.
     */
    public static Device fromConnectionParams(ConnectionParams connectionParams) {
        Device device = new Device(connectionParams);
        device.logger.setPrefix(connectionParams.getName());
        return device;
    }

    @NonNull
    public static Device fromSensorType(@NonNull HardwareSensorType hardwareSensorType) {
        Device device = new Device(hardwareSensorType);
        device.logger.setPrefix(hardwareSensorType.name());
        return device;
    }

    /**
     * True whenever a serialized string exists, even if it later fails to deserialize.
     */
    public boolean isWireless() {
        return serializedParams != null;
    }

    public boolean isBuiltin() {
        return !isWireless();
    }

    public int getRowId() {
        return rowId;
    }

    /**
     * The deprecated flag getters only read the stored columns; nothing here sets them, so they
     * keep their defaults or loaded values.
     */
    @Deprecated
    public boolean getIntelligentRecording() {
        return intelligentRecording;
    }

    @Deprecated
    public boolean getZeroAveraging() {
        return zeroAveraging;
    }

    /**
     * Mixes rowId, serializedParams and sensorType with prime 31; the deprecated flags are left
     * out, as in equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + rowId;
        result = prime * result + ((serializedParams == null) ? 0 : serializedParams.hashCode());
        result = prime * result + ((sensorType == null) ? 0 : sensorType.hashCode());
        return result;
    }

    /**
     * NB Do not compare ZeroAveraging or IntelligentRecording
     */
    @Override
    public boolean equals(Object other) {
        boolean equal = true;
        if (other == null) {
            equal = false;
        } else if (other == this) {
            equal = true;
        } else if (!(other instanceof Device)) {
            equal = false;
        } else {
            Device platformSensor = (Device) other;

            // Wireless devices are equal only if they have the same rowId and equal non-null
            // serialized params; sensorType is not compared.
            if (isWireless()) {
                if (this.rowId != platformSensor.rowId) {
                    equal = false;
                } else if (this.serializedParams == null || platformSensor.serializedParams == null) {
                    equal = false;
                } else if (!this.serializedParams.equals(platformSensor.serializedParams)) {
                    equal = false;
                } else {
                    equal = true;
                }
            } else {
                // Built-in devices need the same rowId and sensor type, and the other device must
                // not be wireless. Two unsaved devices both have rowId 0 here.
                if (this.rowId != platformSensor.rowId) {
                    equal = false;
                } else if (this.sensorType != platformSensor.sensorType || platformSensor.isWireless()) {
                    equal = false;
                } else {
                    equal = true;
                }
            }
        }

        return equal;
    }

    @Override
    public String toString() {
        return "Device [Id=" + rowId + ", SensorType=" + sensorType + ", SerializedParams=" + serializedParams + "]";
    }

    //
    // Specific Accessors
    //

    public Collection<Capability.CapabilityType> getCapabilities(Context context) {
        // Built-in devices, and wireless ones whose params fail to deserialize, get an empty list.
        final ConnectionParams params = getConnectionParams();
        return params != null ? params.getCapabilities(context) : new ArrayList<Capability.CapabilityType>();
    }

    /**
     * Wireless devices use the product name for their params' product type. Built-in devices must
     * be GPS or NONE; any other case throws AssertionError.
     */
    public String getDisplayName(Context context) {
        final String str;
        final ConnectionParams params = getConnectionParams();
        if (params != null) {
            str = ProductNameUtils.getProductName(context, params.getProductType());

        } else {
            if (isGps()) {
                str = "GPS";
            } else if (isNone()) {
                str = "NONE";
            } else {
                throw new AssertionError();
            }
        }

        return str;
    }

    //
    // Specific Accessors
    //

    /**
     * @return The ConnectionParams for the SensorInfo if it is a wireless
     * device, null if Built In.
     */
    @Nullable
    public ConnectionParams getConnectionParams() {
        final ConnectionParams connectionParams;

        if (serializedParams != null) {

            // Deserializes once and caches the result. A failed deserialization leaves the cache
            // null, so each later call retries and logs again.
            if (this.connectionParams == null) {
                this.connectionParams = ConnectionParams.deserialize(serializedParams);

                if (this.connectionParams == null) {
                    logger.warning("getConnectionParams deserialization failed", serializedParams);
                }
            }

            connectionParams = this.connectionParams;

        } else {
            connectionParams = null;
        }

        return connectionParams;
    }

    /**
     * @return The stored wheel circumference, or a default for the product type if none can be parsed.
     */
    public float getWheelCircumference() {
        float wheelCircumference;
        // An empty or non-numeric value makes parseFloat throw, which selects a default. For
        // example, value "" on a WAHOO_KICKR gives 2.096, on a WAHOO_KICKR_SNAP gives 2.075, and
        // on any other or unknown product gives 2.07.
        try {
            wheelCircumference = Float.parseFloat(value);
        } catch (Exception ex) {
            final ConnectionParams params = getConnectionParams();
            final ProductType productType = params != null ? params.getProductType() : null;
            if (productType == null) {
                wheelCircumference = 2.07F;
            } else switch (productType) {
                case WAHOO_KICKR_SNAP:
                    wheelCircumference = 2.075F;
                    break;
                case WAHOO_KICKR:
                    wheelCircumference = 2.096F;
                    break;
                default:
                    wheelCircumference = 2.07F;
                    break;

            }
        }

        return wheelCircumference;
    }

    /**
     * @param wheelCircumference The wheel circumference to store.
     */
    public void setWheelCircumference(float wheelCircumference) {
        logger.debug("setCustomWheelCircumference", wheelCircumference);
        // Stored as text via Float.toString, so 2.1F becomes "2.1". Nothing is written to the
        // database until commit.
        this.value = Float.toString(wheelCircumference);
    }

    //
    // Util
    //

    public boolean isTickrRun() {
        // True only for TICKR Run or TICKR X product types; built-in devices return false.
        final ConnectionParams cp = getConnectionParams();
        if (cp != null) {
            final ProductType productType = cp.getProductType();
            return productType == ProductType.WAHOO_TICKR_RUN ||
                    productType == ProductType.WAHOO_TICKR_X;
        }
        return false;
    }

    public boolean isGps() {
        // Wireless devices are never GPS here, whatever their sensorType.
        return this.isBuiltin() && sensorType.isGps();
    }

    public boolean isNone() {
        return this.isBuiltin() && sensorType.isNone();
    }

    //
    // supports()
    //
    public boolean supports(Context context, Capability.CapabilityType capabilityType) {
        // Devices without usable params support no capability. Each helper below applies the same
        // rule to one fixed capability.
        final ConnectionParams cp = getConnectionParams();
        if (cp != null) {
            return cp.supports(context, capabilityType);
        }
        return false;
    }

    public boolean supportsRunSpeed(Context context) {
        final ConnectionParams cp = getConnectionParams();
        if (cp != null) {
            return cp.supports(context, Capability.CapabilityType.RunSpeed);
        }
        return false;
    }

    public boolean supportsWheelRevs(Context context) {
        final ConnectionParams cp = getConnectionParams();
        if (cp != null) {
            return cp.supports(context, Capability.CapabilityType.WheelRevs);
        }
        return false;
    }

    public boolean supportsRunStepRate(Context context) {
        final ConnectionParams cp = getConnectionParams();
        if (cp != null) {
            return cp.supports(context, Capability.CapabilityType.RunStepRate);
        }
        return false;
    }

    public boolean supportsCrankRevs(Context context) {
        final ConnectionParams cp = getConnectionParams();
        if (cp != null) {
            return cp.supports(context, Capability.CapabilityType.CrankRevs);
        }
        return false;
    }

    public boolean supportsElevation(Context context) {
        final ConnectionParams cp = getConnectionParams();
        if (cp != null) {
            return cp.supports(context, Capability.CapabilityType.Elevation);
        }
        return false;
    }

    //
    // DB ops
    //

    public static List<Device> findWithCapabilities(Context context, Capability.CapabilityType... capabilityTypes) {
        // Scans every stored row and deserializes its params, so cost grows with the table.
        // Built-in rows have no params and are logged at severe level instead.
        final List<Device> devices = new ArrayList<>();
        for (Device device : queryAll()) {
            final ConnectionParams connectionParams = device.getConnectionParams();
            if (connectionParams != null) {
                for (Capability.CapabilityType capabilityType : capabilityTypes) {
                    if (connectionParams.getCapabilities(context).contains(capabilityType)) {
                        devices.add(device);
                    }
                }
            } else {
                LOG.severe("queryAll device has no connectionParams", device);
            }
        }
        return devices;
    }

    @NonNull
    public static List<Device> queryAll() {
        // Loads every SensorInfo row through DatabaseManager, built-in and wireless alike.
        return DatabaseManager.getInstance().queryAll(Device.class);
    }

    public void forget() {
        logger.debug("forget");
        DatabaseManager.getInstance().deleteDevice(this);
    }

    /**
     * Removes any device from the db that has erroneous connection params associated with it
     */
    @NonNull
    public static List<Device> queryAllWireless() {
        // Side effect: each wireless row whose params fail to deserialize is deleted via forget
        // while the list is built. Built-in rows are left out of the list but stay in the
        // database.
        final List<Device> devices = new ArrayList<>();
        for (Device device : queryAll()) {
            if (device.isWireless()) {
                final ConnectionParams cp = device.getConnectionParams();
                if (cp != null) {
                    devices.add(device);
                } else {
                    LOG.warning("queryAllWireless bad device found, deleting", device);
                    device.forget();
                }
            }
        }
        return devices;
    }

    /**
     * Delegates the primary-key lookup to DatabaseManager; the logger prefix is not set.
     */
    public static Device queryById(int rowId) {
        return DatabaseManager.getInstance().queryDeviceById(rowId);
    }

    public static Device queryByConnectionParams(ConnectionParams connectionParams) {
        // Linear scan comparing ConnectionParams ids. Returns the first match, or null when none
        // matches or only built-in rows exist.
        final String serialId = connectionParams.getId();
        for (Device device : queryAll()) {
            final ConnectionParams devcp = device.getConnectionParams();
            if (devcp != null && devcp.getId().equals(serialId)) {
                return device;
            }
        }
        return null;
    }

    public void commit() {
        logger.debug("commit");
        final long ms = System.currentTimeMillis();
        // Elapsed milliseconds around the DatabaseManager write are logged at debug level.
        DatabaseManager.getInstance().createOrUpdate(this);
        logger.debug("commit took", System.currentTimeMillis() - ms, "ms");
    }

    /**
     * Returns the params id for wireless devices, otherwise "GPS" or "NONE". A wireless device
     * whose params fail to deserialize also gets "NONE".
     */
    public String getConnectionKey() {
        ConnectionParams connectionParams = getConnectionParams();
        if (connectionParams != null) {
            return connectionParams.getId();
        } else {
            if (isGps()) {
                return "GPS";
            } else {
                return "NONE";
            }
        }
    }

    /**
     * Looks the row up by params id first. When nothing matches, an error is logged and nothing is
     * deleted.
     */
    public static void forgetByConnectionParams(ConnectionParams connectionParams) {
        LOG.debug("forget", connectionParams);
        final Device device = queryByConnectionParams(connectionParams);
        if (device != null) {
            device.forget();
        } else {
            LOG.error("forget Device.query() returned null for", connectionParams);
        }
    }
}
