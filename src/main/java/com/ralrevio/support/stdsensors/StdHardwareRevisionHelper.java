/*
 * Classifies a sensor as a particular KICKR, KICKR MOVE or KICKR BIKE model by combining its
 * product type with a numeric hardware revision. Each public check reads the revision through
 * getHardwareRevision. That method prefers the device information hardware-revision string and
 * falls back to the hardware version in the BLE advertising data, so a sensor with neither source
 * never matches any check.
 */
package com.ralrevio.support.stdsensors;

import com.ralrevio.common.util.Convert;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.conn.connections.params.ConnectionParamsSet;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothLeAdvData;

public class StdHardwareRevisionHelper {

    /**
     * Unlike the other checks, this one tests the decimal text of the revision rather than an
     * exact value, so revisions 1, 10 or 21 all match for a KICKR.
     */
    public static boolean isKickr14(StdSensor stdSensor) {
        Integer revision = getHardwareRevision(stdSensor);
        if (revision == null) {
            return false;
        } else {
            String rev = "" + revision;
            return stdSensor.getProductType() == ProductType.WAHOO_KICKR && (rev.contains("1") || rev.contains("DX"));
        }
    }
    public static boolean isKickr20(StdSensor stdSensor) {
        ProductType productType = stdSensor.getProductType();
        Integer revision = getHardwareRevision(stdSensor);
        // The null check comes before the comparison so an unknown revision returns false instead
        // of failing when the Integer is unboxed.
        return productType == ProductType.WAHOO_KICKR && revision != null && revision == 6;
    }
    public static boolean isKickr22(StdSensor stdSensor) {
        ProductType productType = stdSensor.getProductType();
        Integer revision = getHardwareRevision(stdSensor);
        return productType == ProductType.WAHOO_KICKR && revision != null && revision == 7;
    }
    public static boolean isKickr24(StdSensor stdSensor) {
        ProductType productType = stdSensor.getProductType();
        Integer revision = getHardwareRevision(stdSensor);

        return productType == ProductType.WAHOO_KICKR && revision != null && revision == 8;
    }
    public static boolean isKickrMove(StdSensor stdSensor) {
        ProductType productType = stdSensor.getProductType();
        Integer revision = getHardwareRevision(stdSensor);

        return productType == ProductType.WAHOO_KICKR_MOVE && revision != null && revision == 1;
    }
    public static boolean isKickrBike22(StdSensor stdSensor) {
        ProductType productType = stdSensor.getProductType();
        Integer revision = getHardwareRevision(stdSensor);

        // This is an open range: any KICKR BIKE revision of 22 or above matches, e.g. 22 and 25,
        // but 21 does not.
        return productType == ProductType.WAHOO_KICKR_BIKE && revision != null && revision >= 22;
    }

    /**
     * Returns null when the device information string is null or empty and there is no advertising
     * data or no vendor section in it. A non-empty string is returned as converted, and the
     * advertising data is then not consulted.
     */
    private static Integer getHardwareRevision(StdSensor sensor) {
        String deviceInfo = sensor.getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);
        if (deviceInfo != null && !deviceInfo.isEmpty()) {
            return Convert.toInt(deviceInfo);
        }
        // Fall back to the hardware version in the Wahoo advertising data
        ConnectionParamsSet paramsSet = sensor.getConnectionParamsSet();
        BluetoothLeAdvData bleAdvData = paramsSet.getBluetoothLeAdvData();
        if (bleAdvData != null) {
            BluetoothLeAdvData.BluetoothLeAdvDataWahoo advDataWahoo = bleAdvData.getAdvDataWahoo();
            if (advDataWahoo != null) {
                return advDataWahoo.getHwVersion();
            }
        }

        return null;
    }
}
