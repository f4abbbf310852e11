/*
 * Declares the sensor capability of a bolt connection: getters for the sensor manager status and a
 * map of sensor statuses keyed by sensor id, a listener with empty default callbacks for status,
 * pairing, forgetting, broadcast and discovery responses, and value types for battery data,
 * manager status and ANT and BTLE sensor ids. The manager status builds its battery data itself,
 * and both it and the battery data write themselves to JSON through JsonWriter, the status nesting
 * the battery object.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltSensor;

import java.io.IOException;
import java.util.Map;
import java.util.Objects;

public interface BoltSensor extends Capability {

    BSensorManagerStatus getSensorManagerStatus();

    Map<CruxBoltSensorId, CruxBoltSensorStatus> getSensors();

    /**
     * Every callback has an empty default body, so an implementation overrides only the events it
     * needs.
     */
    interface Listener {

        default void onSensorManagerStatus(BSensorManagerStatus sensorManagerStatus) {}

        default void onSensorStatus(CruxBoltSensorStatus sensorStatus) {}

        default void onSensorStatusRemoved(CruxBoltSensorStatus sensorStatus) {}

        default void onPairSensorRsp(CruxBoltSensorId sensorId, int result) {}

        default void onForgetSensorRsp(CruxBoltSensorId sensorId, int result) {}

        default void onBroadcastRequestRsp(int nReqId, boolean broadcastEnabled, int timeoutSeconds) {}

        default void onStartDiscoveryRsp(int startDiscoveryRsp, int rejectionCode) {}

        default void onStopDiscoveryRsp() {}
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    CruxSensorProcessorBoltSensor getProcessor();

    /**
     * The fields are final and set only in the constructor, and getTimeMs returns the time passed
     * there.
     */
    class BSensorBatteryData implements Capability.Data, JsonWriter.IJsonWriter {

        private final int batteryPerc;

        private final boolean isBatteryCharging;

        private final long timeMs;

        /**
         * The constructor takes the time first, ahead of percent and charging flag, which differs
         * from the field order.
         */
        public BSensorBatteryData(long timeMs, int batteryPerc, boolean isBatteryCharging) {
            this.batteryPerc = batteryPerc;
            this.isBatteryCharging = isBatteryCharging;
            this.timeMs = timeMs;
        }

        public int getBatteryPercent() {
            return batteryPerc;
        }

        @Override
        public long getTimeMs() {
            return timeMs;
        }

        public boolean isBatteryCharging() {
            return isBatteryCharging;
        }

        @Override
        public void toJson(JsonWriter writer, boolean verbose) throws IOException {
            writer.put("percent", batteryPerc);
            writer.put("isCharging", Boolean.valueOf(isBatteryCharging));
        }

        @Override
        public String toString() {
            return "BSensorBatteryData[" + batteryPerc + "% charging=" + isBatteryCharging + "]";
        }
    }

    class BSensorManagerStatus implements JsonWriter.IJsonWriter {

        private final int antState;

        private final int btleState;

        private final BSensorBatteryData batteryData;

        private final boolean isDiscoveringAnt;

        private final boolean isDiscoveringBtle;

        public BSensorManagerStatus(int antState, int batteryPerc, boolean isBatteryCharging, int btleState,
                                    boolean isDiscoveringAnt, boolean isDiscoveringBtle) {
            this.antState = antState;
            this.btleState = btleState;
            // The battery timestamp is taken from TimeInstant.nowMs() when this status object is
            // built, not passed in by the caller.
            this.batteryData = new BSensorBatteryData(TimeInstant.nowMs(), batteryPerc, isBatteryCharging);
            this.isDiscoveringAnt = isDiscoveringAnt;
            this.isDiscoveringBtle = isDiscoveringBtle;
        }

        public int getAntState() {
            return antState;
        }

        public BSensorBatteryData getBatteryData() {
            return batteryData;
        }

        public int getBtleState() {
            return btleState;
        }

        public boolean isAntDiscovering() {
            return isDiscoveringAnt;
        }

        public boolean isBtleDiscovering() {
            return isDiscoveringBtle;
        }

        @Override
        public void toJson(JsonWriter writer, boolean verbose) throws IOException {
            writer.put("antState", antState);
            // Writes batteryData as a nested object and passes the verbose flag on to it.
            writer.put("batteryData", batteryData, verbose);
            writer.put("btleState", btleState);
            writer.put("isAntDiscovering", Boolean.valueOf(isDiscoveringAnt));
            writer.put("isBtleDiscovering", Boolean.valueOf(isDiscoveringBtle));
        }

        @Override
        public String toString() {
            return "BSensorManagerStatus[ant=" + antState + " btle=" + btleState +
                    " antDisc=" + isDiscoveringAnt + " btleDisc=" + isDiscoveringBtle +
                    " batt=" + batteryData + "]";
        }
    }

    /**
     * Value key for an ANT sensor: equals and hashCode both use the sensor type and device number,
     * so two ids with the same pair match as map keys.
     */
    final class BANTSensorId {
        private final int mAntSensorType;
        private final int mDeviceNumber;

        /**
         * The first argument, named antSensorId, is stored as the sensor type.
         */
        public BANTSensorId(int antSensorId, int deviceNumber) {
            this.mAntSensorType = antSensorId;
            this.mDeviceNumber = deviceNumber;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BANTSensorId antSensorId = (BANTSensorId) o;
            return mAntSensorType == antSensorId.mAntSensorType && mDeviceNumber == antSensorId.mDeviceNumber;
        }


        public int getAntSensorType() {
            return mAntSensorType;
        }

        public int getDeviceNumber() {
            return mDeviceNumber;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mAntSensorType, mDeviceNumber);
        }

        @Override
        public String toString() {
            // The type is turned to text through CruxAntSensorTypeUtils, while the device number
            // is printed as a plain int.
            return "BANTSensorId [" + CruxAntSensorTypeUtils.toString(mAntSensorType) + ":" + mDeviceNumber + "]";
        }
    }

    /**
     * Value key for a BTLE sensor; equality and hash use both name and address, so the same
     * address under a different advertising name is a different key.
     */
    final class BBTLESensorId {
        private final String advName;
        private final String btAddress;

        public BBTLESensorId(String advertisingName, String bluetoothLEAddress) {
            this.advName = advertisingName;
            this.btAddress = bluetoothLEAddress;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            BBTLESensorId that = (BBTLESensorId) o;
            // Objects.equals treats two null fields as equal, so ids with missing names or
            // addresses still compare without throwing.
            return Objects.equals(advName, that.advName) && Objects.equals(btAddress, that.btAddress);
        }

        public String getAdvertisingName() {
            return advName;
        }

        public String getBtAddress() {
            return btAddress;
        }

        @Override
        public int hashCode() {
            return Objects.hash(advName, btAddress);
        }

        @Override
        public String toString() {
            return "BBTLESensorId [" + btAddress + " " + advName + "]";
        }
    }

    interface BAngiStatus {
        HardwareConnectorEnums.SensorConnectionState getConnectionState();

        String getDisplayName();

        int getRssi();

        int getSensorId();

        int getBatteryPercent();
    }

}
