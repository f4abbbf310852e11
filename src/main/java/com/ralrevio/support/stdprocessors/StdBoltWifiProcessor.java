/*
 * Exposes a device's Wi-Fi capability to the app. Request methods forward to the capability, and
 * the capability's callbacks are re-sent as local broadcasts. The nested Listener receives those
 * broadcasts and dispatches them to overridable hooks keyed by sensor id. Status and scan
 * broadcasts carry only the sensor id, so a receiver fetches details through getWifiStatus and
 * getWifiNetworks. The capability listener is attached in onStart and removed in onStop, so
 * broadcasts flow only between those calls. onStart may also send the phone's network country as a
 * region code.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.RequestIdUint8;
import com.ralrevio.connector.capabilities.bolt.BoltWifi;
import com.ralrevio.connector.capabilities.bolt.BoltWifi.BWifiNetwork;
import com.ralrevio.connector.capabilities.bolt.BoltWifi.BWifiStatus;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdDeviceIdManager;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

import java.util.Locale;
import java.util.Map;

public class StdBoltWifiProcessor extends StdProcessor {

    /**
     * Subclass and override the hooks; populateFilter registers all five actions, and onReceive
     * drops any intent without a sensor id before dispatching.
     */
    public static class Listener extends LocalIntentListener {

        /**
         * Actions are prefixed with the fully qualified class name so they stay distinct from
         * other local broadcasts.
         */
        private static final String PREFIX = "com.ralrevio.support.stdprocessors.StdBoltWifiProcessor.";

        private static final String WIFI_STATUS = PREFIX + "WIFI_STATUS";
        private static final String WIFI_SCAN_RESULT = PREFIX + "WIFI_SCAN_RESULT";

        private static final String ALLOWED_RSP = PREFIX + "ALLOWED_RSP";
        private static final String CONNECT_RSP = PREFIX + "CONNECT_RSP";
        private static final String FORGET_RSP = PREFIX + "FORGET_RSP";

        /**
         * Hooks are empty by default so a subclass overrides only the responses it needs.
         */
        protected void onWifiStatus(int sensorId) {

        }

        protected void onWifiScanResult(int sensorId) {

        }

        protected void onAllowRsp(int sensorId, boolean allowed) {

        }

        protected void onConnectRsp(int sensorId, String ssid, int result) {

        }

        protected void onForgetRsp(int sensorId, String ssid, int result) {

        }

        @Override
        protected void populateFilter(IntentFilter intentFilter) {
            intentFilter.addAction(WIFI_STATUS);
            intentFilter.addAction(WIFI_SCAN_RESULT);

            intentFilter.addAction(ALLOWED_RSP);
            intentFilter.addAction(CONNECT_RSP);
            intentFilter.addAction(FORGET_RSP);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            // -1 marks a missing extra, so intents without sensorId are ignored; a real sensor id
            // of -1 would be ignored too.
            final int sensorId = intent.getIntExtra("sensorId", -1);
            if (sensorId == -1) {
                return;
            }

            switch (action) {
                case WIFI_STATUS: {
                    onWifiStatus(sensorId);
                    break;
                }

                case WIFI_SCAN_RESULT: {
                    onWifiScanResult(sensorId);
                    break;
                }

                case ALLOWED_RSP: {
                    // A missing allowed extra reads as false.
                    final boolean allowed = intent.getBooleanExtra("allowed", false);
                    onAllowRsp(sensorId, allowed);
                    break;
                }

                case CONNECT_RSP: {
                    final String ssid = intent.getStringExtra("ssid");
                    final int result = intent.getIntExtra("result", -1);
                    // Connect and forget responses reach the hooks only with an ssid and a result;
                    // -1 also marks a missing result, so a reported result of -1 is not
                    // dispatched.
                    if (ssid != null && result != -1) {
                        onConnectRsp(sensorId, ssid, result);
                    }
                    break;
                }

                case FORGET_RSP: {
                    final String ssid = intent.getStringExtra("ssid");
                    final int result = intent.getIntExtra("result", -1);
                    if (ssid != null && result != -1) {
                        onForgetRsp(sensorId, ssid, result);
                    }
                    break;
                }
            }
        }

        /**
         * Every notify helper builds its intent here, which guarantees the sensorId extra that
         * onReceive requires.
         */
        private static Intent createIntent(String action, int sensorId) {
            final Intent intent = new Intent(action);
            intent.putExtra("sensorId", sensorId);
            return intent;
        }

        /**
         * Private but reachable from the outer class, whose capability listener is the only sender
         * of these broadcasts.
         */
        private static void notifyAllowWifiRsp(Context context, int sensorId, boolean allowed) {
            final Intent intent = createIntent(ALLOWED_RSP, sensorId);
            intent.putExtra("allowed", allowed);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyConnectWifiRsp(Context context, int sensorId, String ssid, int result) {
            final Intent intent = createIntent(CONNECT_RSP, sensorId);
            intent.putExtra("ssid", ssid);
            intent.putExtra("result", result);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyForgetWifiRsp(Context context, int sensorId, String ssid, int result) {
            final Intent intent = createIntent(FORGET_RSP, sensorId);
            intent.putExtra("ssid", ssid);
            intent.putExtra("result", result);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyWifiScanResult(Context context, int sensorId) {
            final Intent intent = createIntent(WIFI_SCAN_RESULT, sensorId);
            sendLocalBroadcast(context, intent);
        }

        private static void notifyWifiStatus(Context context, int sensorId) {
            final Intent intent = createIntent(WIFI_STATUS, sensorId);
            sendLocalBroadcast(context, intent);
        }
    }

    private final BoltWifi mCap;

    /**
     * Supplies the request id sent with each hidden-network connect; visible-network connects pass
     * the network object instead.
     */
    private final RequestIdUint8 mRequestId = new RequestIdUint8();

    public StdBoltWifiProcessor(StdProcessor.Parent parent, BoltWifi cap) {
        super(parent, "StdBoltWifiProcessor");
        mCap = cap;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attached here and removed in onStop, so each start and stop pair adds and removes the
        // listener once.
        mCap.addListener(mBoltWifiListener);
        checkSendRegionCode();
    }

    /**
     * Sends the network country as region code.
     * <p>
     * a) Not sent for ELEMNT devices, only from UBERDROID or WSM Android
     * b) Only sent if the network country is known
     */
    private void checkSendRegionCode() {

        // Checks run from cheapest to most costly, and each early return logs why no region code
        // was sent.
        if (getProductType().isElemnt()) {
            Log.v(TAG, "checkSendRegionCode not needed for ELEMNT devices");
            return;
        }

        final int wahooAppType = StdDeviceIdManager.get().getWahooAppType();

        // 7 = UBERDROID, 18 = WSM Android
        if (wahooAppType != 7
        && wahooAppType != 18) {
            Log.v(TAG, "checkSendRegionCode not needed outside of UBERDROID or WSM Android");
            return;
        }

        final PackageManager packageManager = getContext().getPackageManager();
        // The telephony feature is checked before asking for the service, so devices without a
        // radio stop with a logged reason.
        if (packageManager == null) {
            Log.e(TAG, "checkSendRegionCode no PackageManager");
            return;
        }

        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            Log.e(TAG, "checkSendRegionCode no FEATURE_TELEPHONY");
            return;
        }

        final TelephonyManager telephonyManager
                = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            Log.e(TAG, "checkSendRegionCode no TelephonyManager");
            return;
        }

        // The value may be null or empty when the network country is unknown, in which case
        // nothing is sent.
        String networkCountryIso = telephonyManager.getNetworkCountryIso();

        if (networkCountryIso == null || networkCountryIso.isEmpty()) {
            Log.e(TAG, "checkSendRegionCode no NetworkCountryIso");
            return;
        }

        // The ISO code is usually lower case; Locale.ROOT avoids locale-specific case rules.
        // Example: "us" becomes "US".
        networkCountryIso = networkCountryIso.toUpperCase(Locale.ROOT);
        final boolean sendSetRegionCode = mCap.sendSetRegionCode(0, networkCountryIso);

        Log.de(TAG, sendSetRegionCode, "checkSendRegionCode sendSetRegionCode",
                ToString.obj(sendSetRegionCode));
    }

    @Override
    protected void onStop() {
        super.onStop();
        mCap.removeListener(mBoltWifiListener);
    }

    public Map<Integer, BWifiNetwork> getWifiNetworks() {
        return mCap.getWifiNetworks();
    }

    public BWifiStatus getWifiStatus() {
        return mCap.getWifiStatus();
    }

    /**
     * Returns null, not false, until the device has reported a status, so callers can tell
     * "unknown" from "not allowed".
     */
    public Boolean isAllowed() {
        final BWifiStatus bWifiStatus = mCap.getWifiStatus();
        return bWifiStatus != null ? bWifiStatus.isAllowed() : null;
    }

    /**
     * Should broadcast {@link Listener#ALLOWED_RSP}.
     *
     * @return true if the request was sent.<br>
     */
    public boolean sendAllowWifi(boolean enable) {
        Log.d(TAG, "sendAllowWifi", enable);
        return mCap.sendAllowWifi(enable);
    }

    /**
     * Should broadcast {@link Listener#CONNECT_RSP}.
     *
     * @return true if the request was sent.<br>
     */
    public boolean sendConnectHiddenWifi(String ssid, String password) {
        Log.d(TAG, "sendConnectHiddenWifi", ssid);
        return mCap.sendConnectHiddenWifi(mRequestId.next(), ssid, password);
    }

    /**
     * Should broadcast {@link Listener#CONNECT_RSP}.
     *
     * @return true if the request was sent.
     */
    public boolean sendConnectWifi(BWifiNetwork network, String password) {
        Log.d(TAG, "sendConnectWifi", network);
        return mCap.sendConnectWifi(network, password);
    }

    /**
     * Should broadcast {@link Listener#FORGET_RSP}.
     *
     * @return true if the request was sent.<br>
     */
    public boolean sendForgetWifi(BWifiNetwork network) {
        Log.d(TAG, "sendForgetWifi", network);
        return mCap.sendForgetWifi(network);
    }

    /**
     * Should broadcast {@link Listener#WIFI_STATUS}.
     *
     * @return true if the request was sent.
     */
    public boolean sendGetWifiStatus() {
        Log.d(TAG, "sendGetWifiStatus");
        return mCap.sendGetWifiStatus();
    }

    /**
     * Should broadcast {@link Listener#WIFI_SCAN_RESULT} with results.
     *
     * @return true if the request was sent.
     */
    public boolean sendStartWifiScan() {
        Log.d(TAG, "sendStartWifiScan");
        return mCap.sendStartWifiScan();
    }

    /**
     * @return true if the request was sent.
     */
    public boolean sendStopWifiScan() {
        Log.d(TAG, "sendStopWifiScan");
        return mCap.sendStopWifiScan();
    }

    /**
     * This processor supplies no workout values, so every definition yields null.
     */
    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        return null;
    }

    private final BoltWifi.Listener mBoltWifiListener = new BoltWifi.Listener() {

        @Override
        public void onWifiStatus(BWifiStatus wifiStatus) {
            Log.d(TAG, "<< BoltWifi onWifiStatus", wifiStatus);
            // The status object is only logged; receivers read it back through getWifiStatus.
            Listener.notifyWifiStatus(getContext(), getSensorId());
        }

        @Override
        public void onWifiScanResult(BWifiNetwork bWifiNetwork) {
            Log.d(TAG, "<< BoltWifi onWifiScanResult", bWifiNetwork);
            // Each reported network triggers its own broadcast; the network itself is read back
            // through getWifiNetworks.
            Listener.notifyWifiScanResult(getContext(), getSensorId());
        }

        @Override
        public void onStartWifiScanRsp(int result) {
            // Scan start and stop responses are only logged, with result 0 picking the success
            // branch of the log call.
            Log.de(TAG, result == 0, "<< BoltWifi onStartWifiScanRsp", result);
        }

        @Override
        public void onStopWifiScanRsp(int result) {
            Log.de(TAG, result == 0, "<< BoltWifi onStopWifiScanRsp", result);
        }

        @Override
        public void onAllowWifiRsp(boolean allowed) {
            Log.d(TAG, "<< BoltWifi onAllowWifiRsp", allowed);
            Listener.notifyAllowWifiRsp(getContext(), getSensorId(), allowed);
        }

        @Override
        public void onConnectWifiRsp(BWifiNetwork bWifiNetwork, int result) {
            Log.d(TAG, "<< BoltWifi onConnectWifiRsp", bWifiNetwork, result);
            // Visible-network responses send the network's ssid, so they look the same to
            // receivers as hidden-network ones.
            Listener.notifyConnectWifiRsp(getContext(), getSensorId(), bWifiNetwork.getSsid(), result);
        }

        @Override
        public void onConnectHiddenWifiRsp(int requestId, String ssid, int result) {
            Log.d(TAG, "<< BoltWifi onConnectHiddenWifiRsp", ssid, result);
            // Reuses CONNECT_RSP without the request id, so receivers cannot tell a hidden connect
            // from a visible one.
            Listener.notifyConnectWifiRsp(getContext(), getSensorId(), ssid, result);
        }

        @Override
        public void onForgetWifiRsp(BWifiNetwork bWifiNetwork, int result) {
            Log.d(TAG, "<< BoltWifi onForgetWifiRsp", bWifiNetwork, result);
            Listener.notifyForgetWifiRsp(getContext(), getSensorId(), bWifiNetwork.getSsid(), result);
        }

        @Override
        public void onSetRegionCodeRsp(int errCode) {
            // The region code response is only logged; errCode 0 picks the success branch.
            Log.de(TAG, errCode == 0, "<< BoltWifi onSetRegionCodeRsp", errCode);
        }
    };
}
