/*
 * Wraps a native firmware checker created for one sensor id and turns each state code it returns
 * into calls on the subclass. A check starts with checkFirmwareUsingHardwareVersionV2; when the
 * native side answers CHECKING_V2 the subclass is asked to query the update server, and it later
 * reports back through handleDownloadCompleteV2 or handleDownloadFailed. Every native call that
 * returns a state goes through handleCheckerStateChange, which records the state under the ML lock
 * and then calls onFirmwareUpdateRequired, onFirmwareUpToDate or onCheckFirmwareV2Request, or logs
 * the failure. Versions handed out are clones made by CruxFirmwareUtils, not the native checker's
 * own objects.
 */
package com.ralrevio.connector.firmware;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;
import com.ralrevio.crux.utility.CruxFirmwareUtils;
import com.ralrevio.crux.utility.CruxVectorUtils;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareChecker;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;
import com.ralrevio.cruxjni.crux.utility.CruxVector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class FirmwareChecker3 {

    private static final String TAG = "FirmwareChecker3";

    //**********************************************************************************************
    // JNI Wrappers
    //**********************************************************************************************

    private static class MustLock {
        // 255 = UNKNOWN checker state
        int checkerState = 255;
    }

    /**
     * Lock object whose only field is the last checker state; getAvailableVersions also holds it
     * for its whole loop.
     */
    private final MustLock ML = new MustLock();

    /**
     * Created once per instance; CHECKING_V2 reads the current version, hardware revision, serial
     * number and include-all flag back from it.
     */
    private final CruxSensorFirmwareChecker mFirmwareChecker;

    //**********************************************************************************************
    // Construction
    //**********************************************************************************************

    public FirmwareChecker3(int iSensorId) {
        mFirmwareChecker = CruxSensorFirmwareChecker.createWrapper(iSensorId);
    }

    //**********************************************************************************************
    // Protected
    //**********************************************************************************************

    /**
     * The concrete class tells the concrete implementation to contact the firmware update server and make request
     */
    protected abstract void onCheckFirmwareV2Request(String currentVersion, String hardwareRevision,
                                                     String serialNumber, boolean includeAll);

    /**
     * Reached only from handleCheckerStateChange on UPGRADE_REQUIRED, and only when the
     * recommended version could be cloned; receives that clone.
     */
    protected abstract void onFirmwareUpdateRequired(String currentVersion,
                                                     CruxSensorFirmwareVersion recommendedVersion);

    /**
     * Default does nothing; runs whenever the native checker reports UP_TO_DATE.
     */
    protected void onFirmwareUpToDate() {
        // Ignored
    }


    //**********************************************************************************************
    // Public
    //**********************************************************************************************

    /**
     * Calling this kicks off the checking process
     */
    public boolean checkFirmwareUsingHardwareVersionV2(String currentVersion, String hardwareRevision,
                                                       String serialNumber, boolean includeAll) {
        // The native call is never given null for the serial number: null becomes an empty string.
        String serialNumberOrEmptyString = serialNumber==null ? "" : serialNumber;
        // If the returned state is CHECKING_V2, the dispatch below calls onCheckFirmwareV2Request
        // before this method returns.
        int newState = mFirmwareChecker.checkFirmwareUsingHardwareVersionV2(
                currentVersion, hardwareRevision, serialNumberOrEmptyString, includeAll);
        // True only for UP_TO_DATE, or for UPGRADE_REQUIRED once the recommended version was
        // cloned and the subclass notified.
        return handleCheckerStateChange(newState, currentVersion);
    }

    public Collection<CruxSensorFirmwareVersion> getAvailableVersions() {
        synchronized (ML) {
            Collection<CruxSensorFirmwareVersion> rVal = new ArrayList<CruxSensorFirmwareVersion>();
            // The count is read again on each pass; entries whose clone comes back null are logged
            // and skipped, so the result can be shorter than the count, or empty.
            for (int i = 0; i < mFirmwareChecker.getAvailableVersionsCount(); i++) {
                CruxSensorFirmwareVersion cFirmwareVersion = CruxFirmwareUtils.cloneFirmwareVersion(mFirmwareChecker.getAvailableVersion(i));
                if (cFirmwareVersion != null) {
                    rVal.add(cFirmwareVersion);
                } else {
                    Log.e(TAG, "getAvailableVersions no cFirmwareVersion");
                }
            }
            return rVal;
        }
    }

    public int getFirmwareCheckerState() {
        synchronized (ML) {
            // Holds 255 until the first state change; after that, the last state any native call
            // returned.
            return ML.checkerState;
        }
    }

    public CruxSensorFirmwareVersion getFirmwareVersion(String versionOrCode) {
        return CruxFirmwareUtils.cloneFirmwareVersion(mFirmwareChecker.getFirmwareVersion(versionOrCode));
    }

    public CruxSensorFirmwareVersion getRecommendedVersion() {
        // Returns a clone, so callers can keep it without touching the native checker's copy.
        return CruxFirmwareUtils.cloneFirmwareVersion(mFirmwareChecker.getRecommendedVersion());
    }

    @Deprecated
    public String getRecommendedVersionName() {
        CruxSensorFirmwareVersion result = getRecommendedVersion();

        // Null when there is no recommended version.
        return result != null ? result.getVersionName() : null;
    }

    /**
     * The concrete class should call this when the firmware files have all been downloaded
     */
    public boolean handleDownloadCompleteV2(String currentVersion, List<CruxSensorFirmwareVersion> firmwareVersions) {
        // firmwareVersions must be non-null, since its size is read straight away.
        Log.v(TAG, "handleDownloadCompleteV2 firmwareVersions=" + firmwareVersions.size());

        // The native vector only borrows each version's instance, so the list's versions have to
        // stay alive until the native call below returns.
        CruxVector cFirmwareVersions = CruxVector.createWrapperPtr();
        for (CruxSensorFirmwareVersion cFirmwareVersion : firmwareVersions) {
            Log.v(TAG, "handleDownloadCompleteV2", cFirmwareVersion);
            cFirmwareVersions.appendPtr(cFirmwareVersion.getBorrowedInstance());
        }

        int newState = mFirmwareChecker.handleDownloadCompleteV3(currentVersion, cFirmwareVersions.getBorrowedInstance());

        // The vector is released once the native checker has consumed it and before any subclass
        // callback runs.
        CruxVectorUtils.destroyVector(cFirmwareVersions, null);

        // The current version is forwarded, so an upgrade reported from here reaches
        // onFirmwareUpdateRequired with the caller's current version.
        return handleCheckerStateChange(newState, currentVersion);
    }

    /**
     * Call this if the firmware version download failed
     */
    public void handleDownloadFailed() {
        int newState = mFirmwareChecker.handleDownloadFailed();
        // No current version is known here, so logs and any onFirmwareUpdateRequired call get an
        // empty string.
        handleCheckerStateChange(newState, "");
    }

    /**
     * Call this only upon completion of check firmware
     */
    public String isFirmwareUpgradeRequired(String currentVersionName) {
        // If the current version is a beta version then don't suggest an upgrade
        for (CruxSensorFirmwareVersion cSensorFirmwareVersion : getAvailableVersions()) {
            // If the current version matches a beta entry by name or code, no upgrade is
            // suggested, even when a newer version is recommended.
            if (cSensorFirmwareVersion.isBetaVersion() && matches(cSensorFirmwareVersion, currentVersionName)) {
                Log.v(TAG, "isFirmwareUpgradeRequired current version is BETA, no need to upgrade", currentVersionName);
                return null;
            }
        }

        // Null result means up to date; otherwise the recommended name is returned only when it
        // differs from the current version by both name and code.
        CruxSensorFirmwareVersion cSensorFirmwareVersion = getRecommendedVersion();

        if (cSensorFirmwareVersion == null) {
            return null; // Up to date
        }

        if (matches(cSensorFirmwareVersion, currentVersionName)) {
            return null; // Up to date
        } else {
            return cSensorFirmwareVersion.getVersionName();
        }
    }

    //**********************************************************************************************
    // Private
    //**********************************************************************************************

    private boolean handleCheckerStateChange(int newState, String currentVersion) {
        synchronized (ML) {
            // State is stored before dispatching, so a hook that calls getFirmwareCheckerState
            // sees the new value.
            ML.checkerState = newState;
        }

        switch (newState) {
            case CruxSensorFirmwareChecker.CruxSensorFirmwareCheckerState.UPGRADE_REQUIRED: {
                CruxSensorFirmwareVersion cSensorFirmwareVersion = CruxFirmwareUtils.cloneFirmwareVersion(mFirmwareChecker.getRecommendedVersion());
                // When the clone fails, the error is logged, no hook is called and the method
                // returns false.
                if (cSensorFirmwareVersion == null) {
                    Log.e(TAG, "handleCheckerStateChange UPGRADE_REQUIRED cloneFirmwareVersion FAILED",
                            currentVersion);
                } else {
                    onFirmwareUpdateRequired(currentVersion, cSensorFirmwareVersion);
                    return true;
                }
                break;
            }

            case CruxSensorFirmwareChecker.CruxSensorFirmwareCheckerState.CHECK_FAILED:
                Log.e(TAG, "handleCheckerStateChange CHECK_FAILED", currentVersion);
                break;

            case CruxSensorFirmwareChecker.CruxSensorFirmwareCheckerState.UP_TO_DATE:
                onFirmwareUpToDate();
                return true;

            case CruxSensorFirmwareChecker.CruxSensorFirmwareCheckerState.UNKNOWN:
                Log.e(TAG, "handleCheckerStateChange UNKNOWN", currentVersion);
                break;

            case CruxSensorFirmwareChecker.CruxSensorFirmwareCheckerState.CHECKING_V2:
                // The arguments come from the native checker, not from the caller, and the method
                // still returns false because the check is only under way.
                onCheckFirmwareV2Request(mFirmwareChecker.getCurrentVersion(),
                        mFirmwareChecker.getHardwareRevision(),
                        mFirmwareChecker.getSerialNumber(),
                        mFirmwareChecker.includeAllAvailableVersions());
                break;

            case CruxSensorFirmwareChecker.CruxSensorFirmwareCheckerState.UNABLE_TO_START_CHECK:
                Log.e(TAG, "handleCheckerStateChange UNABLE_TO_START_CHECK", currentVersion);
                break;

            // Any other state code returns false with no log and no callback.
            default:
                break;
        }

        return false;
    }

    //**********************************************************************************************
    // Static
    //**********************************************************************************************

    public static boolean matches(CruxSensorFirmwareVersion cFirmwareVersion, String versionNameOrCode) {
        // First tries an exact name match, then a numeric code match. For example, with name
        // "1.2.3" and code 42, both "1.2.3" and "42" match, while "1.2.4" does not.
        String versionName = cFirmwareVersion.getVersionName();
        long versionCode = cFirmwareVersion.getVersionCode();

        if (versionName.equals(versionNameOrCode)) {
            return true;
        }

        // A code of -1 means the version carries no code, so only the name can match.
        if (versionCode == -1) {
            return false;
        }

        int code = Convert.toInt(versionNameOrCode, -1);
        // Strings that Convert.toInt turns into -1, including "-1" itself, never match by code.
        if (code == -1) {
            return false;
        }

        return code == versionCode;
    }

}
