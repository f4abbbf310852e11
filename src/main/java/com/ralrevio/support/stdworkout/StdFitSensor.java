package com.ralrevio.support.stdworkout;

import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.ManualZeroCalibration;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.support.stdsensors.StdSensorBatteryInfo;

/**
 * Exposes the sensor details needed when writing a FIT file. Crank length and CTF offset are boxed
 * types, so implementations may return null and callers must check before unboxing. Battery info,
 * gear config and the calibration result are also objects that may be absent.
 */
public interface StdFitSensor {
    /**
     * Sets the device index assigned when writing the FIT file.
     */
    void setFitDeviceIndex(int deviceIndex);

    /**
     * @return the sensor id
     */
    int getSensorId();

    /**
     * @return the product type name
     */
    String getProductTypeName();

    /**
     * @return the crank length in mm.
     */
    Float getCrankLengthMm();

    /**
     * @return the gear config.
     */
    CruxBikeGearCfg getCruxBikeGearCfg(int index);

    /**
     * @return the device info of the given type
     */
    String getDeviceInfo(DeviceInfo.Type deviceInfoType);

    /**
     * @return the CTF offset (in Hz) of this sensor.
     */
    Double getSensorCtfOffsetHz();

    /**
     * @return the sensors's battery info.
     */
    StdSensorBatteryInfo getStdSensorBatteryInfo();

    /**
     * @return the preferred NetworkType
     */
    HardwareConnectorTypes.NetworkType getPreferredNetworkType();

    /**
     * @return the ANT device id
     */
    int getAntId();

    /**
     * @return the ANT device type
     */
    int getAntSensorType();

    /**
     * @return the MZR result
     */
    ManualZeroCalibration.ManualZeroCalibrationResult getManualZeroCalibrationResult();
}
