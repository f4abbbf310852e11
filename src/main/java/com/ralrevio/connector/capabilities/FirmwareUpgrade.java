package com.ralrevio.connector.capabilities;

import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;

import java.io.File;

/**
 * Provides the capability to update the firmware on a sensor
 */
public interface FirmwareUpgrade extends Capability {

    interface Listener {

        /**
         * Flash and download progress are reported separately, each as a percent; forExpiry and
         * isComplete qualify the value.
         */
        void onFirmwareFlashProgressChanged(int percent, boolean forExpiry);

        void onFirmwareDownloadProgressChanged(int percent, boolean isComplete);

        void onFirmwareUpgradeFailed(int code);
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getFirmwareFlashProgress();

    int getFirmwareDownloadProgress();

    /**
     * Upgrades the Firmware.
     */
    int upgradeFirmware();

    /**
     * Upgrades the Firmware.
     */
    int upgradeFirmware(CruxSensorFirmwareVersion version);

    /**
     * @return true if there is an upgrade in progress
     */
    boolean isUpgradeInProgress();


    /**
     * Cancels the upgrade.
     */
    void cancelUpgrade();

    /**
     * Set the location for creating the files
     */
    void setWorkingFolder(File folder);

    /**
     * @return the result of the last firmware upgrade
     */
    Integer getLastFirmwareUpgradeResult();
}
