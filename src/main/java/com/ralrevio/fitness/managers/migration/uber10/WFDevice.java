/*
 * Maps rows of the SensorInfo table through ORMLite annotations to a sensor record: a generated
 * row id, the sensor type, and the connection parameters kept as a serialized string in the
 * DeviceID column. The parsed ConnectionParams are produced on demand from that string and cached
 * in a field that is not persisted. Equality and hashing both rest on the row id, with the
 * serialized string as the main second key and the sensor type used when no string is stored.
 */
package com.ralrevio.fitness.managers.migration.uber10;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.fitness.hardware.HardwareSensorType;

@DatabaseTable(tableName = "SensorInfo")
public class WFDevice {

    private final static Logger2 LOG = new Logger2("Device");

    public static final String COLUMN_ID = "_ID";

    public static final String COLUMN_DEVICE_ID = "DeviceID";

    public static final String COLUMN_SENSOR_TYPE = "SensorType";

    public static final String COLUMN_INTELLIGENT_RECORDING = "IntelligentRecording";

    public static final String COLUMN_ZERO_AVERAGING = "ZeroAveraging";

    public static final String COLUMN_VALUE = "Value";

    @DatabaseField(columnName = COLUMN_ID, generatedId = true)
    private int rowId;

    @DatabaseField(columnName = COLUMN_SENSOR_TYPE)
    private HardwareSensorType sensorType;

    @DatabaseField(columnName = COLUMN_DEVICE_ID)
    private String serializedParams;

    /**
     * Cache of the deserialized serializedParams. It has no column and is filled only by
     * getConnectionParams.
     */
    private ConnectionParams connectionParams;

    @NonNull
    private final Logger2 logger = new Logger2("Device");

    public enum DeviceType {
        BUILTIN, WIRELESS
    };

    /**
     * The deprecated fields stay mapped to their columns, though no method here reads or writes
     * them.
     */
    @DatabaseField(columnName = "DeviceType")
    @SuppressWarnings("unused")
    @Deprecated
    private DeviceType deviceType;

    @DatabaseField(columnName = COLUMN_INTELLIGENT_RECORDING)
    @Deprecated
    private boolean intelligentRecording = false;

    @DatabaseField(columnName = COLUMN_ZERO_AVERAGING)
    @Deprecated
    private boolean zeroAveraging = false;

    @DatabaseField(columnName = COLUMN_VALUE)
    private String value = "";

    /**
     * ORMLite needs a no-arg constructor to build instances when reading rows; the fields are then
     * filled from the columns.
     */
    public WFDevice() {
    }

    /**
     * @param sensorType
     *            may be NONE.
     */
    public WFDevice(@NonNull HardwareSensorType sensorType) {
        this.sensorType = sensorType;
    }

    public int getRowId() {
        return rowId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + rowId;
        result = prime * result + ((serializedParams == null) ? 0 : serializedParams.hashCode());
        result = prime * result + ((sensorType == null) ? 0 : sensorType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (obj == this) return true;
        if (!(obj instanceof WFDevice)) return false;

        WFDevice other = (WFDevice) obj;

        // Which second key is compared depends on this object. When it holds serialized params,
        // the other must hold an equal string; otherwise the sensor types are compared.
        if (this.serializedParams != null) {
            // Primary : Equal iff both Ids equal AND both serializedParams same.
            return this.rowId == other.rowId && other.serializedParams != null
                    && this.serializedParams.equals(other.serializedParams);
        } else {
            // Secondary : Equal iff both rowIds equal AND both SensorType same.
            return this.rowId == other.rowId && this.sensorType == other.sensorType;
        }
    }

    @Override
    public String toString() {
        return "Device [" + "Id=" + rowId + ", SensorType=" + sensorType + ", SerializedParams=" + serializedParams + "]";
    }

    @Nullable
    public ConnectionParams getConnectionParams() {
        // Without a stored string there is nothing to parse, so null is returned and the cache is
        // left alone.
        if (serializedParams == null) return null;

        if (connectionParams == null) {
            connectionParams = ConnectionParams.deserialize(serializedParams);
            // A failed parse leaves the cache null, so each later call tries to deserialize again
            // and logs the warning again.
            if (connectionParams == null) {
                logger.warn("getConnectionParams deserialization failed", serializedParams);
            }
        }

        return connectionParams;
    }
}
