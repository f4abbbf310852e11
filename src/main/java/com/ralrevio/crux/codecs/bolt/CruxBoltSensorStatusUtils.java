/*
 * Static helpers that move sensor status data between the native CruxBoltSensorStatus wrapper and
 * Java-side types. They can build a status from connector fields or clone one from a native
 * handle. They can encode a status into blob packets tagged with an element id and sequence
 * number. They extract the ANT ids, BTLE ids, sensor id path and WFTNP status from a status. They
 * correct serial numbers through the product type utilities, and toJson combines these extractors
 * to write a status as JSON.
 */
package com.ralrevio.crux.codecs.bolt;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.codecs.Encode;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.conn.stacks.ant.CruxAntSensorTypeUtils;
import com.ralrevio.connector.packets.bolt.blob.BlobUtils;
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils;
import com.ralrevio.crux.utility.CruxWahooSerialNumberUtils;
import com.ralrevio.cruxjni.crux.codecs.CruxEncoder;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorConnectionState;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorProductType;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxFirmwareUpdateResultType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CruxBoltSensorStatusUtils {
    private static final String TAG = "CruxBoltSensorStatusUtils";

    @Nullable
    public static CruxBoltSensorStatus clone(long protobufSensorStatus) {
        // A zero handle, or a clone call that returns 0, yields null; only the clone is wrapped,
        // never the handle passed in.
        if (protobufSensorStatus == 0) return null;
        long clone = CruxBoltSensorStatus.clone(protobufSensorStatus);
        if (clone == 0) return null;
        return CruxBoltSensorStatus.createWrapperFromOwnedInstance(clone);
    }

    @NonNull
    public static CruxBoltSensorStatus create(
            int uniqueId,
            int productType,
            @NonNull HardwareConnectorEnums.SensorConnectionState connectionState,
            boolean paired,
            boolean available,
            int rssi,
            @NonNull String hardwareVersion,
            @NonNull String firmwareVersion,
            @NonNull String serialNumber,
            @NonNull List<BoltSensor.BANTSensorId> antSensorIds,
            @NonNull List<BoltSensor.BBTLESensorId> btleSensorIds,
            int batteryPercent,
            boolean batteryCharging) {
        CruxBoltSensorStatus ss = CruxBoltSensorStatus.createWrapper();

        // Exactly one sensor id is inserted, so getSensorId on this status gives a single-element
        // CruxBoltSensorId.
        ss.insertSensorId(uniqueId);
        ss.setProductType(productType);
        // The enum is stored as its numeric code.
        ss.setConnectionState(connectionState.getCode());
        ss.setPaired(paired);
        ss.setAvailable(available);
        // RSSI is stored as a magnitude: -67 becomes 67.
        ss.setRssi(Math.abs(rssi));
        ss.setHardwareVersion(hardwareVersion);
        ss.setFirmwareVersion(firmwareVersion);
        ss.setSerialNumber(serialNumber);
        ss.setBatteryPercent(batteryPercent);
        ss.setBatteryCharging(batteryCharging);

        for (BoltSensor.BANTSensorId antSensorId : antSensorIds) {
            ss.addAntConnectionV2(antSensorId.getAntSensorType(), antSensorId.getDeviceNumber());
        }
        for (BoltSensor.BBTLESensorId btleSensorId : btleSensorIds) {
            // When the address string cannot be converted, that entry is logged and skipped, so
            // the status can end up with fewer BTLE connections than were passed in.
            byte[] btAddr = Encode.machAddress(btleSensorId.getBtAddress());
            if (btAddr == null) {
                Log.e(TAG, "create no btAddr", btleSensorId);
            } else {
                ss.addBtleConnection(btAddr, btleSensorId.getAdvertisingName());
            }
        }

        return ss;
    }

    @NonNull
    public static Array<byte[]> encode(int eltId, @NonNull CruxBoltSensorStatus ss,
                                       int sequenceNumber) {
        CruxEncoder encoder = CruxEncoder.createWrapper(1000, null);
        // The status encodes into the encoder's native instance. The data must be taken with
        // getData before destroy releases the encoder.
        ss.encode(encoder.getBorrowedInstance());
        byte[] encoded = encoder.getData();
        encoder.destroy();

        // The encoded bytes are split into packets carrying eltId and sequenceNumber.
        return BlobUtils.encodeBlobToPackets(encoded, eltId, 0, 2, 3, sequenceNumber);
    }

    @NonNull
    public static List<BoltSensor.BANTSensorId> getBANTSensorIds(CruxBoltSensorStatus ss) {
        List<BoltSensor.BANTSensorId> antSensorIds = new ArrayList<>();
        // The count is read once, and the entries are returned in index order.
        for (int i = 0, cnt = ss.getAntConnectionCount(); i < cnt; i++) {
            int antSensorType = ss.getAntSensorType(i);
            int deviceNum = ss.getAntDeviceNum(i);
            BoltSensor.BANTSensorId antSensorId = new BoltSensor.BANTSensorId(antSensorType, deviceNum);
            antSensorIds.add(antSensorId);
        }
        return antSensorIds;
    }

    @NonNull
    public static List<BoltSensor.BBTLESensorId> getBBTLESensorIds(CruxBoltSensorStatus ss) {
        List<BoltSensor.BBTLESensorId> btleSensorIds = new ArrayList<>();

        for (int i = 0, cnt = ss.getBtleConnectionCount(); i < cnt; i++) {
            String advertName = ss.getBtleAdvertisingName(i);
            // The address comes back from native code already formatted as a string.
            String btAddr = ss.cloneBtleMachAddressStr(i);
            BoltSensor.BBTLESensorId btleSensorId = new BoltSensor.BBTLESensorId(advertName, btAddr);
            btleSensorIds.add(btleSensorId);
        }

        return btleSensorIds;
    }

    @NonNull
    public static String getCorrectedSerialNumber(int subProductType, int productType, String serialNumber, String hardwareVersion) {
        final Integer product;

        // 65535 means no sub product type
        if (subProductType != 65535) {
            product = CruxWahooProductTypeUtils.fromProductType(productType, subProductType);
        } else {
            product = CruxWahooProductTypeUtils.fromProductType(productType);
        }

        // When the product cannot be resolved, the serial number is returned unchanged.
        if (product == null) {
            return serialNumber;
        }

        String sn = CruxWahooSerialNumberUtils.getCorrectedSerialNumber(product, serialNumber, hardwareVersion);
        // A null correction falls back to the original serial number with a warning, so the result
        // is never null from this path.
        if (sn == null) {
            Log.w(TAG, "getCorrectedSerialNumber was null, returning serial number");
            return serialNumber;
        } else {
            return sn;
        }
    }

    @NonNull
    public static String getCorrectedSerialNumber(int subProductType, CruxBoltSensorStatus ss) {
        // Reads the product type, serial and hardware version from the status and delegates to the
        // overload above.
        return getCorrectedSerialNumber(
                subProductType,
                ss.getSensorProductType(),
                ss.getSerialNumber(),
                ss.getHardwareVersion()
        );
    }

    @NonNull
    public static CruxBoltSensorId getSensorId(CruxBoltSensorStatus ss) {
        List<Integer> sensorIds = new ArrayList<>();
        // Ids are collected in stored order. For example, ids 2 then 5 give [2, 5], a sensor 5
        // whose parent is 2.
        for (int i = 0, cnt = ss.getSensorIdsCount(); i < cnt; i++) {
            int sensorId = ss.getSensorId(i);
            sensorIds.add(sensorId);
        }
        return new CruxBoltSensorId(sensorIds);
    }

    @Nullable
    public static CruxBoltWftnpStatus getWftnpStatus(CruxBoltSensorStatus ss) {
        long wftnpStatus = ss.cloneWftnpStatus();
        // A zero clone means there is no WFTNP status, and null is returned.
        if (wftnpStatus != 0) {
            return new CruxBoltWftnpStatus(wftnpStatus);
        }
        return null;
    }

    public static void toJson(CruxBoltSensorStatus css,
                              @NonNull JsonWriter jsonWriter,
                              boolean includeInternalOnlyFields) throws IOException {
        CruxBoltSensorId sensorId = getSensorId(css);
        List<BoltSensor.BANTSensorId> antSensorIds = getBANTSensorIds(css);
        List<BoltSensor.BBTLESensorId> btleSensorIds = getBBTLESensorIds(css);

        jsonWriter.beginArray("antSensorIds");
        for (BoltSensor.BANTSensorId antSensorId : antSensorIds) {
            // Each ANT id is written as shortName:deviceNumber.
            jsonWriter.put(CruxAntSensorTypeUtils.getShortName(antSensorId.getAntSensorType()) + ":" + antSensorId.getDeviceNumber());
        }
        jsonWriter.endArray();
        jsonWriter.beginArray("btleSensorIds");
        for (BoltSensor.BBTLESensorId btleSensorId : btleSensorIds) {
            // Each BTLE id is written as advertisingName-address.
            jsonWriter.put(btleSensorId.getAdvertisingName() + "-" + btleSensorId.getBtAddress());
        }
        jsonWriter.endArray();
        jsonWriter.put("battPercent", css.getBatteryPercent());
        jsonWriter.put("connState", CruxSensorConnectionState.toString(css.getConnectionState()));
        jsonWriter.put("fw", css.getFirmwareVersion());
        jsonWriter.put("fwuState", CruxBoltUpgradeState.toString(css.getFwuState()));
        jsonWriter.put("hw", css.getHardwareVersion());
        jsonWriter.put("lastFwuResult", CruxFirmwareUpdateResultType.toString(css.getFwuLastResult()));
        jsonWriter.put("pt", CruxSensorProductType.string(css.getSensorProductType()));
        // This is null for any sensor whose id path has more than one entry.
        jsonWriter.put("remoteOnlySensorId", sensorId.getRemoteOnlySensorId());
        jsonWriter.put("rssi", css.getRssi());
        jsonWriter.put("sensorId", sensorId, includeInternalOnlyFields);
        jsonWriter.put("sn1", css.getSerialNumber());
        // Passing 65535 makes the correction resolve the product from the product type alone.
        jsonWriter.put("sn2", getCorrectedSerialNumber(65535, css));
        jsonWriter.put("wftnpStatus", getWftnpStatus(css), includeInternalOnlyFields);
    }
}
