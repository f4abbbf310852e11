package com.ralrevio.connector.conn.devices.btle.abstraction;

import android.os.ParcelUuid;

import com.ralrevio.connector.HardwareConnectorTypes.SensorType;

import java.util.List;
import java.util.UUID;

/**
 * Reads what the scanner needs from an advertisement: the sensor type its services tell, and its
 * manufacturer data.
 */
public class BluetoothLeScanRecord {

    /** AD type of the manufacturer specific data. */
    private static final int AD_MANUFACTURER_DATA = 0xFF;

    /**
     * @return the sensor type of the first service UUID that names one, or null if none does
     */
    public static SensorType getSensorTypeFromServiceUuids(List<ParcelUuid> serviceUuids) {
        for (ParcelUuid parcelUuid : serviceUuids) {
            SensorType sensorType = getSensorType(parcelUuid.getUuid());
            if (sensorType != null) {
                return sensorType;
            }
        }
        return null;
    }

    private static SensorType getSensorType(UUID uuid) {
        for (int serviceType : BluetoothServiceType.VALUES) {
            if (!BluetoothServiceType.getUuid(serviceType).equals(uuid)) {
                continue;
            }
            switch (serviceType) {
                case BluetoothServiceType.HEARTRATE:
                    return SensorType.HEARTRATE;
                case BluetoothServiceType.CYC_POWER_METER:
                case BluetoothServiceType.WAHOO_POWER_PEDALS:
                    return SensorType.BIKE_POWER;
                case BluetoothServiceType.CYC_SPEED_CADENCE:
                    return SensorType.BIKE_SPEED_CADENCE;
                case BluetoothServiceType.RUN_SPEED_CADENCE:
                    return SensorType.FOOTPOD;
                case BluetoothServiceType.FITNESS_MACHINE:
                case BluetoothServiceType.WAHOO_ADV_FITNESS_MACHINE:
                case BluetoothServiceType.WAHOO_GYM_CONNECT:
                case BluetoothServiceType.WAHOO_KICKR_BIKE:
                case BluetoothServiceType.WAHOO_TREADMILL:
                    return SensorType.FITNESS_EQUIP;
                case BluetoothServiceType.WAHOO_HEADWIND:
                    return SensorType.HEADWIND;
                case BluetoothServiceType.WAHOO_BOLT:
                    return SensorType.ELEMNT;
                case BluetoothServiceType.THERMOMETER:
                    return SensorType.TEMP;
                case BluetoothServiceType.NORDIC_DFU:
                case BluetoothServiceType.WAHOO_DFU:
                    return SensorType.DFU;
                case BluetoothServiceType.GOPRO_CONTROL_QUERY:
                    return SensorType.GOPRO;
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * Walks the AD structures (a length byte, then the AD type and its data) to the manufacturer
     * specific data: a little-endian company id and, for Wahoo, the product id and hardware
     * version.
     *
     * @return the manufacturer data, or null if the record has none or it is cut short
     */
    public static BluetoothLeAdvData getAdvDataFromScanRecord(SensorType sensorType, byte[] scanRecord) {
        int pos = 0;
        while (pos < scanRecord.length) {
            int len = scanRecord[pos] & 0xFF;
            if (len == 0 || pos + len >= scanRecord.length) {
                return null;
            }
            int adType = scanRecord[pos + 1] & 0xFF;
            if (adType == AD_MANUFACTURER_DATA && len >= 3) {
                int companyId = (scanRecord[pos + 2] & 0xFF) | ((scanRecord[pos + 3] & 0xFF) << 8);
                BluetoothLeAdvData.BluetoothLeAdvDataWahoo wahoo = null;
                if (companyId == BluetoothLeAdvData.WAHOO_COMPANY_ID && len >= 5) {
                    wahoo = new BluetoothLeAdvData.BluetoothLeAdvDataWahoo(
                            scanRecord[pos + 4] & 0xFF, scanRecord[pos + 5] & 0xFF);
                }
                return new BluetoothLeAdvData(companyId, wahoo);
            }
            pos += len + 1;
        }
        return null;
    }
}
