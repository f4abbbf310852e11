/*
 * Bridges one connected device's configuration channel to the app. That channel is a BoltCfg
 * capability and its native processor; the app side covers the cfg store, route and plan
 * selection, firmware and map pack state, and restoring a cloud backup. Outgoing calls go through
 * getProcessor() or mCap. Incoming device events arrive on mBoltCfgListener and mBoltFileListener,
 * which reconcile values with StdCfgManager and update the selected plan and route kept in the
 * shared MustLock object. Every access to that shared state happens inside synchronized
 * (mustLock). Results reach the rest of the app as local broadcasts built by the nested Listener
 * class, each carrying getElemntAppToken(); subclasses of Listener override its empty hooks to
 * receive them.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.android.AsyncTaskV2;
import com.ralrevio.common.codecs.Decoder;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.net.NetResult;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.bolt.BRouteInfo;
import com.ralrevio.connector.capabilities.bolt.BoltCfg;
import com.ralrevio.connector.capabilities.bolt.BoltFile;
import com.ralrevio.connector.packets.bolt.cfg.BBoltCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BCompCfgPacket;
import com.ralrevio.connector.packets.bolt.cfg.BSensorCfgPacket;
import com.ralrevio.connector.util.net.Downloader;
import com.ralrevio.crux.plan.CruxPlanId;
import com.ralrevio.crux.product_specific.bolt.CruxBoltPrefsUtils;
import com.ralrevio.crux.utility.CruxPrefsUtils;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgComp_;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltCfgSensor;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltUpgradeState;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltCfg;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPlan;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltPrefs;
import com.ralrevio.cruxjni.crux.product_specific.bolt.CruxBoltRoute;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorProcessorBoltCfg;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.map.CruxBoltMapPack;
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFwuStatus;
import com.ralrevio.cruxjni.crux.utility.CruxPrefs;
import com.ralrevio.kotlin_common.cloud.manager.KCloudLiveTrackManager;
import com.ralrevio.kotlin_common.database.entity.KCloudPlan;
import com.ralrevio.kotlin_common.database.entity.KCloudRoute;
import com.ralrevio.support.cloud.CloudDeviceBackup;
import com.ralrevio.support.cloud.CloudId;
import com.ralrevio.support.cloud.CloudRequest;
import com.ralrevio.support.cloud.CloudUrl;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.database.StdCfgUtils;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.elemnt.StdElemntPageDefn;
import com.ralrevio.support.elemnt.StdElemntPlanInfo;
import com.ralrevio.support.elemnt.StdElemntRouteInfo;
import com.ralrevio.support.elemnt.maps.IStdElemntMapPack;
import com.ralrevio.support.elemnt.maps.IStdElemntMapTilePack;
import com.ralrevio.support.elemnt.maps.StdElemntMapPackCrux;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.livetrack.StdLiveTrackNearbyRiderManager;
import com.ralrevio.support.plan.provider.StdPlanProviderSyncManager;
import com.ralrevio.support.routes.model.StdRoute;
import com.ralrevio.support.routes.provider.StdRouteProviderSyncManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor registers mBoltCfgListener on the capability, so an instance receives device
 * callbacks from the moment it is built.
 */
public class StdBoltCfgProcessor extends StdBoltProcessor {

    /**
     * Origin tag written with app cfg values that onBoltCfg_V3 took from the device.
     * onCfgChanged_BBoltCfg drops changes carrying this tag, so those values are not sent straight
     * back to the device.
     */
    private static final String APP_CFG_FROM_ELEMNT_TAG = "StdBoltCfgProcessor-AppCfgFromElemnt";
    /**
     * Origin tag written by onSensorCfg with values taken from the device. onCfgChanged_BSensorCfg
     * drops changes carrying it, so a stored remote sensor value is not echoed back.
     */
    private static final String SENSOR_CFG_FROM_ELEMNT_TAG = "StdBoltCfgProcessor-SensorCfgFromElemnt";

    /**
     * Identifies this processor's file transfers to StdBoltFileProcessor. mBoltFileListener uses
     * it to ignore completion events that belong to other clients of the same file processor.
     */
    private final String mBoltFileClientId;

    /**
     * Device configuration capability. It supplies the native processor, the V3 prefs snapshots
     * read by the single-value callbacks, and the send calls for individual cfg values.
     */
    private final BoltCfg mCap;

    /**
     * Monitor and holder for the state shared between public callers and device callbacks; see
     * MustLock.
     */
    private final MustLock mustLock = new MustLock();

    /**
     * Callbacks the owner must provide on top of StdBoltProcessor.Parent. mBoltCfgListener
     * forwards firmware status changes, the app version reported by the device and the upgrade
     * state through them.
     */
    public interface Parent extends StdBoltProcessor.Parent {
        void onFwuStatusChanged();

        void onVersionReceivedFromElemnt(String elemntVersionCode);

        void onUpgradeStateReceivedFromElemnt(int upgradeState);
    }

    /**
     * Builds the file-transfer client id from the app token with every space removed; for example,
     * token "Bolt A 1" gives "StdCfg-BoltA1". It then registers mBoltCfgListener on the capability
     * and hands the hardware version to the native processor.
     */
    public StdBoltCfgProcessor(BoltCfg cap, int hwVersion, Parent parent) {
        super(parent, "StdBoltCfgProcessor");
        this.mBoltFileClientId = "StdCfg-" + parent.getAppToken().replaceAll(" ", "");
        this.mCap = cap;
        cap.addListener(mBoltCfgListener);

        CruxSensorProcessorBoltCfg processor = getProcessor();
        processor.setHwVersion(hwVersion);
    }

    /**
     * Narrows the parent to this class's Parent type. The cast holds because the constructor
     * accepts only that type and passes it to the base class.
     */
    @Override
    protected Parent getParent() {
        return (Parent) super.getParent();
    }

    /**
     * After the base class has handled the change, each connected state triggers syncAllCfg, which
     * rewrites all user cfg values into the pending prefs. Other states add nothing here.
     */
    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState connectionState) {
        super.onConnectionStateChanged(connectionState);
        if (connectionState.isConnected()) {
            syncAllCfg("onConnectionStateChanged");
        }
    }

    /**
     * Only the user (comp) cfg is written in bulk. Bolt and sensor cfg values go out one at a time
     * through onCfgChanged_BBoltCfg and onCfgChanged_BSensorCfg.
     */
    public void syncAllCfg(String reason) {
        sendSetAllCompCfg_V3(reason);
    }

    public void sendGetAllBoltCfg(String reason) {
        // The reason string only labels the log line; the request itself takes no arguments.
        Log.v(TAG, "sendGetAllBoltCfg [" + reason + "]");
        getProcessor().sendGetAllBoltCfg();
    }

    public void sendGetAllSensorCfg(int sensorId, String reason) {
        // Requests every cfg value for one sensor id; as in sendGetAllBoltCfg, the reason is only
        // logged.
        Log.v(TAG, "sendGetAllSensorCfg [" + reason + "]");
        getProcessor().sendGetAllSensorCfg(sensorId);
    }

    // ===================================================================================
    // PLANS
    // ===================================================================================

    public int sendSelectPlan(CruxPlanId cruxPlanId) {
        // Selects the given plan, or clears the selection when cruxPlanId is null. The processor
        // reports failure as 255, which is mapped to -1; any other value is returned unchanged, so
        // 3 stays 3.
        boolean success;
        if (cruxPlanId != null) {
            int result = getProcessor().sendSelectPlan(cruxPlanId.getProviderType(),
                    cruxPlanId.getProviderId(), cruxPlanId.getFitAppClId());
            success = result != 255;
            Log.ve(TAG, success, "[PLANS] >> BoltCfg sendSelectPlan in sendSelectPlan",
                    cruxPlanId, ToString.ok(success));
            return success ? result : -1;
        } else {
            int result = getProcessor().sendClearSelectedPlan();
            success = result != 255;
            Log.ve(TAG, success, "[PLANS] >> BoltCfg sendClearSelectedPlan in sendSelectPlan",
                    ToString.ok(success));
            return success ? result : -1;
        }
    }

    /**
     * Same scheme as the CruxPlanId overload, for a cloud plan id. The provider type is passed as
     * its code and the fit app id is cast to int before the call. Null clears the selection, and
     * 255 from the processor becomes -1.
     */
    public int sendSelectPlan(KCloudPlan.KPlanId kPlanId) {
        boolean success;
        if (kPlanId != null) {
            int result = getProcessor().sendSelectPlan(kPlanId.getProviderType().getCode(),
                    kPlanId.getProviderId(), (int)kPlanId.getFitAppClId());
            success = result != 255;
            Log.ve(TAG, success, "[PLANS] >> BoltCfg sendSelectPlan in sendSelectPlan",
                    kPlanId, ToString.ok(success));
            return success ? result : -1;
        } else {
            int result = getProcessor().sendClearSelectedPlan();
            success = result != 255;
            Log.ve(TAG, success, "[PLANS] >> BoltCfg sendClearSelectedPlan in sendSelectPlan",
                    ToString.ok(success));
            return success ? result : -1;
        }
    }

    /**
     * Returns the plan info last stored by onSelectedPlanChanged, or null before any change has
     * arrived. After a deselect it is a StdElemntPlanInfo built from a null id, not null.
     */
    public StdElemntPlanInfo getSelectedPlanInfo() {
        synchronized (mustLock) {
            return mustLock.stdPlanInfo;
        }
    }

    // ===================================================================================
    // ROUTES
    // ===================================================================================

    public int sendSelectRetraceToStart() {
        // Every route call first checks processor capability 18; without it, nothing is sent and
        // -2 is returned. With it, a processor result of 255 becomes -1. Callers therefore see -2
        // when unsupported, -1 on failure, or otherwise the processor's own value.
        CruxSensorProcessorBoltCfg processor = getProcessor();
        if (processor.isSupported(18)) {
            Log.v(TAG, "[ROUTES] sendSelectRetraceToStart");
            // Special route 4 matches route type 4, which sendSelectRoute(BRouteInfo) maps to this
            // method.
            int result = processor.sendSelectSpecialRoute(4);
            return (result == 255) ? -1 : result;
        } else {
            Log.e(TAG, "[ROUTES] sendSelectRetraceToStart not supported");
            return -2;
        }
    }

    public int sendClearSelectedRoute() {
        // Clears the route selected on the device, using the same -2 and -1 result scheme as
        // sendSelectRetraceToStart.
        CruxSensorProcessorBoltCfg processor = getProcessor();
        if (processor.isSupported(18)) {
            Log.v(TAG, "[ROUTES] sendClearSelectedRoute");
            int result = processor.sendClearSelectedRoute();
            return (result == 255) ? -1 : result;
        } else {
            Log.e(TAG, "[ROUTES] sendClearSelectedRoute not supported");
            return -2;
        }
    }

    public int sendSelectRerouteToStart() {
        CruxSensorProcessorBoltCfg processor = getProcessor();
        if (processor.isSupported(18)) {
            Log.v(TAG, "[ROUTES] sendSelectRerouteToStart");
            // Special route 5 matches route type 5, which sendSelectRoute(BRouteInfo) maps to this
            // method.
            int result = processor.sendSelectSpecialRoute(5);
            return (result == 255) ? -1 : result;
        } else {
            Log.e(TAG, "[ROUTES] sendSelectRerouteToStart not supported");
            return -2;
        }
    }

    public int sendSelectRouteToLocation(double lat, double lng) {
        // The tag only labels log lines; for example, lat 51.5 and lng -0.1 give "[51.5:-0.1]".
        String tag = "[" + lat + ":" + lng + "]";
        CruxSensorProcessorBoltCfg processor = getProcessor();
        if (processor.isSupported(18)) {
            Log.v(TAG, "[ROUTES] sendSelectRouteToLocation", tag);
            int result = processor.sendSelectRouteToLocation(lat, lng);
            return (result == 255) ? -1 : result;
        } else {
            Log.e(TAG, "[ROUTES] sendSelectRouteToLocation not supported", tag);
            return -2;
        }
    }

    /**
     * @see CruxSensorProcessorBoltCfg#sendSelectRoute(int, String, int, boolean)
     */
    public int sendSelectRoute(int provider, String providerId, int fitAppClId, boolean reverse) {
        // For provider 3, id "abc", fit app id 0 and reverse set, the log tag reads "[3:abc:0
        // reverse]". The arguments are passed to the processor as they are.
        String tag = "[" + provider + ":" + providerId + ":" + fitAppClId + (reverse?" reverse":"") + "]";
        CruxSensorProcessorBoltCfg processor = getProcessor();
        if (processor.isSupported(18)) {
            Log.v(TAG, "[ROUTES] sendSelectRoute", tag);
            int result = processor.sendSelectRoute(provider, providerId, fitAppClId, reverse);
            return (result == 255) ? -1 : result;
        } else {
            Log.e(TAG, "[ROUTES] sendSelectRoute not supported", tag);
            return -2;
        }
    }

    /**
     * @see CruxSensorProcessorBoltCfg#sendSelectRoute(int, String, int, boolean)
     * @see BRouteInfo#getFitAppClIdInt()
     */
    public int sendSelectRoute(BRouteInfo bRouteInfo) {
        // Dispatches on the route type carried by bRouteInfo. Types 0 and 255 clear the selection,
        // 4 and 5 pick the special routes, and 1 and 2 select a provider route. Type 7 and any
        // unlisted type return -1 without sending anything.
        Log.v(TAG, "[ROUTES] sendSelectRoute", bRouteInfo);
        switch (bRouteInfo.getCruxRouteType()) {
            case 0:
                return sendClearSelectedRoute();
            case 4:
                return sendSelectRetraceToStart();
            case 5:
                return sendSelectRerouteToStart();
            case 7:
                Log.v(TAG, "[ROUTES] sendSelectRoute ROUTE_TO_LOCATION not supported", bRouteInfo);
                return -1;
            case 1:
            case 2:
                // Provider routes; type 2 selects the route reversed
                int provider = bRouteInfo.getProviderType();
                String providerId = bRouteInfo.getProviderId();
                int fitAppClId = bRouteInfo.getFitAppClIdInt();
                boolean reverse = bRouteInfo.getCruxRouteType() == 2;

                // Without a provider id the selection is cleared instead, so type 1 with a null id
                // sends a clear and returns that call's result.
                if (providerId != null) {
                    return sendSelectRoute(provider, providerId, fitAppClId, reverse);
                } else {
                    Log.e(TAG, "[ROUTES] sendSetRouteInfo no providerId, send clear", bRouteInfo);
                    return sendClearSelectedRoute();
                }
            case 255:
                return sendClearSelectedRoute();
            default:
                Log.e(TAG, "[ROUTES] sendSelectRoute unexpected routeType=" + bRouteInfo.getCruxRouteType());
                return -1;
        }
    }

    /**
     * Returns the route info last stored by onSelectedRouteChanged, with the same null and
     * deselect behaviour as getSelectedPlanInfo.
     */
    public StdElemntRouteInfo getSelectedRouteInfo() {
        synchronized (mustLock) {
            return mustLock.stdRouteInfo;
        }
    }

    // ===================================================================================
    // FILES
    // ===================================================================================

    public int startRestoreFromCloud(CloudDeviceBackup cloudDeviceBackup) {
        // First stage of a two-stage restore: downloads the backup into a temp file and, on
        // success, hands that file to startRestoreFromCloud(File). The return value covers only
        // the start: 4 when no temp file is available, otherwise 0. A failed download is reported
        // later by broadcast with code 5.
        Log.v(TAG, "startRestoreFromCloud", cloudDeviceBackup);

        // Spaces in the device name become underscores, so "My Bolt" gives "My_Bolt.backup".
        String fileName = getParent().getName().replaceAll(" ", "_") + ".backup";
        File tmpFile = StdFileManager.get().getTmpFile(TAG.tag, fileName, true);
        if (tmpFile == null) {
            Log.e(TAG, "startRestoreFromCloud no tmpFile");
            return 4;
        }

        Log.v(TAG, ">> CloudDeviceBackup downloadBackupFile in startRestoreFromCloud");
        // The outcome of both the download and the push reaches callers only through the
        // RESTORE_FROM_CLOUD_COMPLETE broadcast, never through this method's return value.
        cloudDeviceBackup.downloadBackupFile(tmpFile, new NetResult.NetResultCallback() {
            @Override
            public void onComplete(NetResult netResult) {
                Log.v(TAG, "<< CloudDeviceBackup downloadBackupFile in startRestoreFromCloud", netResult);
                if (netResult.success()) {
                    startRestoreFromCloud(tmpFile);
                } else {
                    Log.e(TAG, "startRestoreFromCloud download FAILED");
                    Listener.notifyRestoreFromCloudComplete(getContext(), getElemntAppToken(), 5);
                }
            }
        });
        return 0;
    }

    public void startRestoreFromCloud(File tmpFile) {
        // Second stage: pushes the downloaded backup to the device. Each early exit broadcasts a
        // result instead of returning one: 3 when not connected, 2 when no StdBoltFileProcessor
        // exists, and 6 when a restore is already pending.
        Log.v(TAG, "startRestoreFromCloud", tmpFile);

        HardwareConnectorEnums.SensorConnectionState connectionState = getParent().getConnectionState();

        // Only the exact CONNECTED state passes this check; every other connection state ends with
        // result 3.
        if (connectionState != HardwareConnectorEnums.SensorConnectionState.CONNECTED) {
            Log.e(TAG, "startRestoreFromCloud not connected", connectionState);
            Listener.notifyRestoreFromCloudComplete(getContext(), getElemntAppToken(), 3);
            return;
        }

        StdBoltFileProcessor boltFileProcessor = getParent().getProcessor(StdBoltFileProcessor.class);
        if (boltFileProcessor == null) {
            Log.e(TAG, "startRestoreFromCloud no boltFile");
            Listener.notifyRestoreFromCloudComplete(getContext(), getElemntAppToken(), 2);
            return;
        }

        // The pending check and the storing of the new helper sit in one synchronized block, so
        // two concurrent calls cannot both register a transfer.
        synchronized (mustLock) {
            if (mustLock.restoreFromCloudHelper != null) {
                Log.e(TAG, "startRestoreFromCloud restore in progress");
                Listener.notifyRestoreFromCloudComplete(getContext(), getElemntAppToken(), 6);
                return;
            }

            File src = tmpFile;
            // The destination keeps the source file name under the ${BACKUPS} placeholder, for
            // example "${BACKUPS}/My_Bolt.backup".
            File dest = new File("${BACKUPS}/" + src.getName());
            // The push is registered under this processor's client id, so the completion event can
            // be matched back in mBoltFileListener.
            int transferId = boltFileProcessor.registerFileTransfer(
                    2, mBoltFileClientId, 0, src.getPath(), dest.getPath());
            boltFileProcessor.addListener(mBoltFileListener);

            // The stored transfer id lets onFileTransferComplete ignore completions of other
            // transfers from the same client; the helper also marks a restore as pending until
            // finishRestoreFromCloud clears it.
            mustLock.restoreFromCloudHelper = new RestoreFromCloudHelper(src, transferId);
        }
    }

    /**
     * Broadcasts the final result and clears the pending helper, which lets the next restore
     * start. mBoltFileListener calls this while it already holds mustLock; Java monitors are
     * reentrant, so the nested synchronized block does not block.
     */
    private void finishRestoreFromCloud(int restoreResult) {
        synchronized (mustLock) {
            // Without a pending restore there is nothing to report, so no broadcast is sent.
            if (mustLock.restoreFromCloudHelper == null) {
                Log.e(TAG, "finishRestoreFromCloud no restoreFromCloudHelper", restoreResult);
                return;
            }

            Log.v(TAG, "finishRestoreFromCloud", mustLock.restoreFromCloudHelper, restoreResult);
            Listener.notifyRestoreFromCloudComplete(getContext(), getElemntAppToken(), restoreResult);
            mustLock.restoreFromCloudHelper = null;
        }
    }

    public boolean sendWakeupHint() {
        // Returns the capability's V2 wakeup hint result unchanged.
        return mCap.sendWakeupHint_V2();
    }

    /**
     * Receives file transfer events for every client of StdBoltFileProcessor it is added to.
     * Completion events are filtered down to this processor's pending restore. Progress events
     * become route and plan transfer progress broadcasts.
     */
    private final BoltFile.Listener mBoltFileListener = new BoltFile.Listener() {
        @Override
        public void onFileTransferComplete(BoltFile.BoltFileTransferCompleteEvent event) {
            // Events from other clients of the same file processor are skipped before the lock is
            // taken.
            if (!event.isMine(mBoltFileClientId)) {
                Log.v(TAG, "<< BoltFile onFileTransferComplete not mine", event);
                return;
            }

            boolean success = event.success();

            synchronized (mustLock) {
                // With no restore pending, the event is compared against 255 instead of a real
                // transfer id.
                int transferId = mustLock.restoreFromCloudHelper != null
                        ? mustLock.restoreFromCloudHelper.pushTransferId : 255;
                if (!event.isMine(transferId)) {
                    Log.e(TAG, "<< BoltFile onFileTransferComplete unexpected", event, "expecting=" + transferId);
                    return;
                }

                Log.ve(TAG, success, "<< BoltFile onFileTransferComplete", event);
                // Success finishes the restore with result 1 and failure with 7; both clear the
                // pending helper.
                if (success) {
                    finishRestoreFromCloud(1);
                } else {
                    finishRestoreFromCloud(7);
                }
            }
        }

        @Override
        public void onFileTransferProgress(BoltFile.BoltFileTransferProgressEvent event) {
            // Progress is not tied to a particular transfer. Any outstanding select-route or
            // select-plan request, shown by a request id other than 255, receives the event's
            // percentage. With both outstanding, the same percentage is broadcast twice, once for
            // each kind.
            CruxSensorProcessorBoltCfg boltCfg = getProcessor();

            int selectRouteReqId = boltCfg.getSelectRouteReqId();
            int selectPlanReqId = boltCfg.getSelectPlanReqId();

            boolean selectRoute = (selectRouteReqId != 255);
            boolean selectPlan = (selectPlanReqId != 255);

            if (selectRoute || selectPlan) {
                Log.v(TAG, "<< BoltFile onFileTransferProgress", event);
            }

            if (selectRoute) {
                Listener.notifySetRouteTransferProgress(getContext(), getElemntAppToken(), selectRouteReqId, event.progressPercent);
            }

            if (selectPlan) {
                Listener.notifySetPlanTransferProgress(getContext(), getElemntAppToken(), selectPlanReqId, event.progressPercent);
            }
        }
    };

    /**
     * Records the backup file and the push transfer id of the restore in progress; it lives in
     * MustLock while the restore is pending.
     */
    private static class RestoreFromCloudHelper {
        final File backup;
        final int pushTransferId;

        RestoreFromCloudHelper(File backup, int pushTransferId) {
            this.backup = backup;
            this.pushTransferId = pushTransferId;
        }

        @Override
        public String toString() {
            return "RestoreFromCloudHelper [" + backup + "]";
        }
    }

    // ===================================================================================
    // FWU
    // ===================================================================================

    public boolean startWifiUpgrade() {
        Log.v(TAG, "[BCU] startWifiUpgrade");
        // Returns the processor's result unchanged; the upgrade state changes arrive later through
        // the Parent callbacks.
        return getProcessor().startWifiUpgrade();
    }

    public CruxSensorFwuStatus getFwuStatus() {
        // cloneFwuStatus returns a native handle. A handle of 0 yields an empty wrapper; any other
        // handle goes to createWrapperFromOwnedInstance.
        long cruxFwuStatus = getProcessor().cloneFwuStatus();
        if (cruxFwuStatus == 0) {
            return CruxSensorFwuStatus.createWrapper();
        } else {
            return CruxSensorFwuStatus.createWrapperFromOwnedInstance(cruxFwuStatus);
        }
    }

    public boolean isBoltAppApkUpgradeRequired() {
        // Builds a fresh status on every call through getFwuStatus, so the answer follows the
        // processor's current state.
        CruxSensorFwuStatus status = getFwuStatus();
        // Only AVAILABLE counts as an APK upgrade being required.
        return status.getUpgradeState() == CruxBoltUpgradeState.AVAILABLE;
    }

    public boolean sendUpgradeAction(int upgradeAction) {
        // The upgradeAction code is passed to the processor unchanged.
        return getProcessor().sendUpgradeAction(upgradeAction);
    }

    // ===================================================================================
    // MAP PACKS
    // ===================================================================================

    /** Requests the statuses of all map tile packs if the map pack is not synced yet */
    public void checkStartMapTilePackSync() {
        int mapTilePackSyncState = getMapTilePackSyncState();
        // A state outside the three listed falls through the switch and does nothing, as do
        // SYNC_IN_PROGRESS and SYNCED apart from the log line.
        switch (mapTilePackSyncState) {
            case CruxCodecBtleBoltCfg.CruxBoltMapTilePackSyncState.SYNC_IN_PROGRESS:
            case CruxCodecBtleBoltCfg.CruxBoltMapTilePackSyncState.SYNCED:
                Log.v(TAG, "[MAP] checkStartMapTilePackSync (ignore) syncState=" +
                        CruxCodecBtleBoltCfg.CruxBoltMapTilePackSyncState.toString(mapTilePackSyncState));
                break;
            case CruxCodecBtleBoltCfg.CruxBoltMapTilePackSyncState.NOT_SYNCED:
                Log.v(TAG, "[MAP] checkStartMapTilePackSync (continue) syncState=NOT_SYNCED");
                sendGetAllMapTilePackStatuses();
                break;
        }
    }

    public Array<IStdElemntMapTilePack> getLocalStaleTilePacks() {
        // TODO [MAP] StdBoltCfgProcessor.getLocalStaleTilePacks
        Log.e(TAG, "[MAP] getLocalStaleTilePacks TODO");
        return new Array<>();
    }

    public IStdElemntMapPack getMapPack() {
        // The provider captures no handle: each call to its getMapPack asks the processor again.
        return StdElemntMapPackCrux.createMapPack(new StdElemntMapPackCrux.CruxBoltMapPackProvider() {

            @Override
            public long getMapPack() {
                return getProcessor().getMapPack();
            }
        });
    }

    public int getMapTilePackSyncState() {
        long cruxBoltMapPack = getProcessor().getMapPack();
        // Without a map pack (handle 0) the state reads as NOT_SYNCED. checkStartMapTilePackSync
        // then requests the tile pack statuses.
        return cruxBoltMapPack != 0 ? CruxBoltMapPack.get_elemnt_sync_state(cruxBoltMapPack) : CruxCodecBtleBoltCfg.CruxBoltMapTilePackSyncState.NOT_SYNCED;
    }

    public boolean sendGetAllMapTilePackStatuses() {
        Log.v(TAG, "[MAP] sendGetAllMapTilePackStatuses");
        return getProcessor().sendGetAllMapTilePackStatuses();
    }

    public boolean sendDownloadMapTilePack(long packId) {
        // Pack ids are long here and in sendDeleteMapTilePack, but int in sendUpgradeMapTilePack;
        // each is passed to the processor unchanged.
        Log.v(TAG, "[MAP] sendDownloadMapTilePack", packId);
        return getProcessor().sendDownloadMapTilePack(packId);
    }

    public boolean sendUpgradeMapTilePack(int packId) {
        Log.v(TAG, "[MAP] sendUpgradeMapTilePack", packId);
        return getProcessor().sendUpgradeMapTilePack(packId);
    }

    public boolean sendDeleteMapTilePack(long packId) {
        Log.v(TAG, "[MAP] sendDeleteMapTilePack", packId);
        return getProcessor().sendDeleteMapTilePack(packId);
    }

    public boolean sendGetMapAvailableSpace() {
        return getProcessor().sendGetMapAvailableSpace();
    }

    // ===================================================================================
    // INTERNAL
    // ===================================================================================

    private CruxSensorProcessorBoltCfg getProcessor() {
        // Every call fetches the processor from the capability again instead of keeping it in a
        // field.
        return mCap.getProcessor();
    }

    /**
     * Entry point for everything the device reports: cfg snapshots and single values, firmware and
     * map pack changes, sync requests, and plan and route selection results.
     */
    private final BoltCfg.Listener mBoltCfgListener = new BoltCfg.Listener() {

        @Override
        public void onCruxBoltPrefs_V2(int boltId, CruxBoltPrefs cruxBoltPrefs) {
            Log.v(TAG, "<< BoltCfg onCruxBoltPrefs_V2", boltId, cruxBoltPrefs);

            // First pass: each user cfg key in the snapshot is mapped to a BCompCfg, decoded, and
            // reconciled with the local store through onCompCfg. Unknown codes and values that
            // fail to decode are logged and skipped, so one bad key does not stop the rest.
            final long userPrefs = cruxBoltPrefs.getUserPrefs();
            for (int compCfgCode : CruxPrefsUtils.getKeys(userPrefs)) {
                BoltCfg.BCompCfg compCfg = BoltCfg.BCompCfg.fromCode(compCfgCode);
                if (compCfg == null) {
                    Log.e(TAG, "onCruxBoltPrefs_V2 invalid compCfgCode", compCfgCode);
                    continue;
                }

                Object compCfgValue = BCompCfgPacket.decodeFromCruxPrefs(userPrefs, compCfg.getCode());
                if (compCfgValue == null) {
                    Log.e(TAG, "onCruxBoltPrefs_V2 no compCfg value", compCfg);
                    continue;
                }

                // A key without an update time is read as 0 seconds since the reference before
                // being converted to a TimeInstant.
                long updateTimeSec = CruxPrefs.get_update_time_def(userPrefs, compCfgCode, 0);
                TimeInstant timestamp = TimeInstant.fromSecondsSinceRef(updateTimeSec);
                onCompCfg(compCfg, compCfgValue, timestamp);
            }

            // Second pass: for each remote sensor id, every sensor cfg key is decoded and stored
            // locally through onSensorCfg. There is no timestamp comparison here, unlike the user
            // cfg pass.
            for (int remoteSensorId : CruxBoltPrefsUtils.getSensorIds(cruxBoltPrefs)) {
                long sensorPrefs = cruxBoltPrefs.getSensorPrefs(remoteSensorId);
                for (int sensorCfgCode : CruxPrefsUtils.getKeys(sensorPrefs)) {
                    BoltCfg.BSensorCfg sensorCfg = BoltCfg.BSensorCfg.fromCode(sensorCfgCode);
                    if (sensorCfg == null) {
                        Log.e(TAG, "onCruxSensorPrefs invalid sensorCfgCode", sensorCfgCode);
                        continue;
                    }

                    Object sensorCfgValue = BSensorCfgPacket.decodeFromCruxPrefs(sensorPrefs, sensorCfg.getCode());
                    if (sensorCfgValue == null) {
                        Log.e(TAG, "onCruxSensorPrefs no sensorCfg", sensorCfg);
                        continue;
                    }

                    onSensorCfg(sensorCfg, remoteSensorId, sensorCfgValue);
                }
            }
        }

        @Override
        public void onCruxBoltPrefs_V3(int boltId, CruxBoltPrefs cruxBoltPrefs) {
            // The V3 snapshot is only logged here; the single-value V3 callbacks below read their
            // values from mCap.getCruxBoltPrefs_V3() instead.
            Log.v(TAG, "<< BoltCfg onCruxBoltPrefs_V2", boltId, cruxBoltPrefs);
        }

        @Override
        public void onBoltCfg_V3(int sensorId, int boltCfgCode) {
            // Handles one app cfg value the device reports for sensorId, where 65535 stands for
            // the app itself, as the log tag shows. The value comes from the capability's V3 prefs
            // for that sensor. An unknown code, a prefs handle of 0 or a value that fails to
            // decode ends the call with no change.
            BoltCfg.BBoltCfg boltCfg = BoltCfg.BBoltCfg.fromCode(boltCfgCode);
            if (boltCfg == null) {
                Log.e(TAG, "<< BoltCfg onBoltCfg_V3 no boltCfg", sensorId, boltCfgCode);
                return;
            }

            String tag = "[" + (sensorId == 65535 ? "APP" : sensorId) + ":" + boltCfg + "]";
            long cruxPrefs = mCap.getCruxBoltPrefs_V3().getAppPrefs(sensorId);
            if (cruxPrefs == 0) {
                Log.e(TAG, "<< BoltCfg onBoltCfg_V3 no prefs", tag);
                return;
            }

            Object value = BBoltCfgPacket.decodeFromCruxPrefs(cruxPrefs, boltCfgCode);
            if (value == null) {
                Log.e(TAG, "<< BoltCfg onBoltCfg_V3 no value", tag);
                return;
            }

            Log.v(TAG, "<< BoltCfg onBoltCfg_V3", tag, value);

            StdCfgManager stdCfgManager = StdCfgManager.get();

            // Offline-modifiable values are never taken from the device. If the device's value
            // differs from the stored one, the stored value is sent back with a null origin, which
            // onCfgChanged_BBoltCfg does not filter. In both cases nothing is written locally.
            if (boltCfg.isOfflineModifiable()) {
                Object existingValue = stdCfgManager.getValue(getElemntAppToken(), sensorId, boltCfg);
                if (isCfgValueEquals(value, existingValue)) {
                    Log.v(TAG, "onBoltCfg_V3 offline modifiable cfg match", tag, existingValue);
                } else {
                    Log.v(TAG, "onBoltCfg_V3 pushing back offline modifiable", tag);
                    onCfgChanged_BBoltCfg(sensorId, boltCfg, null);
                }
                return;
            }

            // Every other value overwrites the local store, tagged with APP_CFG_FROM_ELEMNT_TAG so
            // that onCfgChanged_BBoltCfg does not send it back.
            stdCfgManager.setValue(getElemntAppToken(), sensorId, boltCfg, value, APP_CFG_FROM_ELEMNT_TAG);

            // 65535 is the app's own sensor id
            if (sensorId == 65535) {
                // Three app values also drive other parts of the app: the page definition goes to
                // the workout processor and the nearby rider registration, and the upgrade state
                // and app version go to the parent.
                switch (boltCfg) {
                    case PAGE_DEFN:
                        // PAGE_DEFN values arrive as raw bytes and are decoded here. If decoding
                        // returns null, the failure is only logged, although the bytes were
                        // already stored above.
                        StdElemntPageDefn pageDefn = StdElemntPageDefn.decode(new Decoder((byte[]) value));
                        if (pageDefn != null) {
                            StdBoltWorkoutProcessor boltWorkoutProcessor = getParent().getProcessor(StdBoltWorkoutProcessor.class);
                            if (boltWorkoutProcessor != null) {
                                boltWorkoutProcessor.setBPageDefn(pageDefn);
                            }
                            checkUpdateNearbyRiderRegistration(pageDefn);
                        } else {
                            Log.e(TAG, "onBoltCfg_V3 BPageDefn.decode FAILED");
                        }
                        break;
                    case UPGRADE_STATE:
                        Integer upgradeState = (Integer) value;
                        getParent().onUpgradeStateReceivedFromElemnt(upgradeState);
                        break;
                    case BOLTAPP_VERSION:
                        String androidAppVersion = (String) value;
                        getParent().onVersionReceivedFromElemnt(androidAppVersion);
                        break;
                    default:
                        break;
                }
            }
        }

        // Registers one fixed client name for page types 23 and 51 and deregisters it for every
        // other type, so the registration follows the most recent page definition. Without a
        // nearby rider manager, nothing happens.
        private void checkUpdateNearbyRiderRegistration(StdElemntPageDefn pageDefn) {
            StdLiveTrackNearbyRiderManager nearbyRiderManager = StdLiveTrackNearbyRiderManager.opt();
            if (nearbyRiderManager == null) {
                return;
            }

            String client = TAG + "-ON-MAP-PAGE";
            switch (pageDefn.getPageType()) {
                case 23:
                case 51:
                    nearbyRiderManager.registerNearbyRiderClient(client);
                    break;
                default:
                    nearbyRiderManager.deregisterNearbyRiderClient(client);
                    break;
            }
        }

        @Override
        public void onCompCfg_V3(int compCfgCode) {
            String tag = "[USER:" + CruxBoltCfgComp_.CruxBoltCfgComp.toString(compCfgCode) + "]";

            long cruxPrefs = mCap.getCruxBoltPrefs_V3().getUserPrefs();
            if (cruxPrefs == 0) {
                Log.e(TAG, "onCompCfg_V3 no userPrefs", tag);
                return;
            }

            Object value = BCompCfgPacket.decodeFromCruxPrefs(cruxPrefs, compCfgCode);
            long updateTimeSec = CruxPrefs.get_update_time_def(cruxPrefs, compCfgCode, 0);

            // TODO Do checking of comp cfg values

            Log.v(TAG, "<< BoltCfg onCompCfg_V3 (ignore for now)", tag, ToString.compCfg(compCfgCode, value), updateTimeSec);
        }

        @Override
        public void onSensorCfg_V3(int sensorId, int boltCfgCode) {
            String tag = "[" + sensorId + ":" + CruxBoltCfgSensor.toString(boltCfgCode) + "]";

            long cruxPrefs = mCap.getCruxBoltPrefs_V3().getSensorPrefs(sensorId);
            if (cruxPrefs == 0) {
                Log.e(TAG, "onSensorCfg_V3 no sensorPrefs", tag);
                return;
            }

            Object value = BSensorCfgPacket.decodeFromCruxPrefs(cruxPrefs, boltCfgCode);
            long updateTimeSec = CruxPrefs.get_update_time_def(cruxPrefs, boltCfgCode, 0);

            // TODO [CFG] WIP act on sensor cfg

            Log.v(TAG, "<< BoltCfg onSensorCfg_V3", tag, value, updateTimeSec);
        }

        // Reconciles one device user value with the local store. Equal values end here. For cfgs
        // the device may modify, the newer timestamp wins: a remote time of 5000 ms against a
        // local update at 4000 ms stores the remote value with 5000 ms, while equal times keep the
        // local value because the comparison is strict. Other cfgs are never stored; a mismatch is
        // only logged, and for time and location it is skipped silently.
        private void onCompCfg(BoltCfg.BCompCfg compCfg, Object remoteValue, TimeInstant remoteTimestamp) {
            StdCfgManager cfgManager = StdCfgManager.get();
            Object localValue = cfgManager.getValue(compCfg);

            String localValueStr = ToString.compCfg(compCfg, localValue);
            String remoteValueStr = ToString.compCfg(compCfg, remoteValue);

            if (isCfgValueEquals(remoteValue, localValue)) {
                Log.v(TAG, "<< BoltCfg onCompCfg_V1 cfg match", compCfg, remoteValueStr);
                return;
            }

            if (compCfg.isElemntModifiable()) {
                if (remoteTimestamp != null && remoteTimestamp.asMs() > cfgManager.getUpdateTimeMs(compCfg)) {
                    Log.v(TAG, "<< BoltCfg onCompCfg_V1 cfg mismatch remote wins", compCfg,
                            "local=" + localValueStr, "remote=" + remoteValueStr);
                    cfgManager.setValue(compCfg, remoteValue, remoteTimestamp.asMs(), TAG + "-onCompCfg_V1");
                } else {
                    Log.e(TAG, "<< BoltCfg onCompCfg_V1 cfg mismatch local wins", compCfg,
                            "local=" + localValueStr, "remote=" + remoteValueStr);
                }
            } else {
                switch (compCfg) {
                    case BOLT_TIME:
                    case BOLT_TIME_INFO:
                    case LOCATION_LAT:
                    case LOCATION_LON:
                    case LOCATION:
                        // Mismatches of time and location are not logged
                        break;
                    default:
                        Log.e(TAG, "<< BoltCfg onCompCfg_V1 cfg mismatch", compCfg,
                                "local=" + localValueStr, "remote=" + remoteValueStr);
                        break;
                }
            }
        }

        private void onSensorCfg(BoltCfg.BSensorCfg sensorCfg, int remoteSensorId, Object remoteValue) {
            // Unlike onCompCfg, the remote value is stored with no comparison or timestamp. The
            // SENSOR_CFG_FROM_ELEMNT_TAG origin keeps onCfgChanged_BSensorCfg from sending it
            // back.
            Log.v(TAG, "<< BoltCfg onSensorCfg", sensorCfg, remoteValue, "remoteSensorId=" + remoteSensorId);

            StdCfgManager stdCfgManager = StdCfgManager.get();
            stdCfgManager.setValue(getElemntAppToken(), remoteSensorId, sensorCfg, remoteValue, SENSOR_CFG_FROM_ELEMNT_TAG);
        }

        @Override
        public void onFetchVersions(final String versionApkUrl, final String versionRomUrl, final String versionRomContent) {
            // Fetches the APK and ROM version lists off the calling thread, then passes both JSON
            // strings to the processor in onComplete.
            new AsyncTaskV2<Void, Void, String[]>(TAG.tag, "onFetchVersions") {
                @Override
                public String[] onBackground(Void[] params) {
                    // Each slot starts as "{}", so a failed download, decode or request leaves an
                    // empty JSON object in that slot rather than null.
                    final String[] versionsPair = new String[] { "{}", "{}" };
                    {
                        Log.v(TAG, "[BCU] onFetchVersions APK apkUrl=" + versionApkUrl);
                        ByteArrayOutputStream versionApkContent = new ByteArrayOutputStream();
                        Downloader.DownloadResult downloadResultApk = Downloader.downloadSync(versionApkUrl, versionApkContent, null, null);
                        if (downloadResultApk.success()) {
                            try {
                                versionsPair[0] = versionApkContent.toString("UTF-8");
                            } catch (Exception e) {
                                Log.e(TAG, "[BCU] onFetchVersions APK Exception", e);
                            }
                        } else {
                            Log.e(TAG, "[BCU] onFetchVersions APK FAILED", downloadResultApk);
                        }
                    }

                    {
                        // An empty versionRomContent selects a plain download of versionRomUrl.
                        // Otherwise the content is parsed as a JSON object and sent as the body of
                        // a cloud request to that URL, using the current CloudId's access token;
                        // without a CloudId, the ROM slot stays "{}".
                        if (versionRomContent.isEmpty()) {
                            Log.v(TAG, "[BCU] onFetchVersions ROM Gen1 romUrl=" + versionRomUrl);
                            ByteArrayOutputStream versionRomBuffer = new ByteArrayOutputStream();
                            Downloader.DownloadResult downloadResultRom = Downloader.downloadSync(versionRomUrl, versionRomBuffer, null, null);
                            if (downloadResultRom.success()) {
                                try {
                                    versionsPair[1] = versionRomBuffer.toString("UTF-8");
                                } catch (Exception e) {
                                    Log.e(TAG, "[BCU] onFetchVersions ROM Exception", e);
                                }
                            } else {
                                Log.e(TAG, "[BCU] onFetchVersions ROM FAILED", downloadResultRom);
                            }
                        } else {
                            Log.v(TAG, "[BCU] onFetchVersions ROM Gen2+ romUrl=" + versionRomUrl);
                            Log.v(TAG, "[BCU] onFetchVersions ROM Gen2+ romContent=" + versionRomContent);

                            CloudId cloudId = CloudId.getCurrent();
                            if (cloudId != null) {
                                CloudUrl url = new CloudUrl(42, versionRomUrl);
                                CloudRequest request = new CloudRequest(url, 1, cloudId.getAccessToken(), TAG.tag);
                                try {
                                    JSONObject json = new JSONObject(versionRomContent);
                                    request.set(json);
                                } catch (JSONException e) {
                                    // On bad JSON the request still runs, only without a body.
                                    Log.e(TAG, "[BCU] onFetchVersions bad romContent=" + versionRomContent);
                                }
                                NetResult netResult = request.executeSync();
                                if (netResult.success()) {
                                    JSONArray jsonArray = netResult.getJSONArray();
                                    JSONObject jsonObject = netResult.getJSONObject();
                                    // An array response is preferred; the object form is used only
                                    // when no array is present.
                                    if (jsonArray != null) {
                                        versionsPair[1] = jsonArray.toString();
                                    } else if (jsonObject != null) {
                                        versionsPair[1] = jsonObject.toString();
                                    } else {
                                        Log.e(TAG, "[BCU] onFetchVersions no json");
                                    }
                                } else {
                                    Log.e(TAG, "[BCU] onFetchVersions fetch FAILED", netResult);
                                }
                            } else {
                                Log.e(TAG, "[BCU] onFetchVersions no cloudId");
                            }
                        }
                    }

                    return versionsPair;
                }

                @Override
                public void onComplete(String[] versionsPair, boolean success) {
                    // versionsPair is checked instead of the success flag. A two-element result is
                    // passed on even when one slot still holds "{}".
                    if ((versionsPair != null) && (versionsPair.length == 2)) {
                        String versionApkJson = versionsPair[0];
                        String versionRomJson = versionsPair[1];

                        CruxSensorProcessorBoltCfg boltCfg = getProcessor();

                        // Newlines are replaced only in the logged copy; the processor receives
                        // the strings unchanged.
                        Log.v(TAG, "[BCU] apkVersions=" + versionApkJson.replaceAll("\n", " "));
                        Log.v(TAG, "[BCU] romVersions=" + versionRomJson.replaceAll("\n", " "));
                        boltCfg.setVersionsJson(versionApkJson, versionRomJson);
                    } else {
                        Log.e(TAG, "[BCU] onFetchVersions no versionsPair");
                    }
                }
            }.start();
        }

        @Override
        public void onFwuStatusChanged() {
            Log.v(TAG, "[BCU] << BoltCfg onFwuStatusChanged");
            // Forwards to the parent with no arguments; the current status can then be read
            // through getFwuStatus.
            getParent().onFwuStatusChanged();
        }

        @Override
        public void onMapPackChanged() {
            Log.v(TAG, "<< BoltCfg onMapPackChanged");
            // Only broadcasts MAP_PACK_CHANGED with the device token; no map state is read here.
            Listener.notifyMapPackChanged(getContext(), getElemntAppToken());
        }

        @Override
        public void onPlanSyncRemoteRequest_V2() {
            Log.v(TAG, "<< BoltCfg onPlanSyncRemoteRequest_V2");
            // A sync request from the device starts a network sync of plan providers when a sync
            // manager exists. Without one, the request is dropped after a log line.
            StdPlanProviderSyncManager planProviderSyncManager = StdPlanProviderSyncManager.opt();
            if (planProviderSyncManager != null) {
                planProviderSyncManager.syncNetworkProviders("onPlanSyncRemoteRequest_V2");
            } else {
                Log.v(TAG, "onPlanSyncRemoteRequest_V2 no StdPlanProviderSyncManager");
            }
        }

        @Override
        public void onRouteSyncRemoteRequest_V2() {
            Log.v(TAG, "<< BoltCfg onRouteSyncRemoteRequest_V2");
            // Same handling for route providers: sync when the manager exists, otherwise log and
            // drop.
            StdRouteProviderSyncManager routeProviderSyncManager = StdRouteProviderSyncManager.opt();
            if (routeProviderSyncManager != null) {
                routeProviderSyncManager.syncNetworkProviders("onRouteSyncRemoteRequest_V2");
            } else {
                Log.v(TAG, "onRouteSyncRemoteRequest_V2 no StdRouteProviderSyncManager");
            }
        }

        @Override
        public void onSelectPlanComplete(int reqId, int result) {
            Log.v(TAG, "[PLANS] << BoltCfg onSelectPlanComplete", reqId, CruxBoltPlan.CruxBoltPlanSelectPlanResult.toString(result));
            // The request id and result code go to broadcast receivers unchanged.
            Listener.notifySelectPlanComplete(getContext(), getElemntAppToken(), reqId, result);
        }

        @Override
        public void onSelectedPlanChanged(int sensorId, CruxPlanId cruxPlanId) {
            Log.v(TAG, "[PLANS] << BoltCfg onSelectedPlanChanged", cruxPlanId);

            // Compares the new plan id with the stored one while holding the lock. Equal ids, or
            // no plan before and after, end with no broadcast. A select, change or deselect
            // replaces stdPlanInfo. For example, old null and new X counts as a select: the info
            // for X is loaded and the broadcast waits for load completion, while a deselect
            // broadcasts at once.
            synchronized (mustLock) {
                CruxPlanId oldCruxPlanId = (mustLock.stdPlanInfo != null) ? mustLock.stdPlanInfo.getCruxPlanId() : null;
                boolean newPlanSet = cruxPlanId != null;
                boolean oldPlanSet = oldCruxPlanId != null;

                if (newPlanSet && oldPlanSet) {
                    if (cruxPlanId.equals(oldCruxPlanId)) {
                        Log.v(TAG, "[PLANS] onSelectedPlanChanged plan same, nothing to do", cruxPlanId);
                        return;
                    }
                    Log.v(TAG, "[PLANS] onSelectedPlanChanged plan changed", oldCruxPlanId, cruxPlanId);
                } else if (newPlanSet) {
                    Log.v(TAG, "[PLANS] onSelectedPlanChanged plan selected", cruxPlanId);
                } else if (oldPlanSet) {
                    Log.v(TAG, "[PLANS] onSelectedPlanChanged plan deselected", oldCruxPlanId);
                } else {
                    Log.v(TAG, "[PLANS] onSelectedPlanChanged plan still unselected, nothing to do");
                    return;
                }
                Log.v(TAG, "[PLANS] onSelectedPlanChanged plan has changed");

                // On deselect cruxPlanId is null, so the stored info wraps a null id rather than
                // the field becoming null.
                StdElemntPlanInfo stdPlanInfo = new StdElemntPlanInfo(cruxPlanId);
                mustLock.stdPlanInfo = stdPlanInfo;

                if (newPlanSet) {
                    Log.v(TAG, "[PLANS] >> StdElemntPlanInfo load in onSelectedPlanChanged");
                    stdPlanInfo.load(new StdElemntPlanInfo.StdElemntPlanInfoLoadCallback() {
                        @Override
                        public void onComplete() {
                            Log.v(TAG, "[PLANS] << StdElemntPlanInfo load onComplete in onSelectedPlanChanged");
                            Listener.notifySelectedPlanChanged(getContext(), getElemntAppToken());
                        }
                    });
                } else {
                    Listener.notifySelectedPlanChanged(getContext(), getElemntAppToken());
                }
            }
        }

        @Override
        public void onSelectRouteComplete(int reqId, int result) {
            Log.v(TAG, "[ROUTES] << BoltCfg onSelectRouteComplete", reqId, CruxBoltRoute.CruxBoltRouteSelectRouteResult.toString(result));
            Listener.notifySelectRouteComplete(getContext(), getElemntAppToken(), reqId, result);
        }

        @Override
        public void onSelectedRouteChanged(int sensorId, BRouteInfo bRouteInfo) {
            Log.v(TAG, "[ROUTES] << BoltCfg onSelectedRouteChanged", bRouteInfo);

            // Same scheme as onSelectedPlanChanged, but selection is judged by isSelected() rather
            // than by null, so a stored info whose route is not selected counts as no route. A new
            // StdElemntRouteInfo is stored even on deselect. The outer private
            // onSelectedRouteChanged runs after loading for a new route, or at once otherwise.
            synchronized (mustLock) {
                BRouteInfo oldRouteInfo = (mustLock.stdRouteInfo != null) ? mustLock.stdRouteInfo.getBRouteInfo() : null;
                boolean newRouteSet = bRouteInfo.isSelected();
                boolean oldRouteSet = (oldRouteInfo != null) && oldRouteInfo.isSelected();

                if (newRouteSet && oldRouteSet) {
                    if (bRouteInfo.equals(oldRouteInfo)) {
                        Log.v(TAG, "[ROUTES] onSelectedRouteChanged route same, nothing to do", bRouteInfo);
                        return;
                    }
                    Log.v(TAG, "[ROUTES] onSelectedRouteChanged route changed", oldRouteInfo, bRouteInfo);
                } else if (newRouteSet) {
                    Log.v(TAG, "[ROUTES] onSelectedRouteChanged route selected", bRouteInfo);
                } else if (oldRouteSet) {
                    Log.v(TAG, "[ROUTES] onSelectedRouteChanged route deselected", oldRouteInfo);
                } else {
                    Log.v(TAG, "[ROUTES] onSelectedRouteChanged route still unselected, nothing to do");
                    return;
                }
                Log.d(TAG, "[ROUTES] onSelectedRouteChanged route has changed");

                StdElemntRouteInfo stdRouteInfo = new StdElemntRouteInfo(bRouteInfo);
                mustLock.stdRouteInfo = stdRouteInfo;

                if (newRouteSet) {
                    Log.v(TAG, "[ROUTES] >> StdElemntRouteInfo load in onSelectedRouteChanged");
                    stdRouteInfo.load(new StdElemntRouteInfo.StdElemntRouteInfoLoadCallback() {
                        @Override
                        public void onComplete() {
                            Log.v(TAG, "[ROUTES] << StdElemntRouteInfo load onComplete in onSelectedRouteChanged");
                            // The qualified call reaches the outer class's private method, not
                            // this listener's method of the same name.
                            StdBoltCfgProcessor.this.onSelectedRouteChanged();
                        }
                    });
                } else {
                    StdBoltCfgProcessor.this.onSelectedRouteChanged();
                }
            }
        }
    };

    /**
     * Sends the current local value of one user cfg to the device. The stored update time goes
     * along only for cfgs marked as needing a timestamp; others are sent with null. Unlike the
     * bolt and sensor variants, no origin is filtered here.
     */
    public void onCfgChanged_BCompCfg(BoltCfg.BCompCfg compCfg, String origin) {
        String tag = StdCfgUtils.getStr(compCfg, origin);

        StdCfgManager cfgManager = StdCfgManager.get();
        Object value = cfgManager.getValue(compCfg);
        TimeInstant timestamp = compCfg.isElemntRequiresTimestamp() ? cfgManager.getUpdateTime(compCfg) : null;
        Log.v(TAG, ">> onCfgChanged_BCompCfg send", tag, value);
        mCap.sendSetCompCfg_V3(compCfg.getCode(), value, timestamp);
    }

    public void onCfgChanged_BBoltCfg(int sensorId, BoltCfg.BBoltCfg boltCfg, String origin) {
        // Sends one app cfg value from the local store to the device for the given sensor. Changes
        // with origin APP_CFG_FROM_ELEMNT_TAG are dropped because onBoltCfg_V3 stored them from
        // the device. A null origin, as used by onBoltCfg_V3's push-back, is sent.
        String tag = StdCfgUtils.getStr(getElemntAppToken(), sensorId, boltCfg, origin);

        if (APP_CFG_FROM_ELEMNT_TAG.equals(origin)) {
            // Ignore cfg changes that originated from an elemnt change
            Log.v(TAG, "onCfgChanged_BBoltCfg ignoring (mine)", tag);
            return;
        }

        StdCfgManager cfgManager = StdCfgManager.get();
        String elemntAppToken = getElemntAppToken();

        Object value = cfgManager.getValue(elemntAppToken, sensorId, boltCfg);
        Log.v(TAG, "onCfgChanged_BBoltCfg send", tag, value);
        mCap.sendSetBoltCfg_V3(sensorId, boltCfg.getCode(), value);
    }

    public void onCfgChanged_BSensorCfg(int sensorId, BoltCfg.BSensorCfg stdCfg, String origin) {
        // Sends one sensor cfg value from the local store to the device. Changes that onSensorCfg
        // stored with SENSOR_CFG_FROM_ELEMNT_TAG are dropped, so values that came from the device
        // are not returned to it.
        String tag = StdCfgUtils.getStr(getElemntAppToken(), sensorId, stdCfg, origin);

        if (SENSOR_CFG_FROM_ELEMNT_TAG.equals(origin)) {
            // Ignore cfg changes that originated from an elemnt change
            Log.v(TAG, "<< onCfgChanged_BSensorCfg ignoring (mine)", tag);
            return;
        }

        StdCfgManager cfgManager = StdCfgManager.get();
        String elemntAppToken = getElemntAppToken();

        Object value = cfgManager.getValue(elemntAppToken, sensorId, stdCfg);
        Log.v(TAG, "onCfgChanged_BSensorCfg send", tag, value);
        mCap.sendSetSensorCfg_V3(sensorId, stdCfg.getCode(), value);
    }

    // ===================================================================================
    // INTERNAL INTERNAL
    // ===================================================================================

    private void sendSetAllCompCfg_V3(String reason) {
        Log.v(TAG, "sendSetAllCompCfg_V3 [" + reason + "]");

        // Writes every BCompCfg value into the capability's pending V3 prefs rather than sending
        // them one by one. A handle of 0 for the pending prefs, or for the user prefs registered
        // in them, stops the call before anything is written.
        final long cruxBoltPrefs = mCap.getPendingCruxBoltPrefs_V3();
        if (cruxBoltPrefs == 0) {
            Log.e(TAG, "sendSetAllCompCfg_V3 no cruxBoltPrefs");
            return;
        }

        long userPrefs = CruxBoltPrefs.register_user_prefs(cruxBoltPrefs);
        if (userPrefs == 0) {
            Log.e(TAG, "sendSetAllCompCfg_V3 no userPrefs");
            return;
        }

        StdCfgManager manager = StdCfgManager.get();

        for (BoltCfg.BCompCfg stdCfg : BoltCfg.BCompCfg.VALUES) {
            Object value = manager.getValue(stdCfg);
            BCompCfgPacket.encodeToCruxPrefs(userPrefs, stdCfg.getCode(), value);
            // Only cfgs needing a timestamp get one, and only when a local update time exists. The
            // time is stored as seconds cast to int.
            if (stdCfg.isElemntRequiresTimestamp()) {
                TimeInstant updateTime = manager.getUpdateTime(stdCfg);
                if (updateTime != null) {
                    CruxPrefs.put_update_time(userPrefs, stdCfg.getCode(), (int)updateTime.asSec());
                }
            }
        }
    }

    // ===================================================================================
    // INTERNAL
    // ===================================================================================

    private void onSelectedRouteChanged() {
        // Broadcasts the route change, then tells the live track manager, if present, the cloud id
        // of the selected route. Each missing step (info, route or cloud route) yields 0, so a
        // deselect or a route without a cloud copy sets 0.
        String elemntAppToken = getElemntAppToken();

        Listener.notifySelectedRouteChanged(getContext(), elemntAppToken);

        KCloudLiveTrackManager kManager = KCloudLiveTrackManager.opt();
        if (kManager != null) {
            StdElemntRouteInfo selectedRouteInfo = getSelectedRouteInfo();
            StdRoute stdRoute = selectedRouteInfo != null ? selectedRouteInfo.getStdRoute() : null;
            KCloudRoute kRoute = stdRoute != null ? stdRoute.getKRoute() : null;
            long clId = (kRoute != null) ? kRoute.getClId() : 0;
            kManager.setSelectedRouteClId(elemntAppToken, clId);
        }
    }

    /**
     * Byte arrays are compared by content because equals() on arrays compares identity; two
     * separately decoded copies of the same page definition bytes therefore count as equal. All
     * other types use value2's equals.
     */
    private static boolean isCfgValueEquals(Object value1, Object value2) {
        if (value2 instanceof byte[] && value1 instanceof byte[]) {
            return Arrays.equals((byte[])value2, (byte[])value1);
        } else {
            return value2.equals(value1);
        }
    }

    /**
     * Holds the pending restore, the selected plan info and the selected route info. The object is
     * also the monitor, and every access to these fields in this class happens inside synchronized
     * (mustLock).
     */
    private static class MustLock {
        RestoreFromCloudHelper restoreFromCloudHelper;

        StdElemntPlanInfo stdPlanInfo;

        StdElemntRouteInfo stdRouteInfo;
    }

    // ===================================================================================
    // INNER CLASSES
    // ===================================================================================

    public static class Listener extends LocalIntentListener {

        /**
         * Receiver side of the local broadcasts sent by the notify methods below; a subclass
         * overrides the empty hooks it needs and gets the device token with each call. Action
         * names share this prefix. SELECTED_PLAN_CHANGED's string is PREFIX + "PLAN_CHANGED", not
         * the constant's name.
         */
        private static final String PREFIX = "StdBoltCfgProcessor.";

        private static final String SELECTED_ROUTE_CHANGED = PREFIX + "SELECTED_ROUTE_CHANGED";
        private static final String SELECT_ROUTE_COMPLETE = PREFIX + "SELECT_ROUTE_COMPLETE";
        private static final String SET_ROUTE_TRANSFER_PROGRESS = PREFIX + "SET_ROUTE_TRANSFER_PROGRESS";

        private static final String SELECTED_PLAN_CHANGED = PREFIX + "PLAN_CHANGED";
        private static final String SELECT_PLAN_COMPLETE = PREFIX + "SELECT_PLAN_COMPLETE";
        private static final String SET_PLAN_TRANSFER_PROGRESS = PREFIX + "SET_PLAN_TRANSFER_PROGRESS";

        private static final String RESTORE_FROM_CLOUD_COMPLETE = PREFIX + "RESTORE_FROM_CLOUD_COMPLETE";
        private static final String MAP_PACK_CHANGED = PREFIX + "MAP_PACK_CHANGED";

        @Override
        protected final void populateFilter(IntentFilter filter) {
            // Subscribes to all eight actions defined above, so each notify method has a matching
            // case in onReceive.
            filter.addAction(SELECTED_ROUTE_CHANGED);
            filter.addAction(SELECTED_PLAN_CHANGED);
            filter.addAction(SELECT_ROUTE_COMPLETE);
            filter.addAction(SELECT_PLAN_COMPLETE);
            filter.addAction(SET_ROUTE_TRANSFER_PROGRESS);
            filter.addAction(SET_PLAN_TRANSFER_PROGRESS);
            filter.addAction(RESTORE_FROM_CLOUD_COMPLETE);
            filter.addAction(MAP_PACK_CHANGED);
        }

        @Override
        protected final void onReceive(String action, Intent intent) {
            String elemntAppToken = intent.getStringExtra("elemntAppToken");
            // An intent without the token is dropped before any hook runs.
            if (elemntAppToken == null) {
                Log.e(PREFIX, "onReceive no boltId");
                return;
            }

            // Each case that reaches a hook returns; a case whose required extras are missing
            // breaks out and ends at the error log. For example, SELECT_ROUTE_COMPLETE without
            // reqId reads -1 and is logged as failed, while a missing result only falls back to 7
            // (1 for plans).
            switch (action) {
                case SET_ROUTE_TRANSFER_PROGRESS: {
                    int requestId = intent.getIntExtra("requestId", -1);
                    int progressPercent = intent.getIntExtra("progressPercent", -1);
                    // Both extras must be present; -1 marks a missing one, and either missing
                    // sends the intent to the error log.
                    if (requestId != -1 && progressPercent != -1) {
                        onSetRouteTransferProgress(elemntAppToken, requestId, progressPercent);
                        return;
                    }
                    break;
                }
                case SELECTED_ROUTE_CHANGED: {
                    onSelectedRouteChanged(elemntAppToken);
                    return;
                }
                case SELECT_ROUTE_COMPLETE: {
                    int reqId = intent.getIntExtra("reqId", -1);
                    int result = intent.getIntExtra("result", 7);
                    if (reqId != -1) {
                        onSelectRouteComplete(elemntAppToken, reqId, result);
                        return;
                    }
                    break;
                }
                case SET_PLAN_TRANSFER_PROGRESS: {
                    int requestId = intent.getIntExtra("requestId", -1);
                    int progressPercent = intent.getIntExtra("progressPercent", -1);
                    if (requestId != -1 && progressPercent != -1) {
                        onSetPlanTransferProgress(elemntAppToken, requestId, progressPercent);
                        return;
                    }
                    break;
                }
                case SELECTED_PLAN_CHANGED: {
                    onSelectedPlanChanged(elemntAppToken);
                    return;
                }
                case SELECT_PLAN_COMPLETE: {
                    int reqId = intent.getIntExtra("reqId", -1);
                    int result = intent.getIntExtra("result", 1);
                    if (reqId != -1) {
                        onSelectPlanComplete(elemntAppToken, reqId, result);
                        return;
                    }
                    break;
                }
                case RESTORE_FROM_CLOUD_COMPLETE: {
                    // A missing restoreResult arrives as 255 and is still passed to the hook.
                    int restoreResult = intent.getIntExtra("restoreResult", 255);
                    onRestoreFromCloudComplete(elemntAppToken, restoreResult);
                    return;
                }
                case MAP_PACK_CHANGED: {
                    onMapPackChanged(elemntAppToken);
                    return;
                }
            }

            Log.e(PREFIX, "onReceive", action, "FAILED");
        }

        /**
         * Called when the selected route changes.
         */
        protected void onSelectedRouteChanged(String elemntAppToken) {}

        /**
         * Hooks default to doing nothing, so a subclass overrides only those it needs; each runs
         * from onReceive after the token and required extras have been read.
         */
        protected void onSelectRouteComplete(String elemntAppToken, int reqId,
                                             int result) {}

        protected void onSetRouteTransferProgress(String elemntAppToken, int requestId,
                                                  int progressPercent) {}

        protected void onSelectedPlanChanged(String elemntAppToken) {}

        protected void onSelectPlanComplete(String elemntAppToken, int reqId,
                                            int result) {}

        protected void onSetPlanTransferProgress(String elemntAppToken, int requestId,
                                                 int progressPercent) {}

        protected void onRestoreFromCloudComplete(String elemntAppToken,
                                                  int restoreResult) {}

        protected void onMapPackChanged(String elemntAppToken) {}

        private static Intent createIntent(String action, String elemntAppToken) {
            // Every broadcast carries the device token under "elemntAppToken", the one extra that
            // onReceive requires before dispatching.
            Intent intent = new Intent(action);
            intent.putExtra("elemntAppToken", elemntAppToken);
            return intent;
        }

        private static void notifySelectedRouteChanged(Context context, String elemntAppToken) {
            sendLocalBroadcast(context, createIntent(SELECTED_ROUTE_CHANGED, elemntAppToken));
        }

        private static void notifySelectRouteComplete(Context context, String elemntAppToken,
                                                      int reqId, int result) {
            // reqId and result are stored under the keys that onReceive reads back, with defaults
            // of -1 and 7 there.
            Intent intent = createIntent(SELECT_ROUTE_COMPLETE, elemntAppToken);
            intent.putExtra("reqId", reqId);
            intent.putExtra("result", result);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySetRouteTransferProgress(Context context, String elemntAppToken,
                                                           int requestId, int progressPercent) {
            Intent intent = createIntent(SET_ROUTE_TRANSFER_PROGRESS, elemntAppToken);
            // The extras use the keys "requestId" and "progressPercent", which the route and plan
            // progress cases read back.
            intent.putExtra("requestId", requestId);
            intent.putExtra("progressPercent", progressPercent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySelectedPlanChanged(Context context, String elemntAppToken) {
            sendLocalBroadcast(context, createIntent(SELECTED_PLAN_CHANGED, elemntAppToken));
        }

        private static void notifySelectPlanComplete(Context context, String elemntAppToken,
                                                     int reqId, int result) {
            Intent intent = createIntent(SELECT_PLAN_COMPLETE, elemntAppToken);
            intent.putExtra("reqId", reqId);
            intent.putExtra("result", result);
            sendLocalBroadcast(context, intent);
        }

        private static void notifySetPlanTransferProgress(Context context, String elemntAppToken,
                                                          int requestId, int progressPercent) {
            Intent intent = createIntent(SET_PLAN_TRANSFER_PROGRESS, elemntAppToken);
            intent.putExtra("requestId", requestId);
            intent.putExtra("progressPercent", progressPercent);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyRestoreFromCloudComplete(Context context, String elemntAppToken,
                                                           int restoreResult) {
            Intent intent = createIntent(RESTORE_FROM_CLOUD_COMPLETE, elemntAppToken);
            // The result code goes out unchanged; receivers get 255 only when the extra is
            // missing.
            intent.putExtra("restoreResult", restoreResult);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyMapPackChanged(Context context, String elemntAppToken) {
            sendLocalBroadcast(context, createIntent(MAP_PACK_CHANGED, elemntAppToken));
        }
    }
}
