/*
 * Turns tap counters carried in MAM and TXMAC packets into accumulated tap totals per tap type,
 * and reports them to DeviceTap listeners. processPacket routes each counter to processPacketData.
 * On the first counter for a tap type, that method creates a CodedValueAccumulator and registers
 * the DeviceTap capability. On later counters it stores a new DeviceTapData and notifies listeners
 * only when registerValue returns true. The accumulators and the latest data live in the MustLock
 * object, which getDeviceTapData, resetDeviceTapData and processPacketData all synchronize on.
 * Listener callbacks are posted to mCallbackHandler rather than called directly.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.CapabilityData;
import com.ralrevio.connector.capabilities.DeviceTap;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.mam.MAM_Packet;
import com.ralrevio.connector.packets.txmac.TXMAC_Packet;
import com.ralrevio.connector.util.CodedValueAccumulator;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class DT_Helper extends CharacteristicHelper implements DeviceTap {

    /**
     * Immutable snapshot of one tap type's accumulated total at a given time; a new instance
     * replaces the old one on each change.
     */
    private static class DeviceTapData extends CapabilityData implements DeviceTap.Data {

        private final TapType tapType;
        private final long accumulatedTaps;

        public DeviceTapData(long timeMs, TapType tapType, long accumulatedTaps) {
            super(timeMs);
            this.tapType = tapType;
            this.accumulatedTaps = accumulatedTaps;
        }

        @Override
        public TapType getTapType() {
            return tapType;
        }

        @Override
        public long getAccumulatedTaps() {
            return accumulatedTaps;
        }

        @Override
        public String toString() {
            return "DeviceTapData [tapType=" + tapType + ", accumulatedTaps=" + accumulatedTaps
                    + "]";
        }
    }

    /**
     * A copy-on-write set: adding the same listener twice keeps one entry, and the posted loops
     * iterate a snapshot even if listeners change meanwhile.
     */
    private final CopyOnWriteArraySet<DeviceTap.Listener> mListeners = 
            new CopyOnWriteArraySet<DeviceTap.Listener>();

    private final MustLock lock = new MustLock();

    /**
     * Both maps are read and written only inside synchronized (lock) blocks in this class.
     */
    private static class MustLock {

        // Most recent DeviceTap Data
        final Map<TapType, DeviceTap.Data> datas = new HashMap<TapType, DeviceTap.Data>();

        // HashMap containing CodedValueAccumulator
        final Map<TapType, CodedValueAccumulator> tapCounters = new HashMap<TapType, CodedValueAccumulator>();
    }

    public DT_Helper(Observer observer) {
        super(observer, "DT_Helper");
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    //--------------------------------------------------------------------------------------------
    // DeviceTap Interface
    //--------------------------------------------------------------------------------------------

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public Data getDeviceTapData(TapType tapType) {
        // Returns null before the second counter for a tap type, because the first counter only
        // seeds the accumulator. It also returns null after a reset.
        synchronized (lock) {
            return lock.datas.get(tapType);
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }    
        
    @Override
    public void resetDeviceTapData(final TapType tapType) {
        Log.d(TAG, "resetDeviceTapData", tapType);

        synchronized (lock) {
            // The accumulator is reset in place rather than removed, so the next counter goes
            // through registerValue and not through the first-counter path.
            CodedValueAccumulator acc = lock.tapCounters.get(tapType);
            if (acc != null) {
                acc.reset();
                lock.datas.remove(tapType);
            } else {
                Log.w(TAG, "resetDeviceTapData", tapType, "accumulator not found");
            }
        }

        // Listeners are told of the reset even when no accumulator was found.
        if (mListeners.isEmpty())
            return;

        // Posted after the lock is released, so listener code never runs while the maps are held.
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onDeviceTapDataReset(tapType);
                }
            }
        });
    }

    private void notifyDeviceTapData(final DeviceTap.Data data) {
        Log.v(TAG, "notifyDeviceTapData", data);

        if (mListeners.isEmpty())
            return;

        // Called from inside the lock in processPacketData; it only posts a Runnable, so listeners
        // still run outside the lock.
        mCallbackHandler.post(new Runnable() {

            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onDeviceTapData(data);
                }
            }
        });
    }

    @Override
    public void processPacket(Packet packet) {

        // Packet types other than these two are ignored.
        switch (packet.getPacketType()) {
            // MAM_Packet and TXMAC_Packet both report as TapType.DOUBLE, so they feed the same
            // accumulator.
            case Packet.PacketType.MAM_Packet:
                MAM_Packet mamPacket = (MAM_Packet) packet;
                // Packets without a counter are skipped and leave the accumulator unchanged.
                if (mamPacket.hasTapDetectEventCounter()) {
                    long tapEventCounter = mamPacket.getTapDetectEventCounter();
                    processPacketData(TapType.DOUBLE, tapEventCounter, mamPacket.getTimeMs());
                }
                break;

            case Packet.PacketType.TXMAC_Packet:
                TXMAC_Packet txPacket = (TXMAC_Packet) packet;
                if (txPacket.hasTapCount()) {
                    long tapCounter = txPacket.getTapCount();
                    processPacketData(TapType.DOUBLE, tapCounter, txPacket.getTimeMs());
                }
                break;
        }
    }

    private void processPacketData(TapType tapType, long counter, long timeMs) {
        synchronized (lock) {
            CodedValueAccumulator val = lock.tapCounters.get(tapType);
            // First counter for this tap type: it only becomes the accumulator's starting point.
            // No data is stored and no listener is notified for this packet.
            if (val == null) {
                val = new CodedValueAccumulator(counter, timeMs, 0xFF);
                lock.tapCounters.put(tapType, val);

                // Registered once per tap type. Both packet kinds map to DOUBLE, so this happens
                // once in practice.
                registerCapability(Capability.CapabilityType.DeviceTap);
            } else if (val.registerValue(counter, timeMs)) {
                // The stored total is the accumulator's running value, not the raw counter from
                // the packet.
                DeviceTapData tapData = new DeviceTapData(timeMs, tapType,
                        val.getAccumulatedValue());
                lock.datas.put(tapType, tapData);
                notifyDeviceTapData(tapData);
            }
        }
    }
}
