/*
 * Models one sensor that a proxy device reports through a status record (CruxBoltSensorStatus),
 * and holds that status together with child remote sensors, a stale timestamp and firmware-check
 * state in a single lock object. Callers replace the status through update(). When the firmware
 * version changes, update() drops the firmware checker, so the next checkIfFirmwareUpgradeRequired
 * call runs one new cloud check; that check broadcasts a local intent when an upgrade is needed.
 * The matching methods compare ANT+ sensor-type and device-number pairs, and BTLE address and
 * advertising-name pairs, against other statuses or configured sensors. Most getters read the
 * current status directly; serial numbers for Wi-Fi ESP types are repaired from the cached proxy
 * sensor.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.net.NetworkChecker;
import com.ralrevio.common.util.Array;
import com.ralrevio.common.util.Convert;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes.SensorType;
import com.ralrevio.connector.capabilities.DeviceInfo;
import com.ralrevio.connector.capabilities.bolt.BoltSensor.BANTSensorId;
import com.ralrevio.connector.capabilities.bolt.BoltSensor.BBTLESensorId;
import com.ralrevio.connector.conn.connections.params.ANTConnectionParams;
import com.ralrevio.connector.conn.connections.params.BTLEConnectionParams;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothAdapterFactory;
import com.ralrevio.connector.conn.devices.btle.abstraction.BluetoothDevice;
import com.ralrevio.connector.firmware.FirmwareChecker3;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorId;
import com.ralrevio.crux.codecs.bolt.CruxBoltSensorStatusUtils;
import com.ralrevio.crux.codecs.bolt.CruxBoltWftnpStatus;
import com.ralrevio.crux.sensor.CruxWahooProductTypeUtils;
import com.ralrevio.crux.utility.CruxWahooSerialNumberUtils;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.cruxjni.crux.data_types.CruxWahooProductType;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion;
import com.ralrevio.kotlin_common.adapter.sensor.KRemoteSensor;
import com.ralrevio.kotlin_common.adapter.sensor.KSensorDeviceInfoType;
import com.ralrevio.kotlin_common.crux.gen.KCruxWahooProductType;
import com.ralrevio.support.R;
import com.ralrevio.support.cloud.CloudFetchFirmwareRequestV2;
import com.ralrevio.support.cloud.CloudFetchFirmwareResultV2;
import com.ralrevio.support.cloud.CloudObject;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.resources.ProductTypeResources;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Instances form a tree: each one keeps its child remote sensors in ML.remoteSensors, and the find
 * and populate methods recurse through that tree. The JSON output covers the firmware flag, the
 * children, the status and the stale time.
 */
public class StdRemoteSensor implements JsonWriter.IJsonWriter, KRemoteSensor {

    private static final String TAG = "StdRemoteSensor";

    /**
     * All mutable state lives in this one object, and every read or write of it happens inside
     * synchronized (ML). That includes the callbacks from the firmware checker and the cloud
     * fetch.
     */
    private final MustLock ML = new MustLock();

    /**
     * Used together with the remote-only sensor id to look up the stored display name and location
     * of this sensor.
     */
    private final String mProxyAppToken;

    /**
     * Sent in the firmware-upgrade broadcast, and used to find the cached proxy sensor when a
     * serial number has to be repaired.
     */
    private final int mProxySensorId;

    /**
     * The product type of the proxy device, not of this sensor. It selects the short naming table
     * for WAHOO_ELEMNT_MINI and feeds the serial correction.
     */
    private final ProductType mProxyProductType;

    /**
     * Combines the class tag with the token and the proxy id; for example, token "abc" and id 3
     * give "StdRemoteSensor-abc-3".
     */
    private final String mTag;

    /**
     * A new instance starts with the given status, no children, no stale time and no firmware
     * checker.
     */
    StdRemoteSensor(@NonNull String proxyAppToken, int proxySensorId, @NonNull ProductType proxyProductType,
                    @NonNull CruxBoltSensorStatus sensorStatus) {
        mProxyAppToken = proxyAppToken;
        mProxySensorId = proxySensorId;
        mProxyProductType = proxyProductType;

        ML.sensorStatus = sensorStatus;
        mTag = TAG + "-" + proxyAppToken + "-" + proxySensorId;
    }

    /**
     * A sensor that is already present, judged by contains, is logged and not added again, so the
     * child list holds each sensor at most once.
     */
    public void addRemoteSensor(@NonNull StdRemoteSensor remoteSensor) {
        synchronized (ML) {
            if (ML.remoteSensors.contains(remoteSensor)) {
                Log.e(TAG, "addRemoteSensor unexpected exists", remoteSensor);
            } else {
                ML.remoteSensors.add(remoteSensor);
            }
        }
    }

    /**
     * Runs at most one check per firmware version, because the checker stays in ML until update()
     * clears it on a version change. Empty firmware or hardware versions, a non-integer hardware
     * version, or no network make it return without storing a checker, so a later call tries
     * again.
     */
    public void checkIfFirmwareUpgradeRequired(@NonNull final Context context) {
        synchronized (ML) {
            if (ML.firmwareChecker != null) {
                // Already performed a firmware check
                return;
            }

            // Perform a firmware check
            final String firmwareVersion = ML.sensorStatus.getFirmwareVersion();
            final String hardwareVersion = ML.sensorStatus.getHardwareVersion();

            if (firmwareVersion.isEmpty() || hardwareVersion.isEmpty()) {
                Log.d(mTag, "checkIfFirmwareUpgradeRequired not enough info fw=" + firmwareVersion + " hw=" + hardwareVersion);
                return;
            }

            // -1 is both the default and the failure marker, so a hardware version of literally
            // "-1" is rejected as well.
            int hardwareVersionInt = Convert.toInt(hardwareVersion, -1);
            if (hardwareVersionInt == -1) {
                Log.e(mTag, "checkIfFirmwareUpgradeRequired non integer hardwareVersion=" + hardwareVersion);
                return;
            }

            if (!NetworkChecker.isNetworkAvailable(context)) {
                Log.d(mTag, "checkIfFirmwareUpgradeRequired no network");
            } else {
                Log.d(mTag, "checkIfFirmwareUpgradeRequired checking fw=" + firmwareVersion + " hw=" + hardwareVersionInt);

                // The numeric product type code from the status is what the checker is built with.
                final int productType = ML.sensorStatus.getProductType();

                // The checker is stored before the request starts, so a second call made while the
                // fetch is still pending returns early at the null check above.
                ML.firmwareChecker = new FirmwareChecker3(productType) {

                    @Override
                    protected void onCheckFirmwareV2Request(
                            String oldVersionName,
                            String firmwareVersion,
                            String serialNumber,
                            boolean alwaysRecommendAvailableFirmwareVersionsOnServer
                    ) {
                        // The cloud request uses the sensor's product type as it is when the
                        // request is made, mapped to ProductType with UNKNOWN as the fallback.
                        final ProductType productType = StdRemoteSensor.this.getProductType();

                        final CloudFetchFirmwareRequestV2 request = new CloudFetchFirmwareRequestV2();
                        // Keeps a reference to this checker so the callback can tell whether
                        // update() has since replaced or cleared it.
                        final FirmwareChecker3 checker = this;

                        request.fetch(productType, firmwareVersion, serialNumber,
                                alwaysRecommendAvailableFirmwareVersionsOnServer,
                                new CloudObject.CloudObjectCallback<CloudFetchFirmwareResultV2>() {

                                    @Override
                                    public void onComplete(NetResult result, CloudFetchFirmwareResultV2 cloudObject) {
                                        // A result for a checker that update() has since dropped
                                        // is ignored. Every failure path (no result object, failed
                                        // result, or null version list) ends in handleDownloadFailed,
                                        // so the current checker always gets an outcome.
                                        synchronized (ML) {
                                            if (ML.firmwareChecker != checker) return;
                                            if (cloudObject != null && result.success()) {
                                                List<CruxSensorFirmwareVersion> availableVersions = cloudObject.getFirmwareVersions();
                                                if (availableVersions != null) {
                                                    checker.handleDownloadCompleteV2(oldVersionName, availableVersions);
                                                } else {
                                                    checker.handleDownloadFailed();
                                                }
                                            } else {
                                                checker.handleDownloadFailed();
                                            }
                                        }
                                    }
                                });
                    }

                    @Override
                    protected void onFirmwareUpToDate() {
                        Log.d(mTag, "checkIfFirmwareUpgradeRequired onFirmwareUpToDate");
                        // The cloud callback calls these while holding ML; the lock is
                        // re-entrant, so taking it again here is safe.
                        synchronized (ML) {
                            ML.isFirmwareUpgradeRequired = false;
                        }
                    }

                    @Override
                    protected void onFirmwareUpdateRequired(String oldVersionName, CruxSensorFirmwareVersion latestVersion) {
                        synchronized (ML) {
                            Log.d(mTag, "checkIfFirmwareUpgradeRequired onFirmwareUpdateRequired", oldVersionName, latestVersion);
                            // The flag stays true until update() sees a different firmware
                            // version. The broadcast that follows is sent after the lock has been
                            // released.
                            ML.isFirmwareUpgradeRequired = true;
                        }

                        // Notify listeners that this remote sensor requires a firmware upgrade
                        Listener.notifyFirmwareUpdateRequired(context, mProxySensorId, getSensorId());
                    }
                };

                // This is the corrected serial number, which can be "" for ESP product types when
                // no repair is possible.
                String serialNumber = getSerialNumber();

                // The hardware version is passed as the re-rendered integer, so for example "05"
                // is sent as "5". The returned flag is only logged.
                boolean requestInProgress = ML.firmwareChecker.checkFirmwareUsingHardwareVersionV2(firmwareVersion,
                        "" + hardwareVersionInt,
                        serialNumber,
                        false);

                Log.d(mTag, "checkIfFirmwareUpgradeRequired checkFirmwareUsingDeviceInfo " + ToString.ok(requestInProgress));
            }
        }
    }

    /**
     * Returns the first configured sensor, in the collection's iteration order, that matches by
     * ANT or BTLE id, or null when none does.
     */
    @Nullable
    public StdSensor existsIn(@NonNull Collection<StdSensor> stdSensors) {
        for (StdSensor stdSensor : stdSensors) {
            if (matches(stdSensor)) return stdSensor;
        }
        return null;
    }

    /**
     * Depth-first search: it checks this sensor's id first, then each child subtree in insertion
     * order, and returns the first hit. Each child's lock is taken while this sensor's lock is
     * still held.
     */
    @Nullable
    public StdRemoteSensor findRemoteSensor(@NonNull CruxBoltSensorId sensorId) {
        synchronized (ML) {
            if (getSensorId().equals(sensorId)) return this;
            for (StdRemoteSensor remoteSensor : ML.remoteSensors) {
                StdRemoteSensor found = remoteSensor.findRemoteSensor(sensorId);
                if (found != null) return found;
            }
            return null;
        }
    }

    /**
     * Same walk as the id variant, but a node counts as found when matches(status) holds, meaning
     * an equal sensor id or any shared ANT or BTLE id.
     */
    @Nullable
    public StdRemoteSensor findRemoteSensor(@NonNull CruxBoltSensorStatus sensorStatus) {
        synchronized (ML) {
            if (matches(sensorStatus)) return this;
            for (StdRemoteSensor remoteSensor : ML.remoteSensors) {
                StdRemoteSensor found = remoteSensor.findRemoteSensor(sensorStatus);
                if (found != null) return found;
            }
            return null;
        }
    }

    /**
     * Returns all paired remote sensors for this proxy sensor recursively
     */
    @NonNull
    public List<StdRemoteSensor> getAllRemoteSensors() {
        // Because pairedOnly is true, an unpaired child is skipped together with its whole
        // subtree, even if some of its descendants are paired.
        List<StdRemoteSensor> remoteSensors = new ArrayList<StdRemoteSensor>();
        populateAllRemoteSensors(remoteSensors, true);
        return remoteSensors;
    }

    /**
     * Prefers the device number of the first ANT id. Failing that, it parses one from the first
     * BTLE advertising name and product type. With neither id present it returns 1.
     */
    public int getAntDeviceNumber() {
        BANTSensorId bantSensorId = getBANTSensorId();
        if (bantSensorId != null) return bantSensorId.getDeviceNumber();

        BBTLESensorId bbtleSensorId = getBBTLESensorId();
        if (bbtleSensorId != null) {
            return BTLEConnectionParams.parseAntDeviceNumber(bbtleSensorId.getAdvertisingName(), getProductType());
        } else {
            return 1;
        }
    }

    @NonNull
    public List<CruxSensorFirmwareVersion> getAvailableVersions() {
        // A copy is returned, and it is empty when no firmware check has been started.
        List<CruxSensorFirmwareVersion> firmwareVersions = new ArrayList<>();
        synchronized (ML) {
            if (ML.firmwareChecker == null) return firmwareVersions;

            firmwareVersions.addAll(ML.firmwareChecker.getAvailableVersions());
            return firmwareVersions;
        }
    }

    @Nullable
    public BANTSensorId getBANTSensorId() {
        // Returns the first ANT id in the status, or null when the status carries none.
        List<BANTSensorId> bantSensorIds = getBANTSensorIds();
        if (bantSensorIds.isEmpty()) {
            return null;
        } else {
            return bantSensorIds.get(0);
        }
    }

    @NonNull
    public List<BANTSensorId> getBANTSensorIds() {
        return CruxBoltSensorStatusUtils.getBANTSensorIds(getBSensorStatus());
    }

    @Nullable
    public BBTLESensorId getBBTLESensorId() {
        // Returns the first BTLE id in the status, or null when the status carries none.
        List<BBTLESensorId> bbtleSensorIds = getBBTLESensorIds();
        if (bbtleSensorIds.isEmpty()) {
            return null;
        } else {
            return bbtleSensorIds.get(0);
        }
    }

    @NonNull
    public List<BBTLESensorId> getBBTLESensorIds() {
        return CruxBoltSensorStatusUtils.getBBTLESensorIds(getBSensorStatus());
    }

    /**
     * update() can swap this object at any time; the lock makes the swap visible, but callers
     * receive the status object itself.
     */
    @NonNull
    public CruxBoltSensorStatus getBSensorStatus() {
        synchronized (ML) {
            return ML.sensorStatus;
        }
    }

    public int getBatteryPercent() {
        return getBSensorStatus().getBatteryPercent();
    }

    @NonNull
    public List<StdRemoteSensor> getChildRemoteSensors() {
        synchronized (ML) {
            // The snapshot copy means children added later do not show up in a list that was
            // already returned.
            return new ArrayList<StdRemoteSensor>(ML.remoteSensors);
        }
    }

    @NonNull
    public SensorConnectionState getConnectionState() {
        // An unrecognised connection-state code is reported as DISCONNECTED rather than null.
        SensorConnectionState code = SensorConnectionState.fromCode(getBSensorStatus().getConnectionState());
        return (code == null) ? SensorConnectionState.DISCONNECTED : code;
    }

    @Override
    @Nullable
    public String getDeviceInfo(@NonNull KSensorDeviceInfoType key) {
        switch (key) {
            case SERIAL_NUMBER:
                return getSerialNumber();

            case FIRMWARE_REVISION:
                return getFirmwareVersion();

            case HARDWARE_VERSION:
                String hardwareVersionStr = getHardwareVersion();
                if (!hardwareVersionStr.isEmpty()) {
                    Integer hardwareVersion = Convert.toInt(hardwareVersionStr);
                    if (hardwareVersion != null) {
                        return "" + hardwareVersion;
                    } else {
                        Log.e(TAG, "updateFrom hardwareVersionStr not an int", hardwareVersionStr);
                    }
                }
                break;
        }


        return null;
    }

    @NonNull
    public String getDisplayName(@NonNull Context context) {
        final ProductType productType = getProductType();

        if (mProxyAppToken != null) {
            Integer remoteSensorId = getRemoteOnlySensorId();
            if (remoteSensorId != null) {
                String displayName = StdCfgSensor.getDisplayName(mProxyAppToken, remoteSensorId);
                if (!displayName.isEmpty()) return displayName;
                if (productType.isBikeLight()) {
                    int location = StdCfgSensor.getLocation(mProxyAppToken, remoteSensorId);
                    // 4 is the front light location, 12 the rear light location
                    if (location == 4) {
                        return context.getString(R.string.product_type_front_light);
                    } else if (location == 12) {
                        return context.getString(R.string.product_type_rear_light);
                    }
                }
            }
        }

        // The choice depends on the proxy's type, not on this sensor's type.
        if (mProxyProductType == ProductType.WAHOO_ELEMNT_MINI) {
            return getMiniProductTypeName(context, productType);
        } else {
            return ProductTypeResources.getName(context, productType);
        }
    }

    @Nullable
    public FirmwareChecker3 getFirmwareChecker() {
        synchronized (ML) {
            return ML.firmwareChecker;
        }
    }

    @NonNull
    public String getFirmwareVersion() {
        return getBSensorStatus().getFirmwareVersion();
    }

    public int getFwuState() {
        return getBSensorStatus().getFwuState();
    }

    @NonNull
    public String getHardwareVersion() {
        return getBSensorStatus().getHardwareVersion();
    }

    public int getLastFwuResult() {
        return getBSensorStatus().getFwuLastResult();
    }

    @Override
    @NonNull
    public String getName() {
        // Gives the enum constant name, which is "UNKNOWN" when the product type code is not
        // recognised.
        return getProductType().name();
    }

    @NonNull
    public ProductType getProductType() {
        // Unrecognised codes map to UNKNOWN, so callers never receive null.
        ProductType productType = ProductType.fromCode(getSensorProductTypeCode());
        return productType == null ? ProductType.UNKNOWN : productType;
    }

    @Nullable
    public String getProxyAppToken() {
        return mProxyAppToken;
    }

    @Nullable
    public CruxSensorFirmwareVersion getRecommendedVersion() {
        synchronized (ML) {
            // Null until a firmware check has been started, and null again after update() resets
            // the check.
            if (ML.firmwareChecker == null) return null;

            return ML.firmwareChecker.getRecommendedVersion();
        }
    }

    @Nullable
    @Deprecated
    public String getRecommendedVersionName() {
        synchronized (ML) {
            if (ML.firmwareChecker == null) return null;

            return ML.firmwareChecker.getRecommendedVersionName();
        }
    }

    @Override
    @Nullable
    public Integer getRemoteOnlySensorId() {
        CruxBoltSensorStatus sensorStatus = getBSensorStatus();
        if (sensorStatus.getSensorIdsCount() == 1) {
            return sensorStatus.getSensorId(0);
        } else {
            return null;
        }
    }

    @NonNull
    public CruxBoltSensorId getSensorId() {
        return CruxBoltSensorStatusUtils.getSensorId(getBSensorStatus());
    }

    @Nullable
    public CruxBoltSensorId getRemoteSensorId() {
        return CruxBoltSensorStatusUtils.getSensorId(getBSensorStatus());
    }

    public int getRssi() {
        return getBSensorStatus().getRssi();
    }

    /**
     * Reads getProductType of the status, while getSerialNumber reads getSensorProductType; the
     * two are separate fields.
     */
    public int getSensorProductTypeCode() {
        return getBSensorStatus().getProductType();
    }

    /**
     * returns the corrected device serial number
     */
    @NonNull
    public String getSerialNumber() {
        // Works in two steps: a library correction that uses the proxy type, the sensor type and
        // the hardware version, followed by the ESP prefix check against the cached proxy sensor.
        CruxBoltSensorStatus bSensorStatus = getBSensorStatus();

        int proxyProductType = mProxyProductType.getCode();
        int sensorProductType = bSensorStatus.getSensorProductType();
        String serialNumber = CruxBoltSensorStatusUtils.getCorrectedSerialNumber(proxyProductType, sensorProductType,
                bSensorStatus.getSerialNumber(), bSensorStatus.getHardwareVersion());

        serialNumber = checkGetAdjustedProxySerial(mProxySensorId, sensorProductType, serialNumber);

        return serialNumber;
    }

    @Override
    @Nullable
    public KCruxWahooProductType getWahooProductType() {
        // Returns null when the product type code has no mapping to a Wahoo product type.
        Integer wahooProductTypeValue = CruxWahooProductTypeUtils.fromProductType(getSensorProductTypeCode());
        return wahooProductTypeValue == null ? null : KCruxWahooProductType.fromCode(wahooProductTypeValue);
    }

    @NonNull
    public CruxBoltWftnpStatus getWftnpStatus() {
        return CruxBoltSensorStatusUtils.getWftnpStatus(getBSensorStatus());
    }

    public boolean isAvailable() {
        return getBSensorStatus().isAvailable();
    }

    public boolean isBatteryCharging() {
        return getBSensorStatus().isBatteryCharging();
    }

    /**
     * A sensor that was never marked stale is not expired. Once setStale has recorded a time, the
     * sensor reports expired after 10 * 1000 ms of uptime have elapsed since then.
     */
    public boolean isExpired() {
        synchronized (ML) {
            if (ML.staleTimeMs == null) return false;
            return TimePeriod.upTimeHasElapsed(ML.staleTimeMs, 10 * 1000);
        }
    }

    public boolean isFirmwareUpgradeRequired() {
        synchronized (ML) {
            // A null flag, meaning no check has finished or the check was reset, reads as false.
            return (ML.isFirmwareUpgradeRequired != null) && ML.isFirmwareUpgradeRequired;
        }
    }

    public boolean isPaired() {
        return getBSensorStatus().isPaired();
    }

    /**
     * ANT connection params match on the same sensor type and device number. BTLE params match
     * when both the address and the name are equal, ignoring case. Other kinds of params are
     * ignored, and the first match returns true.
     */
    public boolean matches(@NonNull StdSensor stdSensor) {
        List<BANTSensorId> bantSensorIds = getBANTSensorIds();
        List<BBTLESensorId> bbtleSensorIds = getBBTLESensorIds();

        for (ConnectionParams cp : stdSensor.getConnectionParamsSet().getConnectionParams()) {
            if (cp instanceof ANTConnectionParams) {
                ANTConnectionParams antcp = (ANTConnectionParams) cp;
                for (BANTSensorId bbantSensorId : bantSensorIds) {
                    if (antcp.getAntSensorType() == bbantSensorId.getAntSensorType()
                            && antcp.getDeviceNumber() == bbantSensorId.getDeviceNumber()) {
                        Log.v(mTag, "matches " + antcp + " " + bbantSensorId);
                        return true;
                    }
                }
            } else if (cp instanceof BTLEConnectionParams) {
                BTLEConnectionParams btlecp = (BTLEConnectionParams) cp;
                for (BBTLESensorId bbtleSensorId : bbtleSensorIds) {
                    if (btlecp.getBluetoothDevice().getBtAddress().equalsIgnoreCase(bbtleSensorId.getBtAddress()) &&
                            btlecp.getName().equalsIgnoreCase(bbtleSensorId.getAdvertisingName())) {
                        Log.v(mTag, "matches " + btlecp + " " + bbtleSensorId);
                        return true;
                    }
                }
            }
        }

        return false;
    }


    /**
     * Equal sensor ids match at once. Otherwise any shared ANT pair or BTLE address-and-name pair
     * is enough, so two statuses with different ids can still match; empty id lists give false.
     */
    public boolean matches(@NonNull CruxBoltSensorStatus otherSensorStatus) {

        CruxBoltSensorId otherSensorId = CruxBoltSensorStatusUtils.getSensorId(otherSensorStatus);
        if (getSensorId().equals(otherSensorId)) {
            return true;
        }

        List<BANTSensorId> otherBantSensorIds = CruxBoltSensorStatusUtils.getBANTSensorIds(otherSensorStatus);
        List<BBTLESensorId> otherBbtleSensorIds = CruxBoltSensorStatusUtils.getBBTLESensorIds(otherSensorStatus);
        List<BANTSensorId> bantSensorIds = getBANTSensorIds();
        List<BBTLESensorId> bbtleSensorIds = getBBTLESensorIds();

        // Check for one of the ANT+ sensor ids match
        for (BANTSensorId otherBantSensorId : otherBantSensorIds) {
            for (BANTSensorId bantSensorId : bantSensorIds) {
                if (otherBantSensorId.getAntSensorType() == bantSensorId.getAntSensorType() &&
                        otherBantSensorId.getDeviceNumber() == bantSensorId.getDeviceNumber()) {
                    Log.v(mTag, "matches " + otherBantSensorId + " " + bantSensorId);
                    return true;
                }
            }
        }

        // Check for one of the BTLE sensor ids match
        for (BBTLESensorId otherBbtleSensorId : otherBbtleSensorIds) {
            for (BBTLESensorId bbtleSensorId : bbtleSensorIds) {
                if (otherBbtleSensorId.getBtAddress().equalsIgnoreCase(bbtleSensorId.getBtAddress()) &&
                        otherBbtleSensorId.getAdvertisingName().equalsIgnoreCase(bbtleSensorId.getAdvertisingName())) {
                    Log.v(mTag, "matches " + otherBbtleSensorId + " " + bbtleSensorId);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Appends in pre-order, so each child comes before its own descendants. The caller's list is
     * not cleared first, and a child that fails the paired filter hides its entire subtree.
     */
    public void populateAllRemoteSensors(@NonNull List<StdRemoteSensor> remoteSensors, boolean pairedOnly) {
        synchronized (ML) {
            for (StdRemoteSensor remoteSensor : ML.remoteSensors) {
                if (!pairedOnly || remoteSensor.isPaired()) {
                    remoteSensors.add(remoteSensor);
                    remoteSensor.populateAllRemoteSensors(remoteSensors, pairedOnly);
                }
            }
        }
    }

    /**
     * Only the first call records a time, so repeated calls keep the earliest timestamp and expiry
     * counts from when the sensor first went stale. update() clears the timestamp.
     */
    public void setStale() {
        synchronized (ML) {
            if (ML.staleTimeMs == null) {
                ML.staleTimeMs = TimePeriod.upTimeMs();
            }
        }
    }

    @Override
    public void toJson(@NonNull JsonWriter wtr, boolean debug) throws IOException {
        synchronized (ML) {
            wtr.put("isFirmwareUpgradeRequired", ML.isFirmwareUpgradeRequired); // Boolean
            wtr.putArrayOfObjects("remoteSensors", ML.remoteSensors, debug);
            wtr.beginObject("sensorStatus");
            CruxBoltSensorStatusUtils.toJson(ML.sensorStatus, wtr, debug);
            wtr.endObject();
            wtr.put("staleTimeMs", ML.staleTimeMs); // Long
        }
    }

    @Override
    public String toString() {
        // Reads the status through the locked getter, so this briefly takes ML.
        return "StdRemoteSensor [" + getBSensorStatus() + "]";
    }

    /**
     * @return true if the sensor was stale or its sensorId has changed
     */
    boolean update(@NonNull CruxBoltSensorStatus sensorStatus) {
        synchronized (ML) {
            CruxBoltSensorId mySensorId = CruxBoltSensorStatusUtils.getSensorId(ML.sensorStatus);
            CruxBoltSensorId otherSensorId = CruxBoltSensorStatusUtils.getSensorId(sensorStatus);

            // Callers treat a revived stale sensor the same as a new one.
            boolean staleOrSensorIdChanged = ML.staleTimeMs != null || !mySensorId.equals(otherSensorId);

            final String existingVersion = ML.sensorStatus.getFirmwareVersion();
            final String newVersion = sensorStatus.getFirmwareVersion();

            // An unchanged version keeps the existing check result, even when other fields of the
            // status change.
            if (!existingVersion.equals(newVersion)) {
                ML.firmwareChecker = null;
                ML.isFirmwareUpgradeRequired = null;
            }

            ML.sensorStatus = sensorStatus;
            ML.staleTimeMs = null;

            return staleOrSensorIdChanged;
        }
    }

    /**
     * Plain holder for the shared state; its fields are read and written only while holding the
     * instance that owns them.
     */
    private static class MustLock {

        /**
         * Direct children only; deeper descendants are reached through each child's own list.
         */
        final Array<StdRemoteSensor> remoteSensors = new Array<StdRemoteSensor>();

        CruxBoltSensorStatus sensorStatus;

        /**
         * Uptime in milliseconds at the first setStale call; null means the sensor has been
         * updated since, or was never marked stale.
         */
        Long staleTimeMs = null;

        FirmwareChecker3 firmwareChecker;

        /**
         * Three states: null means unknown, and true or false is set by the checker's callbacks.
         */
        Boolean isFirmwareUpgradeRequired;
    }

    /**
     * Receives the local firmware-upgrade broadcast. Subclasses override
     * onFirmwareUpgradeRequired, which does nothing by default.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdRemoteSensor.";

        private static final String FIRMWARE_UPGRADE_REQUIRED = PREFIX + "FIRMWARE_UPGRADE_REQUIRED";

        /**
         * The intent carries the proxy id as an int extra and the remote id written under the
         * "remoteSensorId" key, and onReceive reads both back with the same keys.
         */
        private static void notifyFirmwareUpdateRequired(@NonNull Context context, int proxySensorId, @NonNull CruxBoltSensorId remoteSensorId) {
            Intent intent = new Intent(FIRMWARE_UPGRADE_REQUIRED);
            intent.putExtra("proxySensorId", proxySensorId);
            remoteSensorId.populateIntent(intent, "remoteSensorId");
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }

        @Override
        protected final void populateFilter(IntentFilter filter) {
            filter.addAction(FIRMWARE_UPGRADE_REQUIRED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            // A missing extra defaults to -1, so intents without a proxy id, or with a negative
            // one, are logged and dropped.
            int proxySensorId = intent.getIntExtra("proxySensorId", -1);
            if (proxySensorId < 0) {
                Log.e(TAG, "onReceive no proxySensorId");
                return;
            }

            switch (action) {
                case FIRMWARE_UPGRADE_REQUIRED:
                    // An intent whose remote id cannot be rebuilt is logged and dropped instead of
                    // reaching the subclass callback.
                    CruxBoltSensorId remoteSensorId = CruxBoltSensorId.fromIntent(intent, "remoteSensorId");
                    if (remoteSensorId == null) {
                        Log.e(TAG, "onReceive no remoteSensorId in intent for proxySensorId=" + proxySensorId);
                        return;
                    }
                    onFirmwareUpgradeRequired(proxySensorId, remoteSensorId);
                    break;
            }
        }

        protected void onFirmwareUpgradeRequired(int proxySensorId, @NonNull CruxBoltSensorId remoteSensorId) {
        }

    }

    /**
     * The address is upper-cased with the US locale so that its casing does not depend on the
     * device's language. The device is built from the default adapter, and the advertising name
     * becomes the connection name.
     */
    static public BTLEConnectionParams createCp(BBTLESensorId btleSensorId, SensorType sensorType) {
        String btAddress = btleSensorId.getBtAddress();
        String name = btleSensorId.getAdvertisingName();
        btAddress = btAddress.toUpperCase(LocaleUtils.US);

        final BluetoothDevice device = BluetoothAdapterFactory.getDefaultAdapter()
                .createBluetoothDevice(btAddress, 253);

        return new BTLEConnectionParams(name, device, sensorType);
    }

    /**
     * Returns true as soon as any remote sensor in the collection matches the configured sensor by
     * ANT or BTLE id.
     */
    static public boolean existsIn(@NonNull Collection<StdRemoteSensor> remoteSensors, @NonNull StdSensor stdSensor) {
        for (StdRemoteSensor remoteSensor : remoteSensors) {
            if (remoteSensor.matches(stdSensor)) return true;
        }
        return false;
    }

    /**
     * A correct serial number starts with a product type prefix.
     *
     * @return original serial if valid, a corrected serial taken from the cached proxy sensor, or "" if there is
     * nothing available in the cache
     */
    @NonNull
    static private String checkGetAdjustedProxySerial(int proxySensorId, int productType, @NonNull String serial) {
        // Only ESP Wi-Fi product types are checked; every other serial is returned unchanged.
        if (!ProductType.isWifiEsp(productType)) {
            return serial; // Only fix ESP serials
        }

        Integer wahooProductType = CruxWahooProductTypeUtils.fromProductType(productType);
        // A missing or UNKNOWN type is treated as having no usable prefix, giving "".
        if (wahooProductType == null || wahooProductType == CruxWahooProductType.UNKNOWN) return "";

        // The prefix is the Wahoo type zero-padded to two digits: type 7 gives "07", type 12 gives
        // "12", and type 105 gives "105".
        String serialPrefix = wahooProductType < 10 ? "0" + wahooProductType : "" + wahooProductType + "";
        // An empty serial never passes, so it always falls through to the cached proxy serial.
        if (!serial.isEmpty() && serial.startsWith(serialPrefix)) {
            // Prefix ok
            return serial;
        }

        // Falls back to the cached serial of the proxy sensor; a missing sensor or a missing
        // cached serial gives "".
        StdSensor stdTheSensor = StdSensorManager.get().getSensor(proxySensorId);
        if (stdTheSensor == null) return "";

        String cachedSerial = stdTheSensor.getDeviceInfo(DeviceInfo.Type.SERIAL_NUMBER);
        if (cachedSerial == null) return "";

        // This prefix comes from the proxy sensor's own product type, not from this remote
        // sensor's type.
        Integer proxyWahooProductType = CruxWahooProductTypeUtils.fromProductType(stdTheSensor.getSensorProductType());
        if (proxyWahooProductType == null || proxyWahooProductType == CruxWahooProductType.UNKNOWN) return "";

        String cacheSerialPrefix = proxyWahooProductType < 10 ? "0" + proxyWahooProductType : "" + proxyWahooProductType + "";
        // The whole prefix is removed, e.g. "07123456" with type 7 becomes "123456". A
        // three-digit prefix is removed whole.
        if (cachedSerial.startsWith(cacheSerialPrefix)) {
            cachedSerial = cachedSerial.substring(cacheSerialPrefix.length());
        }

        // The stripped cached serial is rebuilt with the remote sensor's Wahoo type, and a null
        // result becomes "".
        String cachedCorrectedSerial = CruxWahooSerialNumberUtils.getCorrectedSerialNumber(wahooProductType, cachedSerial, null);

        if (cachedCorrectedSerial == null) {
            return "";
        }

        return cachedCorrectedSerial;
    }

    @NonNull
    private static String getMiniProductTypeName(@NonNull Context context, @NonNull ProductType productType) {
        switch (productType) {
            case WAHOO_TICKR:
                return "TICKR";
            case WAHOO_TICKR_RUN:
                return "TICKR RUN";
            case WAHOO_TICKR_X:
                return "TICKR X";
            case WAHOO_BLUESC:
                return "BlueSC";

            case WAHOO_BLUEHR:
                return "HEARTRATE";
            case WAHOO_TRACKR_HR:
                return "TRACKR HR";
            case WAHOO_RPM:
            case WAHOO_TRACKR_CADENCE:
                return "CADENCE";
            case WAHOO_RPM_SPEED:
            case WAHOO_TRACKR_SPEED:
                return "SPEED";
            case WAHOO_TRACKR_RADAR:
                return "TRACKR RADAR";

            default:
                Log.w(TAG, "getMiniProductTypeName unexpected productType " + productType);
                SensorType sensorType = productType.getSensorType();
                switch (sensorType) {
                    case BIKE_CADENCE:
                        return "CADENCE";
                    case BIKE_POWER:
                        return "POWER";
                    case BIKE_SPEED:
                        return "SPEED";
                    case BIKE_SPEED_CADENCE:
                        return "SPEED & CADENCE";
                    case HEARTRATE:
                        return "HEARTRATE";
                }
                return ProductTypeResources.getName(context, productType);
        }
    }

}
