/*
 * Declares the wifi capability: getters for known networks keyed by Integer and the current
 * status, send methods that each return a boolean, and a listener receiving scan results, status
 * and one response per request type.
 */
package com.ralrevio.connector.capabilities.bolt;

import com.ralrevio.connector.capabilities.Capability;

import java.util.Map;

/**
 * Capability to scan and manage wifi networks.
 */
public interface BoltWifi extends Capability {
    void addListener(Listener listener);

    void removeListener(Listener listener);

    Map<Integer, BWifiNetwork> getWifiNetworks();

    BWifiStatus getWifiStatus();

    interface Listener {
        void onWifiScanResult(BWifiNetwork network);
        void onWifiStatus(BWifiStatus status);
        void onAllowWifiRsp(boolean allowed);
        void onConnectHiddenWifiRsp(int reqId, String ssid, int result);
        void onConnectWifiRsp(BWifiNetwork network, int result);
        void onForgetWifiRsp(BWifiNetwork network, int result);
        void onSetRegionCodeRsp(int result);
        void onStartWifiScanRsp(int result);
        void onStopWifiScanRsp(int result);
    }

    interface BWifiStatus {
        boolean isScanning();

        boolean isAllowed();

        int getState();

        int getConnectionState();

        int getSignalLevel();

        String getSsid();
    }

    interface BWifiNetwork {
        boolean isSaved();

        boolean isAvailable();

        boolean isConnected();

        boolean hasAuthError();

        int getSecurityType();

        int getSignalLevel();

        int getId();

        String getSsid();
    }

    boolean sendGetWifiStatus();

    boolean sendStartWifiScan();

    boolean sendStopWifiScan();

    boolean sendForgetWifi(BWifiNetwork network);

    boolean sendConnectWifi(BWifiNetwork network, String password);

    /**
     * The caller picks reqId here, and onConnectHiddenWifiRsp hands back a reqId and ssid with its
     * result, which lets a response be matched to its request.
     */
    boolean sendConnectHiddenWifi(int reqId, String ssid, String password);

    boolean sendSetRegionCode(int reqId, String code);

    boolean sendAllowWifi(boolean allow);
}
