/*
 * Keeps one or more FirmwareVersion capabilities, answers version queries from the first one and
 * fetches firmware lists from the cloud for them. When a capability asks for versions, the
 * listener requests a list for its product type, hardware revision and serial number, then hands
 * the result or failure back to that capability. checkFetchAvailableVersions runs its own fetch,
 * using the hardware revision the parent supplies, to fill a cached listing. Versions from both
 * paths are indexed by name in a map that is always accessed under versionLock.
 */
package com.ralrevio.support.stdprocessors;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.FirmwareVersion;
import com.ralrevio.connector.conn.characteristics.FirmwareVersionHelper;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;
import com.ralrevio.support.cloud.CloudFetchFirmwareRequestV2;
import com.ralrevio.support.cloud.CloudFetchFirmwareResultV2;
import com.ralrevio.support.cloud.CloudObject;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StdFirmwareVersionProcessor extends StdProcessor {

    public interface Parent extends StdProcessor.Parent {

        public String getDeviceInfo(DeviceInfo.Type type);

        public void onFwuStatusChanged();
    }

    /**
     * Both fields are read and written only inside synchronized (versionLock). allVersions merges
     * every fetched version by name, and a later fetch replaces an entry with the same name.
     * availableVersions stays null until a listing fetch succeeds.
     */
    private static class MustLock {

        final Map<String, CruxSensorFirmwareVersion> allVersions = new HashMap<>();

        List<CruxSensorFirmwareVersion> availableVersions = null;
    }

    private final MustLock versionLock = new MustLock();

    /**
     * Version queries go to the cap at index 0; later caps only get the listener and product type.
     */
    private final Array<FirmwareVersion> mCaps = new Array<>();

    public StdFirmwareVersionProcessor(Parent parent, FirmwareVersion cap) {
        super(parent, "StdFirmwareVersionProcessor");
        addCap(cap);
    }

    /**
     * FirmwareVersionHelper caps also receive this processor's product type, which they need
     * before fetching.
     */
    public void addCap(FirmwareVersion cap) {
        mCaps.add(cap);
        Log.v(TAG, "addCap", cap, mCaps.size(), "caps");
        cap.addListener(mFirmwareVersionListener);
        if (cap instanceof FirmwareVersionHelper) {
            ((FirmwareVersionHelper) cap).setProductType(getProductType());
        }
    }

    /**
     * Ask the first cap to fetch the current recommended firmware version.
     *
     * @return the result of the cap's checkFetchRecommendedVersion.
     */
    public boolean checkFetchRecommendedVersion() {
        return getCap().checkFetchRecommendedVersion();
    }

    /**
     * Request the current available versions from the cloud.
     */
    public void checkFetchAvailableVersions() {
        // The lock is released before the network request, so this check only skips the fetch once
        // a listing has been stored.
        synchronized (versionLock) {
            if (versionLock.availableVersions != null) {
                Log.v(TAG, "checkFetchAvailableVersions already checked");
                return;
            }
        }

        final ProductType productType = getProductType();
        final String hardwareRevision = getParent().getDeviceInfo(DeviceInfo.Type.HARDWARE_REVISION);

        // Returning here leaves availableVersions null, so a later call, once the revision is
        // known, will fetch again.
        if (hardwareRevision == null) {
            Log.w(TAG, "checkFetchAvailableVersions no hw (yet)");
            return;
        }

        CloudFetchFirmwareRequestV2 requestFirmwares = new CloudFetchFirmwareRequestV2();
        Log.v(TAG, ">> CloudFetchFirmwareRequestV2 fetch in checkFetchAvailableVersions", productType, "hw=" + hardwareRevision);
        requestFirmwares.fetch(productType, hardwareRevision, null, true, new CloudObject.CloudObjectCallback<CloudFetchFirmwareResultV2>() {

            @Override
            public void onComplete(NetResult result, CloudFetchFirmwareResultV2 cloudObject) {
                // Success requires both a result object and a successful NetResult; anything else
                // drops the response and leaves the cache unchanged.
                boolean success = cloudObject != null && result.success();
                Log.ve(TAG, success, "<< CloudFetchFirmwareRequestV2 onComplete in checkFetchAvailableVersions", result);
                if (!success) return;

                List<CruxSensorFirmwareVersion> cFirmwareVersions = cloudObject.getFirmwareVersions();
                // A missing list also leaves availableVersions null, so the fetch can be retried.
                if (cFirmwareVersions == null) {
                    Log.e(TAG, "checkFetchAvailableVersions no cFirmwareVersions");
                    return;
                }

                synchronized (versionLock) {

                    Log.v(TAG, "checkFetchAvailableVersions cFirmwareVersions=" + cFirmwareVersions.size());
                    for (CruxSensorFirmwareVersion cFirmwareVersion : cFirmwareVersions) {
                        Log.v(TAG, "checkFetchAvailableVersions", cFirmwareVersion);
                        versionLock.allVersions.put(cFirmwareVersion.getVersionName(), cFirmwareVersion);
                    }

                    // Setting availableVersions marks the listing as fetched; later calls return
                    // early.
                    versionLock.availableVersions = cFirmwareVersions;
                }
            }
        });
    }

    public List<CruxSensorFirmwareVersion> getAvailableVersions() {
        // Return a copy of the list
        synchronized (versionLock) {
            // A new ArrayList is returned so callers cannot change the cached listing; the result
            // is null until a listing has been fetched.
            return versionLock.availableVersions != null ? new ArrayList<>(versionLock.availableVersions) : null;
        }
    }

    public String getCurrentVersionName() {
        return getCap().getCurrentVersionName();
    }

    /**
     * Finds versions from either fetch path by name; returns null for names not yet fetched.
     */
    public CruxSensorFirmwareVersion getFirmwareVersion(String versionName) {
        CruxSensorFirmwareVersion ret;
        synchronized (versionLock) {
            ret = versionLock.allVersions.get(versionName);
        }
        return ret;
    }

    /**
     * Returns null when no upgrade is required, even if the cap has a recommended version.
     */
    public CruxSensorFirmwareVersion getRecommendedVersion() {
        FirmwareVersion cap = getCap();
        if (!cap.isFirmwareUpgradeRequired()) return null;

        return cap.getRecommendedVersion();
    }

    @Deprecated
    public String getRecommendedVersionName() {
        FirmwareVersion cap = getCap();
        return cap.isFirmwareUpgradeRequired() ? cap.getRecommendedVersionName() : null;
    }

    /**
     * @return true if the cap reports that a firmware upgrade is required.
     */
    public boolean isFirmwareUpgradeRequired() {
        return getCap().isFirmwareUpgradeRequired();
    }

    @Override
    public StdValue getValue(CruxDefn crux) {
        return null;
    }

    /**
     * Adds the toString of each cap after the base fields.
     */
    @Override
    public void toJson(JsonWriter writer, boolean singleLine) throws IOException {
        super.toJson(writer, singleLine);
        writer.beginArray("caps");
        for (FirmwareVersion cap : mCaps)
            writer.put(cap.toString());
        writer.endArray();
    }

    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    private FirmwareVersion getCap() {
        return mCaps.getNonNull(0);
    }

    private final FirmwareVersion.Listener mFirmwareVersionListener = new FirmwareVersion.Listener() {

        @Override
        public void onFetchVersions(final FirmwareVersion cap, String currentVersionName, String currentHardwareRevision, String serialNumber, boolean fetchAll) {
            Log.v(TAG, "<< FirmwareVersion onFetchVersions fw=" + currentVersionName,
                    "hw=" + currentHardwareRevision, "sn=" + serialNumber, "all=" + fetchAll);

            final ProductType productType = getProductType();

            CloudFetchFirmwareRequestV2 requestFirmwares = new CloudFetchFirmwareRequestV2();
            Log.v(TAG, ">> CloudFetchFirmwareRequestV2 fetch in onFetchVersions");
            // Serial number and fetchAll come from the cap's request and are passed straight to
            // the cloud query.
            requestFirmwares.fetch(productType, currentHardwareRevision, serialNumber, fetchAll, new CloudObject.CloudObjectCallback<CloudFetchFirmwareResultV2>() {

                @Override
                public void onComplete(NetResult result, CloudFetchFirmwareResultV2 cloudObject) {
                    boolean success = cloudObject != null && result.success();
                    Log.ve(TAG, success, "<< CloudFetchFirmwareRequestV2 onComplete in onFetchVersions", result);
                    // Every branch reports back to the cap: failure on an error, an empty list
                    // when the cloud returns none, otherwise the fetched list.
                    if (!success) {
                        cap.handleFetchVersionsFailed();
                        return;
                    }

                    List<CruxSensorFirmwareVersion> cFirmwareVersions = cloudObject.getFirmwareVersions();
                    if (cFirmwareVersions == null) {
                        Log.e(TAG, "onFetchVersions no cFirmwareVersions");
                        cap.handleFetchVersionsComplete(currentVersionName, new ArrayList<CruxSensorFirmwareVersion>());
                        return;
                    }

                    synchronized (versionLock) {

                        Log.v(TAG, "onFetchVersions cFirmwareVersions=" + cFirmwareVersions.size());
                        for (CruxSensorFirmwareVersion cFirmwareVersion : cFirmwareVersions) {
                            Log.v(TAG, "onFetchVersions", cFirmwareVersion);
                            versionLock.allVersions.put(cFirmwareVersion.getVersionName(), cFirmwareVersion);
                        }
                    }

                    // Called after the lock is released, so the cap's handling does not run while
                    // versionLock is held.
                    cap.handleFetchVersionsComplete(currentVersionName, cFirmwareVersions);
                }
            });
        }

        @Override
        public void onFirmwareUpgradeRequired(String currentVersionName, String recommendedVersionName) {
            Log.d(TAG, "<< FirmwareVersion onFirmwareUpgradeRequired", currentVersionName, recommendedVersionName);
            // Only forwards the change; the parent queries the cap for the versions.
            getParent().onFwuStatusChanged();
        }

        @Override
        public void onFirmwareVersion(String currentVersionName) {
        }

    };

}
