/*
 * Turns temperature readings carried in device packets into a temperature capability. It keeps the
 * latest accepted reading and pushes each new one to listeners. processPacket takes the Celsius
 * value from packets of type 0x90 and hands it to onTempChanged. onTempChanged admits at most one
 * reading per five seconds under the MustLock monitor, stores it, registers the capability and
 * posts it to listeners on the callback handler. getTemperatureData reads the stored reading under
 * the same monitor.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.datatypes.Temperature;
import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.TemperatureCapability;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.dwe.DWE_Packet;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * This TemperatureCapability implementation provides temperature data.
 */
public class TempHelper extends CharacteristicHelper implements TemperatureCapability {

    /**
     * Copy-on-write set, so the posted runnable can iterate while other threads add or remove
     * listeners; adding the same listener twice keeps one entry.
     */
    private final Set<Listener> mListeners;
    /**
     * Monitor and holder for the last accepted reading; its data field is read and written only
     * inside synchronized(lock).
     */
    private final MustLock lock;

    public TempHelper(Observer observer) {
        super(observer, "TempHelper");
        this.mListeners = new CopyOnWriteArraySet<Listener>();
        this.lock = new MustLock();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public Data getTemperatureData() {
        synchronized (lock) {
            // Null until the first reading has been accepted.
            return lock.data;
        }
    }

    public void onTempChanged(double temperatureDegC, long timeNs) {
        TemperatureCapabilityData data;
        synchronized (lock) {
            long nowMs = TimeInstant.nowMs();
            // A reading is kept only if none is stored yet or the stored one is at least 5000 ms
            // old. Readings at 0, 3000 and 5000 ms keep the first and third, and the 3000 ms one
            // is dropped without any notification.
            if (lock.data == null || (nowMs - lock.data.getTimeMs() >= 5000)) {
                // The stored millisecond time is the clock at acceptance, not derived from timeNs;
                // timeNs is carried along unchanged for listeners.
                data = new TemperatureCapabilityData(nowMs, 
                        Temperature.fromDegreesCelsius(temperatureDegC), timeNs);
                lock.data = data;
            } else {
                data = null;
            }
        }
        // Registration and notification run after the monitor is released, so listener dispatch
        // does not happen while the lock is held.
        if (data != null) {
            registerCapability(Capability.CapabilityType.TemperatureCapability);
            notifyTemperatureData(data);
        }
    }

    @Override
    public void processPacket(Packet packet) {
        switch (packet.getPacketType()) {
            case 0x90:
                Double temperatureDegC = ((DWE_Packet) packet).getTemperatureDegC();
                // Packets that carry no temperature value are skipped.
                if (temperatureDegC != null) {
                    onTempChanged(temperatureDegC, System.nanoTime());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    private void notifyTemperatureData(final Data data) {
        Log.v(TAG, "notifyTemperatureData", data);
        // With no listeners nothing is posted; otherwise the data is delivered on the callback
        // handler, not on the calling thread.
        if (mListeners.isEmpty()) {
            return;
        }
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onTemperatureData(data);
                }
            }
        });
    }

    private static class MustLock {
        Data data = null;
    }

    private static class TemperatureCapabilityData extends CapabilityData implements Data {
        private final Temperature temperature;
        private final long timeNs;

        public TemperatureCapabilityData(long timeMs, Temperature temperature, long timeNs) {
            super(timeMs);
            this.temperature = temperature;
            this.timeNs = timeNs;
        }

        @Override
        public Temperature getTemperature() {
            return temperature;
        }

        @Override
        public long getTimeNs() {
            return timeNs;
        }

        @Override
        public String toString() {
            return temperature.toString();
        }
    }

}
