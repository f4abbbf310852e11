/*
 * Collects battery packets for each component, grades their percentage into a level that depends
 * on product type, and posts each update to listeners via mCallbackHandler. processPacket filters
 * by product type and packet type and fills in a missing level. It then either merges the packet
 * into the stored entry for its component or stores it as new. getBatteryPercent reports the
 * highest valid percent across components. sendReadBatteryData asks the Observer to queue
 * characteristic reads.
 */
package com.ralrevio.connector.conn.characteristics;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.connector.conn.devices.btle.BTLEQueueResult;
import com.ralrevio.connector.packets.Packet;
import com.ralrevio.connector.packets.batt.BatteryPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public class Batt_Helper extends CharacteristicHelper implements Battery {

    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    //
    // MUST LOCK (lock) when accessing
    //

    private static class MustLock {
        /**
         * Keyed by component type. The stored packet is the first one seen for that component, and
         * later packets are merged into it in place.
         */
        Map<Integer, BatteryPacket> batteries = new HashMap<>();
        /**
         * Cached from the observer the first time getProductType runs; read it only through that
         * method.
         */
        ProductType productType_DoNotUseDirectly;
    }

    private final MustLock lock = new MustLock();

    //-------------------------------------------------------------------------------
    // Implementation

    public interface Observer extends CharacteristicHelper.Observer {
        /**
         * Lets this helper queue characteristic reads by id. getObserver casts the base observer
         * to this type, so the observer passed in must implement it.
         */
        public BTLEQueueResult queueRead(int characteristicId);
    }

    public Batt_Helper(Observer observer) {
        super(observer, "Batt_Helper");
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public Collection<Data> getBatteryData() {
        synchronized (lock) {
            // The list is new, but its elements are the stored packets themselves.
            return new ArrayList<Data>(lock.batteries.values());
        }
    }

    @Override
    public int getBatteryPercent() {
        synchronized (lock) {
            // Negative percents are skipped, and -1 is returned when no component has a valid
            // value; for example, percents -1, 40 and 75 give 75.
            int cMax = -1;
            for (final Data data : lock.batteries.values()) {
                int cVal = data.getPercent();
                if (cVal >= 0 && (cMax == -1 || cMax < cVal))
                    cMax = cVal;
            }
            return cMax;
        }
    }

    @Override
    public void processPacket(Packet packet) {
        ProductType productType = getProductType();

        // Some product types don't get battery data

        if (!productType.showBattery())
            return;

        int packetType = packet.getPacketType();

        // Battery packet types: 1, 41, 207
        if (packetType == 1 || packetType == 41 || packetType == 207) {
            // Registered before the STAGES_POWER check, so the capability is registered even when
            // that packet is then ignored.
            registerCapability(Capability.CapabilityType.Battery);

            // For STAGES_POWER, type 1 packets are ignored and only the other battery packet types
            // are used.
            if (packetType == 1 && productType == ProductType.STAGES_POWER) {
                return;
            }

            // All three packet types are cast to BatteryPacket without further checks.
            BatteryPacket batteryPacket = (BatteryPacket) packet;

            int percent = batteryPacket.getPercent();

            // A level the packet already carries is kept. Only UNKNOWN is replaced, and only when
            // percent is zero or more.
            if (percent >= 0 && batteryPacket.getLevel() == BatteryLevel.UNKNOWN) {
                // Don't bother setting this if percent is invalid
                BatteryLevel level = getBatteryLevel(percent, productType);
                batteryPacket.setLevel(level);
            }

            // Merge with any known data for the same component

            synchronized (lock) {
                BatteryPacket batteryInfo = lock.batteries.get(batteryPacket.getComponentType());
                if (batteryInfo != null) {
                    // Listeners receive the stored merged object, not the incoming packet.
                    batteryInfo.merge(batteryPacket);
                    notifyBatteryData(batteryInfo);
                } else {
                    lock.batteries.put(batteryPacket.getComponentType(), batteryPacket);
                    notifyBatteryData(batteryPacket);
                }
            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendReadBatteryData() {
        Observer observer = getObserver();
        // STAGES_POWER queues one read and every other product queues three; the queue results are
        // ignored and true is always returned.
        switch (getProductType()) {
            case STAGES_POWER:
                observer.queueRead(10779);
                break;
            default:
                observer.queueRead(10777);
                observer.queueRead(10779);
                observer.queueRead(10778);
                break;
        }
        return true;
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected Observer getObserver() {
        return (Observer) super.getObserver();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
    }

    /**
     * Thresholds differ by product. For power pedals and STAGES_POWER, above 15 is GOOD, 6 to 15
     * LOW and 1 to 5 CRITICAL. SHIMANO_DI2 gives GOOD from 20 up. All others give 51 and up GOOD,
     * 11 to 50 LOW and 1 to 10 CRITICAL. Zero, which processPacket can pass in, gives UNKNOWN and
     * logs an error.
     */
    private BatteryLevel getBatteryLevel(int percent, ProductType productType) {
        switch (productType) {
            case WAHOO_POWER_PEDALS_LEFT:
            case WAHOO_POWER_PEDALS_RIGHT:
            case STAGES_POWER:
                if (percent > 15) {
                    return BatteryLevel.GOOD;
                } else if (percent > 5) {
                    return BatteryLevel.LOW;
                } else if (percent > 0) {
                    return BatteryLevel.CRITICAL;
                } else {
                    Log.e(TAG, "getBatteryLevel invalid percent", percent);
                    return BatteryLevel.UNKNOWN;
                }

            case SHIMANO_DI2:
                if (percent >= 20) {
                    return BatteryLevel.GOOD;
                } else if (percent > 5) {
                    return BatteryLevel.LOW;
                } else if (percent > 0) {
                    return BatteryLevel.CRITICAL;
                } else {
                    Log.e(TAG, "getBatteryLevel invalid percent", percent);
                    return BatteryLevel.UNKNOWN;
                }

            default:
                if (percent >= 51) {
                    return BatteryLevel.GOOD;
                } else if (percent >= 11) {
                    return BatteryLevel.LOW;
                } else if (percent > 0) {
                    return BatteryLevel.CRITICAL;
                } else {
                    Log.e(TAG, "getBatteryLevel invalid percent", percent);
                    return BatteryLevel.UNKNOWN;
                }
        }
    }

    /**
     * The observer is asked again on each call until it returns a non-null value; after that the
     * cached type is reused.
     */
    private ProductType getProductType() {
        synchronized (lock) {
            if (lock.productType_DoNotUseDirectly == null) {
                lock.productType_DoNotUseDirectly = getObserver().getProductType();
            }
            return lock.productType_DoNotUseDirectly;
        }
    }

    private void notifyBatteryData(final Data batt) {
        Log.v(TAG, "notifyBatteryData", batt);

        if (mListeners.isEmpty())
            return;

        final CopyOnWriteArraySet<Listener> xl = mListeners;

        // Called while processPacket holds the lock, but listeners run later on mCallbackHandler,
        // outside the lock.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : xl) {
                    listener.onBatteryData(batt);
                }
            }
        });
    }

}
