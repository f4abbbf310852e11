/*
 * Exposes a Crux sensor's streaming data as a capability. processPacket sorts incoming packets by
 * type and hands each kind to its own notifier, which posts one task to the callback handler that
 * calls every registered listener. Listeners live in a copy-on-write set shared by add, remove,
 * clear and the notifiers. Workout state changes and the capability callback go straight to the
 * sensor, and the capability is registered once the device connects.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CruxCapability;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.sensor.CruxSensor;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxCapabilityHelper
    extends CruxHelper
    implements CruxCapability {

    /**
     * Copy-on-write set: adding a listener twice keeps one entry, and each posted task iterates a
     * snapshot, so listeners may add or remove themselves during a callback without breaking the
     * loop.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

    public CruxCapabilityHelper(CruxSensor sensor, CharacteristicHelper.Observer observer) {
        super(sensor, observer, "CruxCapabilityHelper");
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onWorkoutStateChanged(int workoutTypeId, int workoutState, int spinDownFlags) {
        getCruxSensor().onWorkoutStateChanged(workoutTypeId, workoutState, spinDownFlags);
    }

    @Override
    public void processPacket(Packet packet) {
        // Packets of any other type fall through with no effect; each cast expects the packet
        // object of that type to also implement the matching data interface.
        switch (packet.getPacketType()) {
            case Packet.PacketType.CruxDeltaPacket:
                notifyCruxDeltaData((CruxDeltaData) packet);
                break;
            case Packet.PacketType.CruxInstantPacket:
                notifyCruxInstantData((CruxInstantData) packet);
                break;
            case Packet.PacketType.CruxRateAccumPacket:
                notifyCruxRateAccumData((CruxRateAccumPacket) packet);
                break;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void setCruxCapabilityCallback(CruxCapabilityCallback callback) {
        getCruxSensor().setCruxCapabilityCallback(callback);
    }

    // ///////////////////////////////////////////////////////////////////////
    // Testing
    // ///////////////////////////////////////////////////////////////////////

    public void simulateOnDeviceConnected() {
        // Runs the same steps as onDeviceConnected, so a caller outside the class hierarchy can
        // trigger the same capability registration.
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.CruxCapability);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.CruxCapability);
    }

    private void notifyCruxDeltaData(final CruxCapability.CruxDeltaData data) {
        // The emptiness check runs on the calling thread, but the set is read again when the task
        // runs, so whether a listener added or removed in between gets called depends on the later
        // state.
        if (mListeners.isEmpty()) {
            return;
        }
        
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onCruxDeltaData(data);
                }
            }
        });
    }

    private void notifyCruxInstantData(final CruxCapability.CruxInstantData data) {
        if (mListeners.isEmpty()) {
            return;
        }
        
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onCruxInstantData(data);
                }
            }
        });
    }
    
    private void notifyCruxRateAccumData(final CruxCapability.CruxRateAccumData data) {
        if (mListeners.isEmpty()) {
            return;
        }
        
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onCruxRateAccumData(data);
                }
            }
        });
    }
}
