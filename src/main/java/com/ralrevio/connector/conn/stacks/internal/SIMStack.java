/*
 * Simulated stack that is always enabled and ready, and offers a fixed list of simulated devices.
 * Discovery is a RunPoller: while it polls, its runnable announces every simulated device's params
 * to the observer. isDiscovering mirrors the poller, and getDiscoveredConnectionParams adds the
 * same fixed list only while polling. refreshDiscoveryState starts the poller when SIM is
 * requested and stops it otherwise.
 */
package com.ralrevio.connector.conn.stacks.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.ralrevio.common.threading.RunPoller;
import com.ralrevio.connector.HardwareConnectorEnums.HardwareConnectorState;
import com.ralrevio.connector.HardwareConnectorTypes.NetworkType;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceAntBikeLight;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceAntDi2;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceAntShifter;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceAntSpdCad;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceAntTyrePressure;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceBtleFootpod;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceBtleHr;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceBtlePwr;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceCoreTemp;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceGoPro;
import com.ralrevio.connector.conn.devices.sim.SIMDevicePedMonPioneer;
import com.ralrevio.connector.conn.devices.sim.SIMDeviceRadar;
import com.ralrevio.connector.conn.stacks.Stack;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult.DiscoveryResultCode;

import java.util.Map;
import java.util.Set;

public class SIMStack extends Stack {

    private static final String TAG = "SIMStack";

    /**
     * Period handed to the discovery poller.
     */
    private static final int DISCOVERY_POLL_PERIOD_MS = 1000;

    /**
     * Each run re-announces the same 13 params, with two for tyre pressure. This list must match
     * the one in getDiscoveredConnectionParams.
     */
    private final RunPoller mDiscoverPoller = RunPoller.main(
            DISCOVERY_POLL_PERIOD_MS,
            TAG + ".Discover",
            new Runnable() {
                @Override
                public void run() {
                    mObserver.onDeviceDiscovered(SIMDeviceBtleHr.CP);
                    mObserver.onDeviceDiscovered(SIMDeviceBtleFootpod.CP);
                    mObserver.onDeviceDiscovered(SIMDeviceAntSpdCad.CP);
                    mObserver.onDeviceDiscovered(SIMDeviceBtlePwr.CP);
                    mObserver.onDeviceDiscovered(SIMDeviceAntDi2.CP);
                    mObserver.onDeviceDiscovered(SIMDeviceAntTyrePressure.CP1);
                    mObserver.onDeviceDiscovered(SIMDeviceAntTyrePressure.CP2);
                    mObserver.onDeviceDiscovered(SIMDevicePedMonPioneer.CP);

                    mObserver.onDeviceDiscovered(SIMDeviceRadar.CP);

                    mObserver.onDeviceDiscovered(SIMDeviceAntBikeLight.CP);

                    mObserver.onDeviceDiscovered(SIMDeviceAntShifter.CP);

                    mObserver.onDeviceDiscovered(SIMDeviceGoPro.CP);

                    mObserver.onDeviceDiscovered(SIMDeviceCoreTemp.CP);
                }
            });

    public SIMStack(Context context, Observer observer) {
        super(context, observer);
    }

    @NonNull
    @Override
    public HardwareConnectorState getHardwareState() {
        return HardwareConnectorState.HARDWARE_READY;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @NonNull
    @Override
    public NetworkType getNetworkType() {
        return NetworkType.SIM;
    }

    @Override
    public void getDiscoveredConnectionParams(@NonNull Set<ConnectionParams> availableConns) {
        // Mirrors the poller's announcement list; adding a simulated device means editing both
        // places.
        if (isDiscovering()) {
            availableConns.add(SIMDeviceBtleHr.CP);
            availableConns.add(SIMDeviceBtleFootpod.CP);
            availableConns.add(SIMDeviceAntSpdCad.CP);
            availableConns.add(SIMDeviceBtlePwr.CP);
            availableConns.add(SIMDeviceAntDi2.CP);
            availableConns.add(SIMDeviceAntTyrePressure.CP1);
            availableConns.add(SIMDeviceAntTyrePressure.CP2);
            availableConns.add(SIMDevicePedMonPioneer.CP);

            availableConns.add(SIMDeviceRadar.CP);

            availableConns.add(SIMDeviceAntBikeLight.CP);

            availableConns.add(SIMDeviceAntShifter.CP);

            availableConns.add(SIMDeviceGoPro.CP);

            availableConns.add(SIMDeviceCoreTemp.CP);
        }
    }

    @Override
    public boolean isDiscovering() {
        // There is no separate flag; the poller's own polling state is the discovery state.
        return mDiscoverPoller.isPolling();
    }

    @Override
    public void refreshDiscoveryState(@NonNull Set<NetworkType> discoveryTypes, @NonNull Map<NetworkType, DiscoveryResultCode> results) {
        // With SIM absent the poller is stopped and results gets no SIM entry.
        if (discoveryTypes.contains(NetworkType.SIM)) {
            DiscoveryResultCode discoveryResultCode = startDiscovery();

            results.put(NetworkType.SIM, discoveryResultCode);
        } else {
            stopDiscovery();
        }
    }

    @Override
    protected String TAG() {
        return TAG;
    }

    // PRIVATE

    @NonNull
    private DiscoveryResultCode startDiscovery() {
        // A start while already polling leaves the poller running and reports
        // DISCOVERY_ALREADY_IN_PROGRESS.
        if (!mDiscoverPoller.isPolling()) {
            mDiscoverPoller.start();
            return DiscoveryResultCode.SUCCESS;
        } else {
            return DiscoveryResultCode.DISCOVERY_ALREADY_IN_PROGRESS;
        }
    }

    private void stopDiscovery() {
        // Called on every refresh that lacks SIM, whether or not the poller is running.
        mDiscoverPoller.stop();
    }
}
