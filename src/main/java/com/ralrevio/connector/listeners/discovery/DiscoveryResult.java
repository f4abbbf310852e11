package com.ralrevio.connector.listeners.discovery;

import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The outcome of a discovery request: one {@link DiscoveryResultCode} per network type.
 */
public class DiscoveryResult {

    /**
     * The code is the byte sent to a BOLT in the start discovery response.
     */
    public enum DiscoveryResultCode {
        SUCCESS(0),
        FAILED(1),
        HARDWARE_NOT_SUPPORTED(2),
        HARDWARE_NOT_ENABLED(3),
        DISCOVERY_ALREADY_IN_PROGRESS(4),
        INSUFFICIENT_PERMISSIONS(5),
        LOCATION_SERVICES_DISABLED(6);

        private final int code;

        DiscoveryResultCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * A discovery that was already running counts as started.
         */
        public boolean success() {
            return this == SUCCESS || this == DISCOVERY_ALREADY_IN_PROGRESS;
        }
    }

    private final Map<NetworkType, DiscoveryResultCode> results;

    /** No network type was started. */
    public DiscoveryResult() {
        this(Collections.<NetworkType, DiscoveryResultCode>emptyMap());
    }

    public DiscoveryResult(Map<NetworkType, DiscoveryResultCode> results) {
        this.results = new HashMap<>(results);
    }

    /**
     * @return the code for this network type, {@link DiscoveryResultCode#FAILED} if it was not
     * started
     */
    public DiscoveryResultCode getResult(NetworkType networkType) {
        DiscoveryResultCode code = results.get(networkType);
        return code != null ? code : DiscoveryResultCode.FAILED;
    }

    @Override
    public String toString() {
        return "DiscoveryResult " + results;
    }
}
