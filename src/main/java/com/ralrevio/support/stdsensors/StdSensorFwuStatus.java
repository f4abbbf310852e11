/*
 * Holds a firmware update status: upgrade state, progress, current version and recommended
 * version, stored in a CruxSensorFwuStatus. The constructor stores an out-of-range progress as 255
 * and a null version as an empty string, and the getters map these back to -1 and null. resolve
 * builds a status from the version and upgrade processors, picking the state by a fixed priority.
 * The same getters feed the JSON output and the toString form.
 */
package com.ralrevio.support.stdsensors;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFwuStatus;
import com.ralrevio.support.stdprocessors.StdFirmwareUpgradeProcessor;
import com.ralrevio.support.stdprocessors.StdFirmwareVersionProcessor;

import java.io.IOException;

/**
 * Convenience class which converts a StdFirmwareVersionProcessor (firmware versions) and StdFirmwareUpgradeProcessor (download/upgrade progress) to a StdSensorFwuStatus
 */
public class StdSensorFwuStatus implements JsonWriter.IJsonWriter {

    /**
     * Stored progress becomes 255 and both versions become empty, so the getters return -1 and
     * null.
     */
    public static final StdSensorFwuStatus UNKNOWN = new StdSensorFwuStatus(0, -1, null, null);

    private final CruxSensorFwuStatus mInner;

    public StdSensorFwuStatus(CruxSensorFwuStatus inner) {
        mInner = inner;
    }

    public StdSensorFwuStatus(
            int upgradeState,
            int progress,
            String version,
            String recommendedVersion) {

        // For example, -1 and 101 are both stored as 255, which getProgressPercent reads back as
        // -1.
        if (progress < 0 || progress > 100) {
            progress = 255;
        }

        mInner = CruxSensorFwuStatus.createWrapper();
        mInner.setUpgradeState(upgradeState);
        mInner.setProgressPerc(progress);
        // Empty strings are stored in place of null, and the version getters turn them back into
        // null.
        mInner.setCurrentVersion(version != null ? version : "");
        mInner.setRecommendedVersion(recommendedVersion != null ? recommendedVersion : "");
    }

    public String getFwuVersionCurrent() {
        String version = mInner.getCurrentVersion();
        return version.isEmpty() ? null : version;
    }

    public String getFwuVersionRecommended() {
        String version = mInner.getRecommendedVersion();
        return version.isEmpty() ? null : version;
    }

    /**
     * @return [0-100] the firmware download/upgrade progress percentage, -1 if unknown.
     */
    public int getProgressPercent() {
        int percent = mInner.getProgressPerc();
        // Any stored value outside 0 to 100 reads as -1, including the 255 set by the constructor.
        return (percent < 0 || percent > 100 ? -1 : percent);
    }

    public int getUpgradeState() {
        return mInner.getUpgradeState();
    }

    public boolean isInProgress() {
        return mInner.isInProgress();
    }

    //
    // IJsonWriter
    //

    @Override
    public void toJson(JsonWriter writer, boolean decorate) throws IOException {
        // The null versions and the -1 progress from the getters are written as they are.
        writer.put("state", CruxBoltUpgradeState.toString(getUpgradeState()));
        writer.put("recommended", getFwuVersionRecommended());
        writer.put("current", getFwuVersionCurrent());
        writer.put("progress", getProgressPercent());
    }

    //
    // Object
    //

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("StdSensorFwuStatus [");
        sb.append(CruxBoltUpgradeState.toString(getUpgradeState())).append(" ");
        sb.append(getFwuVersionCurrent()).append(" ");
        sb.append(getFwuVersionRecommended()).append(" ");
        sb.append(getProgressPercent()).append("% ]");
        return sb.toString();
    }

    //
    // HELPER
    //

    public static StdSensorFwuStatus resolve(
            StdFirmwareVersionProcessor versionProcessor,
            StdFirmwareUpgradeProcessor upgradeProcessor) {
        // Missing processors leave the versions null and both progress values at -1, which leads
        // to state 0.
        String currentFwVersion = null;
        String recommendedFwVersion = null;
        boolean isFirmwareUpgradeRequired = false;

        if (versionProcessor != null) {
            currentFwVersion = versionProcessor.getCurrentVersionName();
            recommendedFwVersion = versionProcessor.getRecommendedVersionName();
            isFirmwareUpgradeRequired = versionProcessor.isFirmwareUpgradeRequired();
        }

        int downloadProgress = -1;
        int upgradeProgress = -1;

        if (upgradeProcessor != null) {
            downloadProgress = upgradeProcessor.getDownloadProgress();
            upgradeProgress = upgradeProcessor.getUpgradeProgress();
        }

        // Progress counts as active only in 0 to 99, so 100 means finished and -1 means none.
        boolean isUpgrading = (upgradeProgress >= 0 && upgradeProgress < 100);
        boolean isDownloading = (downloadProgress >= 0 && downloadProgress < 100);

        // Priority order: an active upgrade gives state 9 with upgrade progress, then an active
        // download gives 3 with download progress, then a missing version gives 0. After that, an
        // upgrade that is not required gives 2, and otherwise 4. For example, upgrade 100 and
        // download 40 give state 3 with 40 percent.
        if (isUpgrading) {
            return new StdSensorFwuStatus(9, upgradeProgress, currentFwVersion, recommendedFwVersion);

        } else if (isDownloading) {
            return new StdSensorFwuStatus(3, downloadProgress, currentFwVersion, recommendedFwVersion);

        } else if (currentFwVersion == null || recommendedFwVersion == null) {
            return new StdSensorFwuStatus(0, -1, currentFwVersion, recommendedFwVersion);

        } else if (!isFirmwareUpgradeRequired) {
            return new StdSensorFwuStatus(2, -1, currentFwVersion, recommendedFwVersion);

        } else {
            return new StdSensorFwuStatus(4, -1, currentFwVersion, recommendedFwVersion);
        }
    }



}
