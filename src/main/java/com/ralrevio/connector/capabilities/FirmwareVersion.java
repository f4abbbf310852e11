/*
 * Describes firmware version lookup for a sensor: the current version name, the recommended
 * CruxSensorFirmwareVersion and whether an upgrade is required. Unlike the other capability
 * interfaces, it does not extend Capability. Fetch results come in through
 * handleFetchVersionsComplete or handleFetchVersionsFailed, and onFetchVersions passes the
 * FirmwareVersion instance as caller.
 */
package com.ralrevio.connector.capabilities;

import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;

import java.util.List;

/**
 * Provides the ability to get information on the firmware version of either the current sensor or the latest version available
 */
public interface FirmwareVersion {

    interface Listener {
        void onFirmwareVersion(String version);

        void onFetchVersions(FirmwareVersion caller, String currentVersion, String recommendedVersion, String description, boolean upgradeRequired);

        void onFirmwareUpgradeRequired(String currentVersion, String recommendedVersion);
    }

    String getFirmwareDescription(String version);

    String getCurrentVersionName();

    CruxSensorFirmwareVersion getRecommendedVersion();

    @Deprecated
    String getRecommendedVersionName();

    boolean isFirmwareUpgradeRequired();

    void addListener(Listener listener);

    void removeListener(Listener listener);

    boolean checkFetchRecommendedVersion();

    boolean handleFetchVersionsComplete(String platform, List<CruxSensorFirmwareVersion> hubFirmwareVersions);

    void handleFetchVersionsFailed();
}
