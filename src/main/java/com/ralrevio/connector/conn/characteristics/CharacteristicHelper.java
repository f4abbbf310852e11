package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.threading.Handler;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Capability.CapabilityType;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.crux.sensor.CruxSensor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Base class for helper classes that handle different services. These helper classes implement a capability.
 */
public abstract class CharacteristicHelper implements Capability, JsonWriter.IJsonWriter {
    /** Hides Capability.Data, and being private is not inherited: a helper's Data is its capability's. */
    private interface Data {}

    /**
     * An interface that the helper classes must implement to be notified on certain events.
     */
    public static interface Observer {
        /**
         * A new capability was detected.
         *
         * @param capabilityType
         */
        public void onNewCapabilityDetected(CapabilityType capabilityType);

        /**
         * @return the product type of the associated device.
         */
        public ProductType getProductType();

        /**
         * The standard capability lookup.
         *
         * @param capabilityType
         * @return Capability or null if not available.
         */
        public Capability getCurrentCapability(CapabilityType capabilityType);

        /**
         * @return true if the underlying sensor is currently connected.
         */
        boolean isConnected();

        /**
         * @return prefix for logs
         */
        String getLogPrefix();
    }

    /**
     * Monitor object. currentCapabilityTypes must only be read or changed inside synchronized
     * (lock).
     */
    private static final class MustLock {
        /**
         * Current observed capabilities
         */
        final Set<CapabilityType> currentCapabilityTypes = EnumSet.noneOf(CapabilityType.class);
    }
    
	private final MustLock          lock    = new MustLock();
	
	protected final Log.LogTag	        TAG;

    /**
     * Observer capability callbacks are posted through this handler rather than run on the thread
     * that registers them.
     */
    protected final Handler         mCallbackHandler = Handler.main("CharacteristicHelper");

    private final Observer          mObserver;
	private final CruxSensor        mCruxSensor;
	
	/**
	 * Non-crux constructor.
	 */
	public CharacteristicHelper(Observer observer, String subtag) {
		// observer must be non-null: its log prefix is read here and it is kept for later calls.
		TAG = new Log.LogTag(subtag, observer.getLogPrefix());
		mCruxSensor = null;
		mObserver = observer;
	}
	
	/**
	 * Crux constructor.
	 */
	public CharacteristicHelper(CruxSensor cruxSensor, Observer observer, String subtag) {
		TAG = new Log.LogTag(subtag, observer.getLogPrefix());
		mCruxSensor = cruxSensor;
		mObserver = observer;
	}

	public CruxSensor getCruxSensor() { 
		return mCruxSensor; 
	}
	
	public CruxSensor getCruxSensorNonNull() { 
		return mCruxSensor; 
	}
	
	/**
	 * Returns this helper itself when the type is registered, otherwise null.
	 */
	public Capability getCurrentCapability(CapabilityType type) {
        synchronized (lock) {
            if (lock.currentCapabilityTypes.contains(type)) {
                return this;
            } else {
                return null;
            }
        }
	}
    
    public Collection<CapabilityType> getCurrentCapabilityTypes() {
        synchronized (lock) {
            // Returns a copy so callers can iterate without holding the lock. Order is enum
            // declaration order, from the EnumSet.
            return new ArrayList<>(lock.currentCapabilityTypes);
        }
    }
    
    /**
     * @return true if the underlying sensor is connected.
     */
    public boolean isConnected() {
        return mObserver.isConnected();
    }

	/**
	 * Process the received packet for the service.
	 * 
	 * @param packet
	 */
	public abstract void processPacket(Packet packet);

	/**
	 * Clear all listeners; called when the device is disconnecting or disconnected.
	 */
    protected abstract void clearListeners();

	/**
	 * Override to process incoming crux events.
	 */
	public void onCruxEvent(int eventType, int extra, Object payload) { 
	    // NO-OP
	}
	
    /**
     * Default lifecycle hooks do nothing. Subclasses override only what they need.
     */
    protected void onDeviceConnecting() { 	}

    protected void onDeviceConnected() { }

    protected void onDeviceNotConnected() { }
    
    protected void onDeviceDisconnected() { }

    protected void onDeviceDisconnecting() {	}
    
    /**
     * Call this when the service has been able to determine that there is certain capability available. This method will only update the capability
     * if it does not already exist.
     *
     * @param capabilityType
     * @return false if already registered.
     */
    protected boolean registerCapability(final CapabilityType capabilityType) {
        // Check and add happen under one lock, so concurrent calls for the same type notify the
        // observer once.
        synchronized (lock) {
            if (lock.currentCapabilityTypes.contains(capabilityType)) {
                return false;
            } else {
                lock.currentCapabilityTypes.add(capabilityType);
                Log.d(TAG, "registerCapability", capabilityType.name());

                // Posted rather than called, so observer code never runs while the lock is held.
                // The notification arrives after this method returns.
                mCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getObserver().onNewCapabilityDetected(capabilityType);
                    }
                });
                return true;
            }
        }
    }

    /**
     * Final so the order of hooks is fixed. Each state except CONNECTED first calls
     * onDeviceNotConnected. On the disconnect paths clearListeners runs last, after the state
     * hook. Registered capabilities are never removed here and persist across reconnects.
     */
    public final void onDeviceConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState sensorConnectionState) {
        // No default: states other than these four are ignored.
        switch (sensorConnectionState) {
            case CONNECTING:
                onDeviceNotConnected();
                onDeviceConnecting();
                break;
            case CONNECTED:
                onDeviceConnected();
                break;
            case DISCONNECTING:
                onDeviceNotConnected();
                onDeviceDisconnecting();
                clearListeners();
                break;
            case DISCONNECTED:
                onDeviceNotConnected();
                onDeviceDisconnected();
                clearListeners();
                break;
        }        
    }

    protected Observer getObserver() {
        return mObserver;
    }

    @Override
    public void   toJson(JsonWriter writer, boolean minimal) throws IOException {
        writer.put("class",     getClass().getSimpleName());
        writer.put("cruxSensor", mCruxSensor != null);
        
        // Read under the lock so the set is not written while it is being serialized.
        synchronized (lock) {
            writer.putArrayOfEnums("capTypes", lock.currentCapabilityTypes);
        }
    }
    
    @Override
    public final String         toString() {
        // Uses only the log tag.
        return TAG.toString();
    }
}
