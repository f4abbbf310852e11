/*
 * Abstract base for sensor devices that keeps a registry of characteristic helpers, one per
 * concrete helper class, and passes connection-state changes and incoming packets on to each of
 * them. Subclasses supply the tag, the connection state, init/disconnect and the helper observer.
 * They call onSensorConnectionStateChanged and processPacket, which reach every helper; state
 * changes then also go to the external Observer. Capability queries merge the answers of all
 * helpers. When a subclass returns a CruxSensor, each CRUX data type seen in a packet registers
 * its matching capability on the connection params once per device, tracked by a lock-guarded set
 * of type codes.
 */
package com.ralrevio.connector.conn.devices;

import android.content.Context;
import android.util.SparseBooleanArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.HardwareConnectorEnums.SensorConnectionState;
import com.ralrevio.connector.HardwareConnectorTypes;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.connector.conn.connections.params.ConnectionParams;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.listeners.discovery.DiscoveryListener;
import com.ralrevio.connector.listeners.discovery.DiscoveryResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.crux.CruxDeltaPacket;
import com.ralrevio.connector.packets.crux.CruxInstantPacket;
import com.ralrevio.connector.packets.crux.CruxRateAccumPacket;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.track.CruxDataType;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A BaseDevice is an abstract representation of some device that has one or more characteristics.
 */
public abstract class BaseDevice implements JsonWriter.IJsonWriter {

    /**
     * Holds the CRUX data type codes that checkRegisterCapability has already handled.
     * SparseBooleanArray is not thread-safe, so it is only touched inside synchronized (lock),
     * with this wrapper object as the monitor.
     */
    private static class MustLock {
        final SparseBooleanArray cdts = new SparseBooleanArray();
    }

    /**
     * Receives device events; this class only calls onDeviceConnectionStateChanged, from
     * onSensorConnectionStateChanged, after all helpers have been told.
     */
    public interface Observer {

        void onDeviceConnectionStateChanged(
                @NonNull BaseDevice baseDevice,
                @NonNull HardwareConnectorEnums.SensorConnectionState sensorConnectionState);

        void onDeviceError(@NonNull BaseDevice baseDevice,
                           @NonNull HardwareConnectorEnums.SensorConnectionError error);

        void onPreDiscoveryResultReceived(@NonNull BaseDevice baseDevice,
                                          @NonNull ConnectionParams cp);

        /**
         * A CharacteristicHelper detected a new Capability.
         */
        void onNewCapabilityDetected(@NonNull BaseDevice baseDevice,
                                     @NonNull CapabilityType capabilityType);

        boolean isDiscovering(@NonNull HardwareConnectorTypes.NetworkType networkType);

        @SuppressWarnings("UnusedReturnValue")
        @NonNull
        DiscoveryResult startDiscovery(@NonNull DiscoveryListener discoveryListener, @Nullable HardwareConnectorTypes.NetworkType... networkTypes);

        void stopDiscovery(@NonNull DiscoveryListener listener);
    }

    @NonNull
    protected abstract Log.LogTag TAG();

    @NonNull
    private final Context mContext;
    @NonNull
    private final ConnectionParams mConnectionParams;
    @NonNull
    private final Observer mObserver;
    private final MustLock lock = new MustLock();

    /**
     * Keyed by each helper's runtime class, so at most one helper exists per concrete class. The
     * concurrent map lets packet and state fan-out iterate while registerHelper adds entries,
     * without ConcurrentModificationException.
     */
    protected final Map<Class<? extends CharacteristicHelper>, CharacteristicHelper> mHelpers =
            new ConcurrentHashMap<>();

    protected BaseDevice(@NonNull Context context, @NonNull ConnectionParams connectionParams,
                         @NonNull Observer observer) {
        mContext = context;
        mConnectionParams = connectionParams;
        mObserver = observer;
    }

    @NonNull
    public abstract SensorConnectionState getConnectionState();

    public abstract void init();

    public abstract void disconnect();

    /**
     * The base implementation ignores the argument and does nothing.
     */
    public void interrupt(@NonNull String s) { }

    /**
     * The base implementation sends nothing and reports false.
     */
    public boolean sendGetRssi() {
        return false;
    }

    /**
     * Returns 0 unless {@link #getConnectionState()} isConnected().
     */
    public int getRssi() {
        if (getConnectionState().isConnected()) {
            return mConnectionParams.getRssi();
        }
        return 0;
    }

    /**
     * @return the helper specific to the given characteristic class.
     */
    @Nullable
    public CharacteristicHelper getCharacteristicHelper(
            @NonNull Class<? extends CharacteristicHelper> characteristicHelperClass) {
        return mHelpers.get(characteristicHelperClass);
    }

    @NonNull
    public ConnectionParams getConnectionParams() {
        return mConnectionParams;
    }

    public final Context getContext() {
        return mContext;
    }

    @Nullable
    public Capability getCurrentCapability(@NonNull CapabilityType capabilityType) {
        // Helpers are tried in ConcurrentHashMap iteration order, which is undefined, and the
        // first non-null capability wins. If two helpers report the same type, which one is
        // returned is not fixed. The result is null when there are no helpers or none has the
        // type.
        for (CharacteristicHelper helper : mHelpers.values()) {
            Capability capability = helper.getCurrentCapability(capabilityType);
            if (capability != null) {
                return capability;
            }
        }
        return null;
    }

    @NonNull
    public Collection<CapabilityType> getCurrentCapabilityTypes() {
        // The HashSet merges duplicates when several helpers report the same type; with no helpers
        // the result is an empty set.
        Collection<CapabilityType> capabilityTypes = new HashSet<>();
        for (CharacteristicHelper helper : mHelpers.values()) {
            capabilityTypes.addAll(helper.getCurrentCapabilityTypes());
        }
        return capabilityTypes;
    }

    @NonNull
    public String getName() {
        return getConnectionParams().getName();
    }

    @NonNull
    public final Observer getObserver() {
        return mObserver;
    }

    @NonNull
    public final ProductType getProductType() {
        return getConnectionParams().getProductType();
    }

    @NonNull
    @Override
    public final String toString() {
        return TAG().toString();
    }

    @Override
    public void toJson(@NonNull JsonWriter writer, boolean pretty) throws IOException {
        // Writes the tag, the connection params and every registered helper, passing the pretty
        // flag down to the nested objects.
        writer.put("tag", TAG().toString());
        writer.put("cp", mConnectionParams, pretty);
        writer.putArrayOfObjects("helpers", mHelpers.values(), pretty);
    }

    /**
     * @return characteristic helpers for this device
     */
    @NonNull
    protected Map<Class<? extends CharacteristicHelper>, CharacteristicHelper> copyHelpers() {
        // A shallow snapshot with the same helper instances, so callers can change the returned
        // map without touching mHelpers or racing with registration.
        return new HashMap<>(mHelpers);
    }

    /**
     * @return the characteristic helper observer for this device
     */
    @NonNull
    protected abstract CharacteristicHelper.Observer getHelperObserver();

    /**
     * @return the crux sensor for CRUX based devices, may be overridden by subclass
     */
    protected CruxSensor getCruxSensor() {
        // The default null makes checkCreateCruxBasedCdtCapabilityHelpers return at once, so only
        // subclasses that supply a sensor get automatic capability registration.
        return null;
    }

    /**
     * Called when the connection state changes for this device.
     */
    protected void onSensorConnectionStateChanged(
            @NonNull SensorConnectionState sensorConnectionState) {
        // Helpers are notified before the external observer, so every helper has seen the new
        // state by the time the observer runs.
        for (CharacteristicHelper helper : mHelpers.values()) {
            helper.onDeviceConnectionStateChanged(sensorConnectionState);
        }

        getObserver().onDeviceConnectionStateChanged(this, sensorConnectionState);
    }

    /**
     * Registers capabilities for CRUX data types found in the packet, then passes the packet
     * to all helpers.
     */
    protected void processPacket(@NonNull Packet packet) {
        // Capability registration runs before any helper sees the packet, so the connection params
        // already list the type's capability when helpers handle its first packet.
        checkCreateCruxBasedCdtCapabilityHelpers(packet);
        for (CharacteristicHelper helper : mHelpers.values()) {
            helper.processPacket(packet);
        }
    }

    protected void registerHelper(@NonNull CharacteristicHelper helper) {
        Class<? extends CharacteristicHelper> clazz = helper.getClass();
        // put returns the earlier helper of the same class. On a duplicate, the new helper
        // replaces the old one and the duplicate is reported through Log.assert_.
        CharacteristicHelper existingHelper = mHelpers.put(clazz, helper);
        if (existingHelper == null) {
            Log.v(TAG(), "registerHelper", helper);
        } else {
            Log.assert_("Helper already registered for type " + clazz);
        }

        // A helper added after the device connected has missed the CONNECTED transition, so it is
        // sent CONNECTED here. Otherwise it gets no call.
        if (getConnectionState().isConnected()) {
            helper.onDeviceConnectionStateChanged(SensorConnectionState.CONNECTED);
        }
    }

    private void checkCreateCruxBasedCdtCapabilityHelpers(@NonNull Packet packet) {
        CruxSensor cruxSensor = getCruxSensor();
        if (cruxSensor == null) {
            return;
        }

        int packetType = packet.getPacketType();
        // The packet type code decides the cast, and other packet types register nothing. A
        // rate-accum packet carries both an instant type and an accumulated type, so it can
        // register two capabilities.
        switch (packetType) {
            case Packet.PacketType.CruxInstantPacket:
                CruxInstantPacket instantPacket = (CruxInstantPacket) packet;
                checkRegisterCapability(instantPacket.getInstantType());
                break;

            case Packet.PacketType.CruxDeltaPacket:
                CruxDeltaPacket deltaPacket = (CruxDeltaPacket) packet;
                checkRegisterCapability(deltaPacket.getAccumType());
                break;

            case Packet.PacketType.CruxRateAccumPacket:
                CruxRateAccumPacket rateAccumPacket = (CruxRateAccumPacket) packet;
                checkRegisterCapability(rateAccumPacket.getInstantType());
                checkRegisterCapability(rateAccumPacket.getAccumType());

                break;
        }
    }

    private void checkRegisterCapability(@NonNull CruxDataType cdt) {
        int cdtCode = cdt.getCode();
        // Check-and-mark is atomic under the lock, so if two threads see the same code only the
        // first one registers; registerCapability itself runs outside the lock. A code is marked
        // even when the switch below ignores its type, so later packets with that type return
        // early.
        synchronized (lock) {
            int index = lock.cdts.indexOfKey(cdtCode);
            if (index >= 0) {
                return; // Capability already registered
            } else {
                lock.cdts.put(cdtCode, true); // Register so not called again
            }
        }

        // For example, the first POWER_BIKE packet registers BikePower, and later POWER_BIKE
        // packets return early above. The four gear types have distinct codes, so GearSelection
        // can be registered up to four times, once per gear type seen.
        switch (cdt) {
            case POWER_BIKE:
                mConnectionParams.registerCapability(mContext, CapabilityType.BikePower);
                break;
            case CADENCE_BIKE:
                mConnectionParams.registerCapability(mContext, CapabilityType.BikeCadence);
                break;
            case SPEED_BIKE:
                mConnectionParams.registerCapability(mContext, CapabilityType.BikeSpeed);
                break;
            case CADENCE_RUN:
                mConnectionParams.registerCapability(mContext, CapabilityType.RunCadence);
                break;
            case SPEED_RUN:
                mConnectionParams.registerCapability(mContext, CapabilityType.RunSpeed);
                break;
            case HEARTRATE:
                mConnectionParams.registerCapability(mContext, CapabilityType.Heartrate);
                break;
            case GEAR_INDEX_FRONT:
            case GEAR_INDEX_REAR:
            case GEAR_COUNT_FRONT:
            case GEAR_COUNT_REAR:
                mConnectionParams.registerCapability(mContext, CapabilityType.GearSelection);
                break;
        }
    }

}
