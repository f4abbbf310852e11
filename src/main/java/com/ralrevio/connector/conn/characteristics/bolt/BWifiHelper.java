/*
 * Keeps a local model of a device's Wi-Fi state and sends Wi-Fi requests to the device through the
 * native codec. onCruxEvent takes a native event pointer, reads its packet type and packet, and
 * updates the network map and status under a shared lock. It then posts listener callbacks to
 * mCallbackHandler. The send methods each build a native packet, send it, then free it. A scanned
 * network becomes visible to getWifiNetworks and listeners only once both its name and its data
 * have arrived. onDeviceConnected asks for the status, which makes the status readable, and
 * onDeviceNotConnected makes it unreadable again.
 */
package com.ralrevio.connector.conn.characteristics.bolt;

import android.util.SparseArray;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.bolt.BoltWifi;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.characteristics.crux.CruxHelper;
import com.ralrevio.connector.util.Features;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifi.CruxCodecBtleBoltWifiConnectionState;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifi.CruxCodecBtleBoltWifiPacketType;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketAllowWifiReq;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketAllowWifiRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketConnectHiddenWifiReq;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketConnectHiddenWifiRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketConnectWifiReq;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketConnectWifiRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketForgetWifiReq;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketForgetWifiRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketSetRegionCodeReq;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketSetRegionCodeRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketStartWifiScanRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketStopWifiScanRsp;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketWifiNetworkDataEvent;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketWifiNetworkNameEvent;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketWifiNetworkStatusEvent;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxCodecBtleBoltWifiPacketWifiStatusRsp;
import com.ralrevio.cruxjni.crux.sensor.processors.bolt.CruxSensorBoltWifiEventRspEventReceived;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Implements BoltWifi on top of CruxHelper: incoming device packets reach onCruxEvent, and
 * outgoing requests go through getCruxSensor().boltWifi_sendReq.
 */
public class BWifiHelper extends CruxHelper implements BoltWifi {
    private static final String TAG = "BWifiHelper";

    /**
     * Groups the state shared between the event thread and public getters; this class reads and
     * writes these fields only inside synchronized (lock).
     */
    private static class MustLock {
        /**
         * Device network id to entry. Entries are created on demand by name, data or status
         * events. Id 255 stands for the current connection and survives the clearing done when a
         * scan ends.
         */
        final Map<Integer, WifiNetworkImplem> wifiNetworks = new HashMap<>();
        /**
         * A single status instance, changed in place and handed to listeners as the same object
         * every time.
         */
        final WifiStatusImplem wifiStatus = new WifiStatusImplem();
        /**
         * Hidden-network request id to the ssid sent with it. It is filled only after a successful
         * send, and the CONNECT_HIDDEN_WIFI_RSP handler reads it so listeners get the ssid back
         * with the result.
         */
        final SparseArray<String> connectHiddenWifiReqs = new SparseArray<>();
    }

    private final MustLock lock = new MustLock();

    /**
     * Passes TAG so the base helper logs under the same tag as this class.
     */
    public BWifiHelper(CruxSensor cruxSensor, CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, TAG);
    }

    /**
     * Accepts only bolt Wi-Fi events with sub type 0 whose data is a non-zero native pointer boxed
     * as a Long; anything else is logged and dropped before any state is touched.
     */
    @Override
    public void onCruxEvent(int eventType, int eventSubType,
                            Object eventData) {
        // 24 is the bolt wifi event type
        if (eventType != 24) return;

        if (eventSubType != 0) {
            Log.e(TAG, "onCruxEvent unexpected eventSubType=" + eventSubType);
            return;
        }
        if (!(eventData instanceof Long)) {
            Log.e(TAG, "onCruxEvent unexpected type", eventData);
            return;
        }
        long eventCPtr = (Long)eventData;
        // A zero pointer has no packet to read, so the accessors below must not be called with it.
        if (eventCPtr == 0) {
            Log.e(TAG, "onCruxEvent unexpected eventCPtr=0");
            return;
        }

        // The packet pointer is read once and passed to the codec getters that match packetType in
        // each case below.
        int packetType = CruxSensorBoltWifiEventRspEventReceived.get_packet_type(eventCPtr);
        long packet = CruxSensorBoltWifiEventRspEventReceived.get_packet(eventCPtr);

        switch (packetType) {
            // Copies the flags into the entry, creating it if needed. It notifies only when a name
            // has already arrived. Example: data for id 3 arrives first, so hasData is set with no
            // callback; a later name event for id 3 sets the ssid and fires the update.
            case CruxCodecBtleBoltWifiPacketType.WIFI_NETWORK_DATA_EVENT: {
                int id = CruxCodecBtleBoltWifiPacketWifiNetworkDataEvent.get_wifi_id(packet);
                synchronized (lock) {
                    WifiNetworkImplem wifiNetwork = lock.wifiNetworks.get(id);
                    if (wifiNetwork == null) {
                        wifiNetwork = new WifiNetworkImplem(id);
                        lock.wifiNetworks.put(id, wifiNetwork);
                    }
                    wifiNetwork.hasAuthError = CruxCodecBtleBoltWifiPacketWifiNetworkDataEvent.get_has_auth_error(packet);
                    wifiNetwork.isAvailable = CruxCodecBtleBoltWifiPacketWifiNetworkDataEvent.get_is_available(packet);
                    wifiNetwork.isConnected = CruxCodecBtleBoltWifiPacketWifiNetworkDataEvent.get_is_connected(packet);
                    wifiNetwork.isSaved = CruxCodecBtleBoltWifiPacketWifiNetworkDataEvent.get_is_saved(packet);
                    wifiNetwork.signalLevel = CruxCodecBtleBoltWifiPacketWifiNetworkDataEvent.get_level(packet);
                    wifiNetwork.securityType = CruxCodecBtleBoltWifiPacketWifiNetworkDataEvent.get_security_type(packet);
                    wifiNetwork.hasData = true;
                    if (wifiNetwork.hasName) {
                        notifyUpdateWifiNetwork(wifiNetwork);
                    }
                }
                break;
            }
            case CruxCodecBtleBoltWifiPacketType.WIFI_NETWORK_NAME_EVENT: {
                int id = CruxCodecBtleBoltWifiPacketWifiNetworkNameEvent.get_id(packet);
                String ssid = CruxCodecBtleBoltWifiPacketWifiNetworkNameEvent.get_ssid(packet);
                // A name event with an empty ssid is dropped before taking the lock, so no entry
                // is created and no name is recorded.
                if (ssid.isEmpty()) {
                    Log.d(TAG, "onCruxEvent WIFI_NETWORK_NAME_EVENT no ssid");
                    return;
                }
                synchronized (lock) {
                    // id 255 refers to the current connection rather than a scanned network
                    if (id == 255) {
                        lock.wifiStatus.ssid = ssid;
                        // Status listeners hear about the new ssid only after a WIFI_STATUS_RSP
                        // has marked the status ready.
                        if (lock.wifiStatus.isReady()) notifyWifiStatus(lock.wifiStatus);
                    } else {
                        WifiNetworkImplem wifiNetwork = lock.wifiNetworks.get(id);
                        if (wifiNetwork == null) {
                            wifiNetwork = new WifiNetworkImplem(id);
                            lock.wifiNetworks.put(id, wifiNetwork);
                        }
                        wifiNetwork.ssid = ssid;
                        wifiNetwork.hasName = true;
                        if (wifiNetwork.hasData) {
                            notifyUpdateWifiNetwork(wifiNetwork);
                        }
                    }
                }
                break;
            }
            // A status event carries both data and name, so it marks the entry complete and always
            // notifies. A previously unknown id is accepted only with a non-empty ssid.
            case CruxCodecBtleBoltWifiPacketType.WIFI_NETWORK_STATUS_EVENT: {
                int id = CruxCodecBtleBoltWifiPacketWifiNetworkStatusEvent.get_wifi_id(packet);
                String ssid = CruxCodecBtleBoltWifiPacketWifiNetworkStatusEvent.get_ssid(packet);
                synchronized (lock) {
                    WifiNetworkImplem wifiNetwork = lock.wifiNetworks.get(id);
                    if (wifiNetwork == null) {
                        if (ssid.isEmpty()) {
                            Log.d(TAG, "onCruxEvent WIFI_NETWORK_STATUS_EVENT no ssid for new network");
                            return;
                        }
                        wifiNetwork = new WifiNetworkImplem(id);
                        lock.wifiNetworks.put(id, wifiNetwork);
                        // For the current-connection id 255, the ssid goes into the status as soon
                        // as the entry is created.
                        if ((wifiNetwork.isSaved && wifiNetwork.isConnected) || wifiNetwork.id == 255) {
                            lock.wifiStatus.ssid = ssid;
                        }
                    }
                    wifiNetwork.hasAuthError = CruxCodecBtleBoltWifiPacketWifiNetworkStatusEvent.get_has_auth_error(packet);
                    wifiNetwork.isAvailable = CruxCodecBtleBoltWifiPacketWifiNetworkStatusEvent.get_is_available(packet);
                    wifiNetwork.isConnected = CruxCodecBtleBoltWifiPacketWifiNetworkStatusEvent.get_is_connected(packet);
                    wifiNetwork.isSaved = CruxCodecBtleBoltWifiPacketWifiNetworkStatusEvent.get_is_saved(packet);
                    wifiNetwork.signalLevel = CruxCodecBtleBoltWifiPacketWifiNetworkStatusEvent.get_level(packet);

                    // An empty ssid on a known entry keeps its earlier ssid and security type;
                    // only the flags and level are refreshed. A saved, connected network also sets
                    // the status ssid.
                    if (!ssid.isEmpty()) {
                        if (wifiNetwork.isSaved && wifiNetwork.isConnected) {
                            lock.wifiStatus.ssid = ssid;
                        }

                        wifiNetwork.ssid = ssid;
                        wifiNetwork.securityType = CruxCodecBtleBoltWifiPacketWifiNetworkStatusEvent.get_security_type(packet);
                        wifiNetwork.securityType = CruxCodecBtleBoltWifiPacketWifiNetworkStatusEvent.get_security_type(packet);
                    }
                    wifiNetwork.hasData = true;
                    wifiNetwork.hasName = true;
                    notifyUpdateWifiNetwork(wifiNetwork);
                }
                break;
            }
            // Marks the status ready and copies the device's fields. The ssid is cleared unless
            // the state is CONNECTED. When no scan is running, scanned entries are dropped.
            // Listeners are always notified.
            case CruxCodecBtleBoltWifiPacketType.WIFI_STATUS_RSP:
                synchronized (lock) {
                    lock.wifiStatus.isReady = true;
                    lock.wifiStatus.connectionState = CruxCodecBtleBoltWifiPacketWifiStatusRsp.get_connection_state(packet);
                    lock.wifiStatus.hardwareState = CruxCodecBtleBoltWifiPacketWifiStatusRsp.get_hardware_state(packet);
                    lock.wifiStatus.isAllowed = CruxCodecBtleBoltWifiPacketWifiStatusRsp.get_is_allowed(packet);
                    lock.wifiStatus.isScanning = CruxCodecBtleBoltWifiPacketWifiStatusRsp.get_is_scanning(packet);
                    lock.wifiStatus.level = CruxCodecBtleBoltWifiPacketWifiStatusRsp.get_level(packet);

                    if (lock.wifiStatus.connectionState != CruxCodecBtleBoltWifiConnectionState.CONNECTED) {
                        lock.wifiStatus.ssid = null;
                    }

                    // Example: with entries for ids 3, 7 and 255 and isScanning false, only the
                    // entry for 255 is left, so the next scan starts from an empty list.
                    if (!lock.wifiStatus.isScanning) {
                        for (Iterator<Map.Entry<Integer, WifiNetworkImplem>> iterator =
                             lock.wifiNetworks.entrySet().iterator(); iterator.hasNext(); ) {
                            Map.Entry<Integer, WifiNetworkImplem> entry = iterator.next();
                            WifiNetworkImplem wifiNetwork = entry.getValue();
                            if (wifiNetwork != null && wifiNetwork.getId() != 255)
                                iterator.remove();
                        }
                    }

                    notifyWifiStatus(lock.wifiStatus);
                }

                break;
            // Clears scanned entries the same way as a non-scanning status response, keeping id
            // 255, then reports the device's result code.
            case CruxCodecBtleBoltWifiPacketType.STOP_WIFI_SCAN_RSP: {
                synchronized (lock) {
                    for (Iterator<Map.Entry<Integer, WifiNetworkImplem>> iterator =
                         lock.wifiNetworks.entrySet().iterator(); iterator.hasNext(); ) {
                        Map.Entry<Integer, WifiNetworkImplem> entry = iterator.next();
                        WifiNetworkImplem wifiNetwork = entry.getValue();
                        if (wifiNetwork != null && wifiNetwork.getId() != 255)
                            iterator.remove();
                    }
                }

                notifyStopWifiScanRsp(CruxCodecBtleBoltWifiPacketStopWifiScanRsp.get_result(packet));
                break;
            }
            // The device's result is passed through unchanged; no local state changes at scan
            // start.
            case CruxCodecBtleBoltWifiPacketType.START_WIFI_SCAN_RSP: {
                notifyStartWifiScanRsp(CruxCodecBtleBoltWifiPacketStartWifiScanRsp.get_result(packet));
                break;
            }
            case CruxCodecBtleBoltWifiPacketType.ALLOW_WIFI_RSP: {
                notifyAllowedRsp(CruxCodecBtleBoltWifiPacketAllowWifiRsp.get_allow(packet));
                break;
            }
            case CruxCodecBtleBoltWifiPacketType.SET_REGION_CODE_RSP: {
                notifySetRegionCode(CruxCodecBtleBoltWifiPacketSetRegionCodeRsp.get_result(packet));
                break;
            }
            // Only logged; no listener callback is made for this packet.
            case CruxCodecBtleBoltWifiPacketType.INVALID_OPCODE_RSP:
                Log.e(TAG, "onCruxEvent INVALID_OPCODE_RSP");
                break;
            // Looks up the stored entry so listeners receive the same object they saw in scan
            // results. If the entry was already removed, for example by a scan ending, the
            // response is only logged. The entry stays in the map either way.
            case CruxCodecBtleBoltWifiPacketType.FORGET_WIFI_RSP: {
                int id = CruxCodecBtleBoltWifiPacketForgetWifiRsp.get_wifi_network_id(packet);
                int result = CruxCodecBtleBoltWifiPacketForgetWifiRsp.get_result(packet);
                synchronized (lock) {
                    WifiNetworkImplem wifiNetwork = lock.wifiNetworks.get(id);
                    if (wifiNetwork != null) {
                        notifyForgetRsp(wifiNetwork, result);
                    } else {
                        Log.e(TAG, "onCruxEvent FORGET_WIFI_RSP nw not found", id);
                    }
                }
                break;
            }
            // Same lookup rule as the forget response: an id with no stored entry produces a log
            // line and no callback.
            case CruxCodecBtleBoltWifiPacketType.CONNECT_WIFI_RSP: {
                int result = CruxCodecBtleBoltWifiPacketConnectWifiRsp.get_result(packet);
                int id = CruxCodecBtleBoltWifiPacketConnectWifiRsp.get_wifi_id(packet);
                synchronized (lock) {
                    WifiNetworkImplem wifiNetwork = lock.wifiNetworks.get(id);
                    if (wifiNetwork != null) {
                        notifyConnectRsp(wifiNetwork, result);
                    } else {
                        Log.e(TAG, "onCruxEvent CONNECT_WIFI_RSP nw not found", id);
                    }
                }
                break;
            }
            // The response is matched by request id, not network id, because hidden networks never
            // enter the scanned map. The stored ssid is kept after the callback.
            case CruxCodecBtleBoltWifiPacketType.CONNECT_HIDDEN_WIFI_RSP: {
                int requestId = CruxCodecBtleBoltWifiPacketConnectHiddenWifiRsp.get_request_id(packet);
                int result = CruxCodecBtleBoltWifiPacketConnectHiddenWifiRsp.get_result(packet);
                synchronized (lock) {
                    String ssid = lock.connectHiddenWifiReqs.get(requestId);
                    if (ssid != null) {
                        notifyConnectHiddenWifiRsp(requestId, ssid, result);
                    } else {
                        Log.e(TAG, "onCruxEvent CONNECT_HIDDEN_WIFI_RSP no nw with requestId=" + requestId);
                    }
                }
                break;
            }
            // request packet types and UNKNOWN are not expected from the device
            case CruxCodecBtleBoltWifiPacketType.ALLOW_WIFI_REQ:
            case CruxCodecBtleBoltWifiPacketType.START_WIFI_SCAN_REQ:
            case CruxCodecBtleBoltWifiPacketType.STOP_WIFI_SCAN_REQ:
            case CruxCodecBtleBoltWifiPacketType.CONNECT_WIFI_REQ:
            case CruxCodecBtleBoltWifiPacketType.CONNECT_HIDDEN_WIFI_REQ:
            case CruxCodecBtleBoltWifiPacketType.FORGET_WIFI_REQ:
            case CruxCodecBtleBoltWifiPacketType.WIFI_STATUS_REQ:
            case CruxCodecBtleBoltWifiPacketType.SET_REGION_CODE_REQ:
            case CruxCodecBtleBoltWifiPacketType.UNKNOWN:
                Log.e(TAG, "onCruxEvent unexpected", packetType);
                break;
            // Packet types with no case here are ignored without a log line.
            default:
                break;
        }
    }


    // ///////////////////////////////////////////////////////////////////////////////
    // STATE
    // ///////////////////////////////////////////////////////////////////////////////

    private static class WifiStatusImplem implements BWifiStatus {
        /**
         * These defaults stand until the first WIFI_STATUS_RSP overwrites them.
         */
        int connectionState = CruxCodecBtleBoltWifiConnectionState.DISCONNECTED;
        int hardwareState = 1;
        boolean isAllowed = false;
        boolean isScanning = false;
        /**
         * Gates getWifiStatus and name-event notifications; set by a status response and cleared
         * when the device disconnects.
         */
        boolean isReady = false;
        int level = 0;
        /**
         * Null whenever the device reports a state other than CONNECTED, and after a disconnect.
         */
        String ssid;

        @Override
        public int getConnectionState() {
            return connectionState;
        }

        /**
         * Returns the hardware state reported by the device, not connectionState.
         */
        @Override
        public int getState() {
            return hardwareState;
        }

        @Override
        public boolean isAllowed() {
            return isAllowed;
        }

        @Override
        public boolean isScanning() {
            return isScanning;
        }

        @Override
        public int getSignalLevel() {
            return level;
        }

        @Override
        public String getSsid() {
            return ssid;
        }

        @Override
        public String toString() {
            return "WifiStatusImplem{" +
                    "ssid='" + ssid + '\'' +
                    " conn=" + connectionState +
                    " hw=" + hardwareState +
                    " allow=" + isAllowed +
                    " scanning=" + isScanning +
                    " ready=" + isReady +
                    " lvl=" + level +
                    '}';
        }

        /**
         * Package-level accessor used by the helper; it is not part of BWifiStatus.
         */
        boolean isReady() {
            return isReady;
        }
    }

    /**
     * Mutable entry for one network id, updated in place by later events while listeners may still
     * hold it.
     */
    private static class WifiNetworkImplem implements BWifiNetwork {
        final int id;
        int securityType = 0;
        int signalLevel = 0;
        /**
         * Stays empty until a name event or a status event with a non-empty ssid sets it.
         */
        String ssid = "";
        boolean hasAuthError = false;
        boolean isAvailable = false;
        boolean isConnected = false;
        boolean isSaved = false;

        /**
         * Completeness flags. An entry is reported by getWifiNetworks and by the data and name
         * events only when both are true.
         */
        boolean hasName = false;
        boolean hasData = false;

        public WifiNetworkImplem(int id) {
            this.id = id;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public int getSecurityType() {
            return securityType;
        }

        @Override
        public int getSignalLevel() {
            return signalLevel;
        }

        @Override
        public String getSsid() {
            return ssid;
        }

        @Override
        public boolean hasAuthError() {
            return hasAuthError;
        }

        @Override
        public boolean isAvailable() {
            return isAvailable;
        }

        @Override
        public boolean isConnected() {
            return isConnected;
        }

        @Override
        public boolean isSaved() {
            return isSaved;
        }

        @Override
        public String toString() {
            return "WifiNetworkImplem{" +
                    "id=" + id +
                    " secType=" + securityType +
                    " lvl=" + signalLevel +
                    " ssid='" + ssid + '\'' +
                    " authError=" + hasAuthError +
                    " avail=" + isAvailable +
                    " conn=" + isConnected +
                    " saved=" + isSaved +
                    " hasName=" + hasName +
                    " hasData=" + hasData +
                    '}';
        }
    }

    /**
     * A copy-on-write set lets the posted callbacks iterate over a snapshot while listeners are
     * added or removed from other threads.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    /**
     * Builds a new map on each call containing only complete entries. The values are the live
     * entries, so later events can change them after this returns.
     */
    @Override
    public Map<Integer, BWifiNetwork> getWifiNetworks() {
        synchronized (lock) {
            Map<Integer, BWifiNetwork> ret = new HashMap<>();
            for (WifiNetworkImplem wifiNetwork : lock.wifiNetworks.values()) {
                if (wifiNetwork.hasName && wifiNetwork.hasData) ret.put(wifiNetwork.id, wifiNetwork);
            }
            return ret;
        }
    }

    /**
     * Returns null until a status response arrives after connection; a non-null result is the
     * shared live status object.
     */
    @Override
    public BWifiStatus getWifiStatus() {
        synchronized (lock) {
            return lock.wifiStatus.isReady() ? lock.wifiStatus : null;
        }
    }

    /**
     * Every packet-based send follows one pattern: create the native packet, fill it, send it,
     * then destroy it whatever the send result.
     */
    @Override
    public boolean sendAllowWifi(boolean allow) {
        Log.v(TAG, "sendAllowWifi", allow);

        long packet = CruxCodecBtleBoltWifiPacketAllowWifiReq.create();
        CruxCodecBtleBoltWifiPacketAllowWifiReq.set_allow(packet, allow);

        boolean sent = getCruxSensor().boltWifi_sendReq(
                0, packet); // ALLOW_WIFI_REQ

        // The packet is freed right after sending and never used afterwards.
        CruxCodecBtleBoltWifiPacketAllowWifiReq.destroy(packet);

        return sent;
    }

    /**
     * The ssid is remembered only when the send succeeds, so a response can report it. Reusing a
     * request id overwrites the earlier ssid.
     */
    @Override
    public boolean sendConnectHiddenWifi(int requestId, String ssid, String password) {
        Log.v(TAG, "sendConnectHiddenWifi", requestId, ssid);

        long packet = CruxCodecBtleBoltWifiPacketConnectHiddenWifiReq.create();
        CruxCodecBtleBoltWifiPacketConnectHiddenWifiReq.set_request_id(packet, requestId);
        CruxCodecBtleBoltWifiPacketConnectHiddenWifiReq.set_ssid(packet, ssid);
        CruxCodecBtleBoltWifiPacketConnectHiddenWifiReq.set_password(packet, password);

        boolean sent = getCruxSensor().boltWifi_sendReq(
                8, packet); // CONNECT_HIDDEN_WIFI_REQ

        CruxCodecBtleBoltWifiPacketConnectHiddenWifiReq.destroy(packet);

        if (sent) synchronized (lock) {
            lock.connectHiddenWifiReqs.put(requestId, ssid);
        }

        return sent;
    }

    @Override
    public boolean sendConnectWifi(BWifiNetwork wifiNetwork, String password) {
        Log.v(TAG, "sendConnectWifi", wifiNetwork);

        long packet = CruxCodecBtleBoltWifiPacketConnectWifiReq.create();
        CruxCodecBtleBoltWifiPacketConnectWifiReq.set_password(packet, password);
        // Only the network's id and the password go to the device; the ssid comes from the
        // device's own scan list.
        CruxCodecBtleBoltWifiPacketConnectWifiReq.set_wifi_id(packet, wifiNetwork.getId());

        boolean sent = getCruxSensor().boltWifi_sendReq(
                6, packet); // CONNECT_WIFI_REQ

        CruxCodecBtleBoltWifiPacketConnectWifiReq.destroy(packet);

        return sent;
    }

    @Override
    public boolean sendForgetWifi(BWifiNetwork wifiNetwork) {
        Log.v(TAG, "sendForgetWifi", wifiNetwork);

        long packet = CruxCodecBtleBoltWifiPacketForgetWifiReq.create();
        CruxCodecBtleBoltWifiPacketForgetWifiReq.set_wifi_network_id(packet, wifiNetwork.getId());

        boolean sent = getCruxSensor().boltWifi_sendReq(
                10, packet); // FORGET_WIFI_REQ

        CruxCodecBtleBoltWifiPacketForgetWifiReq.destroy(packet);

        return sent;
    }

    @Override
    public boolean sendGetWifiStatus() {
        Log.v(TAG, "sendGetWifiStatus");

        // Requests without a payload pass 0L as the packet, so nothing needs to be created or
        // destroyed.
        return getCruxSensor().boltWifi_sendReq(
                12, 0L); // GET_WIFI_STATUS_REQ
    }

    @Override
    public boolean sendStartWifiScan() {
        Log.v(TAG, "sendStartWifiScan");

        return getCruxSensor().boltWifi_sendReq(
                2, 0L); // START_WIFI_SCAN_REQ
    }

    @Override
    public boolean sendStopWifiScan() {
        Log.v(TAG, "sendStopWifiScan");

        return getCruxSensor().boltWifi_sendReq(
                4, 0L); // STOP_WIFI_SCAN_REQ
    }

    @Override
    public boolean sendSetRegionCode(int type, String code) {
        Log.v(TAG, "sendSetRegionCode", type, code);

        long packet = CruxCodecBtleBoltWifiPacketSetRegionCodeReq.create();
        CruxCodecBtleBoltWifiPacketSetRegionCodeReq.set_region_code_type(packet, type);
        CruxCodecBtleBoltWifiPacketSetRegionCodeReq.set_region_code(packet, code);

        boolean sent = getCruxSensor().boltWifi_sendReq(
                18, packet); // SET_REGION_CODE_REQ

        CruxCodecBtleBoltWifiPacketSetRegionCodeReq.destroy(packet);

        return sent;
    }

    /**
     * Registers the capability only if the feature flag is on, but always asks for the status. The
     * reply sets isReady and lets getWifiStatus return a value.
     */
    @Override
    protected void onDeviceConnected() {
        Log.v(TAG, "onDeviceConnected");
        super.onDeviceConnected();

        // 16 is the DEVICE_ELEMNT feature
        if (Features.isEnabled(16)) {
            registerCapability(Capability.CapabilityType.BoltWifi);
        } else {
            Log.e(TAG, "onDeviceConnected Feature DEVICE_ELEMNT not enabled");
        }

        sendGetWifiStatus();
    }

    /**
     * Makes getWifiStatus return null until the next status response. The network map and
     * hidden-request ids are left as they are.
     */
    @Override
    protected void onDeviceNotConnected() {
        super.onDeviceNotConnected();
        synchronized (lock) {
            lock.wifiStatus.isReady = false;
            lock.wifiStatus.ssid = null;
        }
    }

    /**
     * Each notify method logs, returns early when there are no listeners, and posts a runnable to
     * mCallbackHandler, so listeners run on that handler's thread rather than the event thread.
     */
    private void notifyAllowedRsp(final boolean allowed) {
        Log.v(TAG, "notifyAllowedRsp", allowed);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onAllowWifiRsp(allowed);
                }
            }
        });
    }

    /**
     * The ssid is the one stored when the request was sent, because the response only carries the
     * request id and result.
     */
    private void notifyConnectHiddenWifiRsp(final int requestId, 
                                            final String ssid,
                                            final int result) {
        Log.v(TAG, "notifyConnectHiddenWifiRsp", requestId, result);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onConnectHiddenWifiRsp(requestId, ssid, result);
                }
            }
        });
    }

    private void notifyConnectRsp(final BWifiNetwork wifiNetwork, final int result) {
        Log.v(TAG, "notifyConnectRsp", result);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onConnectWifiRsp(wifiNetwork, result);
                }
            }
        });
    }

    private void notifyForgetRsp(final BWifiNetwork wifiNetwork, final int result) {
        Log.v(TAG, "notifyForgetRsp", result);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onForgetWifiRsp(wifiNetwork, result);
                }
            }
        });
    }

    private void notifyStartWifiScanRsp(final int result) {
        // Result 0 is treated as success only to pick the log level; listeners get the raw result
        // code.
        boolean success = result == 0;
        Log.ve(TAG, success, "notifyStartWifiScanRsp result=" + result, ToString.ok(success));

        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onStartWifiScanRsp(result);
                }
            }
        });
    }

    private void notifyStopWifiScanRsp(final int result) {
        Log.v(TAG, "notifyStopWifiScanRsp", result);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onStopWifiScanRsp(result);
                }
            }
        });
    }

    /**
     * Listeners receive the live entry, which later events for the same id keep changing.
     */
    private void notifyUpdateWifiNetwork(final BWifiNetwork wifiNetwork) {
        Log.v(TAG, "notifyUpdateWifiNetwork", wifiNetwork);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onWifiScanResult(wifiNetwork);
                }
            }
        });
    }

    /**
     * Always called with lock.wifiStatus, so listeners read the same object the event thread keeps
     * changing.
     */
    private void notifyWifiStatus(final BWifiStatus wifiStatus) {
        Log.v(TAG, "notifyWifiStatus", wifiStatus);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onWifiStatus(wifiStatus);
                }
            }
        });
    }

    /**
     * Passes the device's result code for the region-code request unchanged to each listener.
     */
    private void notifySetRegionCode(final int result) {
        Log.v(TAG, "notifySetRegionCode", result);
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onSetRegionCodeRsp(result);
                }
            }
        });
    }
    
}
