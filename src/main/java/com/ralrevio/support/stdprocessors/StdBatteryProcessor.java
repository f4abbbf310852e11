/*
 * Tracks battery state for one sensor and reports it through the battery-info interface. Its
 * inputs are battery capabilities and sensor-manager and sensor status callbacks. Every incoming
 * level, percent or voltage passes through a register method that locks ML and gets a
 * per-component packet from registerBattery. That method drops UNKNOWN and SYSTEM entries once
 * more specific component types show up. Any change sets a flag that the next onPoll turns into a
 * local broadcast for the nested Listener, and a low combined level sends a one-time warning
 * broadcast.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.io.JsonWriter;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Array;
import com.ralrevio.connector.capabilities.Battery;
import com.ralrevio.connector.capabilities.bolt.BoltSensor;
import com.ralrevio.connector.packets.batt.BatteryPacket;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.codecs.bolt.CruxBoltSensorStatus;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorComponentType_;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdsensors.StdSensorBatteryInfo;
import com.ralrevio.support.stdworkout.StdValue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class StdBatteryProcessor extends StdProcessor implements StdSensorBatteryInfo,
        Battery.Listener, BoltSensor.Listener {

    /**
     * Receiving side of the processor's broadcasts: subclasses override the two empty hooks, which
     * get the sensor id the senders pack as the intent's single integer.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdBatteryProcessor.";
        
        private static final String LOW_BATT = PREFIX + "LOW_BATT";
        private static final String CHANGED = PREFIX + "CHANGED";
        
        private static void notifyLowBatteryWarning(Context context, int sensorId) {
            sendLocalBroadcast(context, createIntegerIntent(LOW_BATT, sensorId));
        }
        
        private static void notifyBatteryChanged(Context context, int sensorId) {
            sendLocalBroadcast(context, createIntegerIntent(CHANGED, sensorId));
        }
        
        @SuppressWarnings("unused")
        protected void onLowBatteryWarning(int sensorId) {}
        
        @SuppressWarnings("unused")
        protected void onBatteryChanged(int sensorId) {}
        
        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(LOW_BATT);
            filter.addAction(CHANGED);
        }
        
        /**
         * Actions other than the two added in populateFilter fall through unhandled.
         */
        @Override
        protected void onReceive(String action, Intent intent) {
            if (action.equals(LOW_BATT)) {
                onLowBatteryWarning(extractIntegers(intent)[0]);
            } else if (action.equals(CHANGED)) {
                onBatteryChanged(extractIntegers(intent)[0]);
            }
        }
    }

    /**
     * Holds all mutable state. Every access in the processor happens inside synchronized (ML), and
     * because Java monitors are reentrant, register methods can call registerBattery and
     * getBatteryLevel while already holding the lock.
     */
    private static class MustLock {
        
        final Map<Integer, BatteryPacket> batteries = new HashMap<Integer, BatteryPacket>();
        
        boolean isCharging;
        
        private final Array<Battery> mCaps = new Array<Battery>();
        
        /**
         * Percent from the bolt sensor manager status; when valid it takes precedence over the
         * percent from the caps
         */
        int percentFromBSensorBatteryData = -1; 
        
        /**
         * Set after the low-battery broadcast and never cleared, so the warning fires at most once
         * per processor.
         */
        boolean lowBatteryEventSent = false;

        /**
         * Both block flags are only ever OR-ed to true, so once a type is blocked it stays
         * blocked.
         */
        private boolean blockUnknownBattery;
        private boolean blockSystemBattery;
        
        /**
         * Raised by any register change and cleared by onPoll after broadcasting, so several
         * changes between polls yield one notification.
         */
        boolean changed = false;
    }

    private final MustLock ML = new MustLock();

    public StdBatteryProcessor(Parent parent, Battery cap) {
        super(parent, "StdBatteryProcessor");
        addCap(cap);
    }

    public StdBatteryProcessor(Parent parent, BoltSensor bSensor) {
        super(parent, "StdBatteryProcessor");
        addCap(bSensor);
    }

    /**
     * The capability is stored under the lock for later read requests. The listener is then
     * attached and current readings are replayed outside the lock, since each register method
     * takes the lock itself.
     */
    public void addCap(Battery cap) {
        synchronized (ML) {
            ML.mCaps.add(cap);
        }
        cap.addListener(this);
        for (Battery.Data data : cap.getBatteryData()) {
            onBatteryData(data);
        }
    }

    /**
     * Sensors added here are not put in mCaps, so sendReadBatteryData never reaches them; the
     * current manager status is applied at once when one exists.
     */
    public void addCap(BoltSensor bSensor) {
        bSensor.addListener(this);
        BoltSensor.BSensorManagerStatus managerStatus = bSensor.getSensorManagerStatus();
        if (managerStatus != null) {
            onSensorManagerStatus(managerStatus);
        }
    }

    /**
     * A new list lets callers iterate without holding ML, though its packets are the same objects
     * the map holds.
     */
    @Override
    public Collection<Battery.Data> getBatteries() {
        synchronized (ML) {
            return new ArrayList<Battery.Data>(ML.batteries.values());
        }
    }

    @Override
    public Battery.Data getBattery(int componentType) {
        synchronized (ML) {
            return ML.batteries.get(componentType);
        }
    }

    @Override
    public int getBatteryCount() {
        synchronized (ML) {
            return ML.batteries.size();
        }
    }

    /**
     * Entries with UNKNOWN level are skipped. The first known level seeds the result, and a later
     * one replaces it whenever isLowerLevel on the current result returns true. UNKNOWN is
     * returned when no entry has a known level.
     */
    @Override
    public Battery.BatteryLevel getBatteryLevel() {
        synchronized (ML) {
            Battery.BatteryLevel found = Battery.BatteryLevel.UNKNOWN;
            for (BatteryPacket batteryData : ML.batteries.values()) {
                final Battery.BatteryLevel level = batteryData.getLevel();
                if (level == Battery.BatteryLevel.UNKNOWN) {
                    // ignore
                } else if (found == Battery.BatteryLevel.UNKNOWN) {
                    found = level;
                } else if (found.isLowerLevel(level)) {
                    found = level;
                }
            }
            return found;
        }
    }

    /**
     * The manager percent wins when it is in 0..100. Otherwise the highest non-negative entry
     * percent is returned (entries at 40 and 75 give 75), or -1 when none qualifies, including
     * when the map is empty.
     */
    @Override
    public int getBatteryPercent() {
        synchronized (ML) {
            if (ML.percentFromBSensorBatteryData >= 0 && ML.percentFromBSensorBatteryData <= 100) {
                return ML.percentFromBSensorBatteryData;
            }

            int found = -1;
            for (Battery.Data data : ML.batteries.values()) {
                final int percent = data.getPercent();
                if (percent < 0) {
                    // ignore
                } else if (found == -1) {
                    found = percent;
                } else if (found < percent) {
                    found = percent; // take highest percentage
                }
            }
            return found;
        }
    }
    
    /**
     * Negative voltages are skipped and the highest remaining one is returned, or null if none is
     * left.
     */
    @Override
    public Float getBatteryVoltage() {
        synchronized (ML) {
            Float found = null;
            for (Battery.Data data : ML.batteries.values()) {
                final float voltage = data.getVoltage();
                if (voltage < 0) {
                    // ignore
                } else if (found == null) {
                    found = voltage;
                } else if (found < voltage) {
                    found = voltage; // take highest voltage
                }
            }
            return found;
            
        }
    }

    @Override
    public boolean isBatteryCharging() {
        synchronized (ML) {
            return ML.isCharging;
        }
    }

    /**
     * Each register call rejects its own out-of-range value, so an update carrying only a level
     * changes just the level.
     */
    @Override
    public void onBatteryData(Battery.Data data) {
        final int type = data.getComponentType();
        registerLevel(type, data.getLevel());
        registerPercent(type, data.getPercent());
        registerVoltage(type, data.getVoltage());
    }

    @Override
    public void onPoll(long now) {
        super.onPoll(now);
        
        synchronized (ML) {
            if (ML.changed) {
            	Log.v(TAG, "onPoll changed");
                Listener.notifyBatteryChanged(getContext(), getSensorId());
                
                ML.changed = false;
            }
        }
        
        // The re-read runs only when now is an exact multiple of 60, for example at 120 but not at
        // 121.
        if (now % 60 == 0) {
            // Periodically re-read the battery data
        	sendReadBatteryData();
        }
        
    }

    /**
     * The manager percent is kept raw even when out of range, in which case getBatteryPercent
     * ignores it. It is also registered as a packet, under component type 13 for one product type
     * and SYSTEM (1) otherwise.
     */
    @Override
    public void onSensorManagerStatus(BoltSensor.BSensorManagerStatus status) {
        synchronized (ML) {
            BoltSensor.BSensorBatteryData bsensorData = status.getBatteryData();
            
            registerCharging(bsensorData.isBatteryCharging());
            
            final int bsensorPercent = bsensorData.getBatteryPercent();
            ML.percentFromBSensorBatteryData = bsensorPercent;
            
            switch (getProductType()) {
            case WAHOO_POWER_PEDALS_LEFT:
                registerPercent(13, bsensorPercent);
                break;
            default:
                registerPercent(1, bsensorPercent); // SYSTEM
                break;
            }
        }
    }
    
    /**
     * A percent of 255 is dropped before touching state. Otherwise the percent is recorded under
     * component type 12 only when the product type is 86.
     */
    @Override
    public void onSensorStatus(CruxBoltSensorStatus sensorStatus) {

        final int batteryPercent = sensorStatus.getBatteryPercent();
        if (batteryPercent == 255) {
            // no battery data
            return;
        }

        if (sensorStatus.getProductType() == 86) {
            registerPercent(12, batteryPercent);
        }
    }

    /**
     * Writes one object per entry, named by its component type. An UNKNOWN level is left out, as
     * is any voltage or percent that is not positive, so a reading of exactly 0 is omitted. The
     * charging flag and the raw manager percent, possibly -1, follow.
     */
    @Override
    public void toJson(JsonWriter dest, boolean debug) throws IOException {
        super.toJson(dest, debug);

        synchronized (ML) {
            for (BatteryPacket batteryPacket : ML.batteries.values()) {
                dest.beginObject(CruxSensorComponentType_.CruxSensorComponentType.toString(batteryPacket.getComponentType()));

                final Battery.BatteryLevel level = batteryPacket.getLevel();
                final float voltage = batteryPacket.getVoltage();
                final int percent = batteryPacket.getPercent();

                if (level != Battery.BatteryLevel.UNKNOWN) {
                    dest.put("level", level);
                }
                if (voltage > 0) {
                    dest.put("voltage", voltage);
                }
                if (percent > 0) {
                    dest.put("percent", percent);
                }

                dest.endObject();
            }

            dest.put("charging", ML.isCharging);
            dest.put("percentBSensor", ML.percentFromBSensorBatteryData);
        }
    }

    public void sendReadBatteryData() {
        synchronized (ML) {
            for (Battery battery : ML.mCaps) {
                battery.sendReadBatteryData();
            }
        }
    }
    
    /**
     * Returns the entry to update, or null when the type is blocked. Trace: an UNKNOWN (0) update
     * is stored as SYSTEM (1). A later type-13 update then sets blockSystemBattery, removes keys 1
     * and 0, and gets its own entry. After that, SYSTEM updates return null, and so do UNKNOWN
     * ones, which are promoted to 1 first while no SYSTEM type has been seen.
     */
    private BatteryPacket registerBattery(int componentType) {
        synchronized (ML) {
            // UNKNOWN (0) battery is only allowed through until a SYSTEM (1) battery is seen
            ML.blockUnknownBattery |= (componentType == 1);
            
            // Multi-battery component types block the SYSTEM battery
            ML.blockSystemBattery |= (componentType == 13);
            ML.blockSystemBattery |= (componentType == 12);
            
            ML.blockSystemBattery |= (componentType == 2);
            ML.blockSystemBattery |= (componentType == 3);
            
            if (ML.blockUnknownBattery) {
                // we know we have SYSTEM battery so remove from batteries
                final BatteryPacket remove = ML.batteries.remove(0);
                if (remove != null) {
                    Log.v(TAG, "registerBattery remove UNKNOWN (blocked by SYSTEM)");
                }

                if (componentType == 0) {
                    Log.v(TAG, "registerBattery ignore UNKNOWN (blocked by SYSTEM)");
                    return null;
                }
            } else if (componentType == 0) {
                // What we call UNKNOWN battery is really SYSTEM battery
                Log.v(TAG, "registerBattery promote UNKNOWN to SYSTEM");
                componentType = 1;
            }

            if (ML.blockSystemBattery) {
                // we know we have multiple batteries so remove SYSTEM and UNKNOWN from batteries
                BatteryPacket remove;
                remove = ML.batteries.remove(1);
                if (remove != null) {
                    Log.e(TAG, "registerBattery remove SYSTEM (blocked by multi-batt)");
                }
                remove = ML.batteries.remove(0);
                if (remove != null) {
                    Log.e(TAG, "registerBattery remove UNKNOWN (blocked by multi-batt)");
                }

                if (componentType == 1) {
                    Log.v(TAG, "registerBattery ignore SYSTEM (blocked by multi-batt)");
                    return null;
                }
            }

            // New entries start with UNKNOWN level and -1 placeholders, which the getters and
            // toJson treat as absent.
            BatteryPacket battery = ML.batteries.get(componentType);
            if (battery == null) {
                battery = new BatteryPacket(0xCF, componentType, Battery.BatteryLevel.UNKNOWN, -1, -1f);
                ML.batteries.put(componentType, battery);
            }
            return battery;
        }
    }

    /**
     * Only a real change of charging state raises the flag, so repeated identical statuses cause
     * no broadcast.
     */
    private void registerCharging(boolean charging) {
        synchronized (ML) {
            if (ML.isCharging == charging) {
                return;
            }

            Log.v(TAG, "registerCharging", ML.isCharging, charging);

            ML.changed = true;
            ML.isCharging = charging;
        }
    }

    /**
     * UNKNOWN levels return before locking, so they never create an entry or overwrite a known
     * level.
     */
    private void registerLevel(int componentType, Battery.BatteryLevel level) {
        if (level == Battery.BatteryLevel.UNKNOWN) {
            return;
        }

        synchronized (ML) {
            final BatteryPacket batt = registerBattery(componentType);
            if (batt == null) {
                return;
            }
            
            // The low-battery check runs only when setLevel reports a change, and it tests the
            // combined level across all entries, not just this one.
            if (batt.setLevel(level)) {
                Log.v(TAG, "registerLevel", batt);

                ML.changed = true;
                
                if (!ML.lowBatteryEventSent && getBatteryLevel().isLow()) {
                    Listener.notifyLowBatteryWarning(getContext(), getSensorId());
                    ML.lowBatteryEventSent = true;
                }
            }
        }
    }

    private void registerPercent(int componentType, int percent) {
        if (percent < 0 || percent > 100) {
            return;
        }
        
        synchronized (ML) {
            final BatteryPacket batt = registerBattery(componentType);
            if (batt == null) {
                return;
            }
            
            if (batt.setPercent(percent)) {
                Log.v(TAG, "registerPercent", batt);
                ML.changed = true;
            }
        }
    }
    
    /**
     * Zero is stored here, though toJson leaves it out.
     */
    private void registerVoltage(int componentType, float voltage) {
        if (voltage < 0) {
            return;
        }
        
        synchronized (ML) {
            final BatteryPacket batt = registerBattery(componentType);
            if (batt == null) {
                return;
            }
            
            if (batt.setVoltage(voltage)) {
                Log.v(TAG, "registerVoltage", batt);
                ML.changed = true;
            }
        }
    }

    /**
     * Battery state is read through the battery-info methods, so null comes back for every
     * definition.
     */
    @Override
    public StdValue getValue(CruxDefn value) {
        return null;
    }
}
