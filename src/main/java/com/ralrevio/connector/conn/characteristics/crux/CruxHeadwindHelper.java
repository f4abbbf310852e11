/*
 * Implements the Headwind capability on top of CruxSensor's headwind_getValue, headwind_setValue
 * and headwind_applyValues, addressing each setting by a numeric index. The same index pairs each
 * getter with its slot in sendSetConfiguration. Getters turn the no-value marker into null, so
 * callers can tell an unread value from a zero. Writes stage values, then a single
 * headwind_applyValues call commits them and its result is returned. HEADWIND events from
 * onCruxEvent become listener callbacks posted on mCallbackHandler, and the configuration callback
 * fires only when all six configuration values are readable.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Headwind;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.product_specific.headwind.CruxHeadwindCfg;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.crux.sensor.CruxSensorHeadwindEventType;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxHeadwindHelper extends CruxHelper implements Headwind {

    /**
     * Copy-on-write, so the posted runnables can iterate while listeners are added or removed on
     * other threads.
     */
    private final CopyOnWriteArraySet<Listener> mListeners;

    public CruxHeadwindHelper(CruxSensor sensor, CharacteristicHelper.Observer observer) {
        super(sensor, observer, "CruxHeadwindHelper");
        mListeners = new CopyOnWriteArraySet<>();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public Integer getFanSpeedMax() {
        // Index 7 is the same slot that sendSetConfiguration writes fanSpeedMax to. The int cast
        // truncates, so 40.9 becomes 40.
        float f = getCruxSensor().headwind_getValue(7);
        // 1.1754944e-38F is the value reported when no value could be read
        if (f == 1.1754944e-38F) {
            return null;
        } else {
            return (int) f;
        }
    }

    @Override
    public Integer getFanSpeedMin() {
        float f = getCruxSensor().headwind_getValue(8);
        if (f == 1.1754944e-38F) {
            return null;
        } else {
            return (int) f;
        }
    }

    @Override
    public Double getFanSpeedPercent() {
        // Widening the float to double loses nothing, so unlike the Integer getters no fraction is
        // dropped.
        float f = getCruxSensor().headwind_getValue(0);
        if (f == 1.1754944e-38F) {
            return null;
        } else {
            return (double) f;
        }
    }

    @Override
    public Integer getHrCeiling1() {
        float f = getCruxSensor().headwind_getValue(3);
        if (f == 1.1754944e-38F) {
            return null;
        } else {
            return (int) f;
        }
    }

    @Override
    public Integer getHrCeiling2() {
        float f = getCruxSensor().headwind_getValue(4);
        if (f == 1.1754944e-38F) {
            return null;
        } else {
            return (int) f;
        }
    }

    @Override
    public Integer getHrCeiling3() {
        float f = getCruxSensor().headwind_getValue(5);
        if (f == 1.1754944e-38F) {
            return null;
        } else {
            return (int) f;
        }
    }

    @Override
    public Integer getHrCeiling4() {
        float f = getCruxSensor().headwind_getValue(6);
        if (f == 1.1754944e-38F) {
            return null;
        } else {
            return (int) f;
        }
    }

    @Override
    public Integer getMode() {
        float f = getCruxSensor().headwind_getValue(1);
        if (f == 1.1754944e-38F) {
            return null;
        } else {
            return (int) f;
        }
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        registerCapability(Capability.CapabilityType.Headwind);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public boolean sendGetConfiguration() {
        // Sends nothing and always reports false, as do sendGetFanSpeedPercent, sendGetMode and
        // sendResetConfiguration.
        return false;
    }

    @Override
    public boolean sendGetFanSpeedPercent() {
        return false;
    }

    @Override
    public boolean sendGetMode() {
        return false;
    }

    @Override
    public boolean sendResetConfiguration() {
        return false;
    }

    @Override
    public boolean sendSetConfiguration(Integer hrCeiling1, Integer hrCeiling2, Integer hrCeiling3,
                                        Integer hrCeiling4, Integer fanSpeedMin, Integer fanSpeedMax) {
        // Only non-null arguments are staged, so a null leaves that slot as it was. One
        // headwind_applyValues call then commits whatever was staged. With all six null, apply
        // still runs and its result is returned.
        CruxSensor cruxSensor = getCruxSensor();
        if (hrCeiling1 != null) {
            cruxSensor.headwind_setValue(3, hrCeiling1);
        }
        if (hrCeiling2 != null) {
            cruxSensor.headwind_setValue(4, hrCeiling2);
        }
        if (hrCeiling3 != null) {
            cruxSensor.headwind_setValue(5, hrCeiling3);
        }
        if (hrCeiling4 != null) {
            cruxSensor.headwind_setValue(6, hrCeiling4);
        }
        if (fanSpeedMin != null) {
            cruxSensor.headwind_setValue(8, fanSpeedMin);
        }
        if (fanSpeedMax != null) {
            cruxSensor.headwind_setValue(7, fanSpeedMax);
        }
        return cruxSensor.headwind_applyValues();
    }

    @Override
    public boolean sendSetFanSpeedPercent(double fanSpeedPercent) {
        CruxSensor cruxSensor = getCruxSensor();
        // The double is narrowed to float before staging, so precision beyond float is lost.
        cruxSensor.headwind_setValue(0, (float) fanSpeedPercent);
        return cruxSensor.headwind_applyValues();
    }

    @Override
    public boolean sendSetMode(int mode) {
        CruxSensor cruxSensor = getCruxSensor();
        // The mode is staged at index 1, the slot getMode reads, and is committed at once.
        cruxSensor.headwind_setValue(1, mode);
        return cruxSensor.headwind_applyValues();
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    public void onCruxEvent(int eventId, int eventSubType, Object eventObject) {
        // Events other than HEADWIND, and HEADWIND subtypes outside the switch, get only what the
        // base handling does.
        super.onCruxEvent(eventId, eventSubType, eventObject);
        // Events other than HEADWIND, and subtypes other than SPEED_CHANGED, MODE_CHANGED and
        // CONFIG_CHANGED, get only the base handling.
        if (eventId == CruxSensorEvent.HEADWIND) {
            switch (eventSubType) {
                case CruxSensorHeadwindEventType.SPEED_CHANGED:
                    notifySpeedEvent();
                    break;
                case CruxSensorHeadwindEventType.MODE_CHANGED:
                    notifyModeEvent();
                    break;
                case CruxSensorHeadwindEventType.CONFIG_CHANGED:
                    notifyConfigEvent();
                    break;
            }
        }
    }

    private void notifySpeedEvent() {
        Log.v(TAG, "notifySpeedEvent");
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                // The speed is read once, when the runnable runs on the handler thread, so
                // listeners get the value at that moment and may get null. Every listener receives
                // 0 as the first argument.
                Double fanSpeedPercent = getFanSpeedPercent();
                for (Listener listener : mListeners) {
                    listener.onFanSpeedPercent(0, fanSpeedPercent);
                }
            }
        });
    }

    private void notifyModeEvent() {
        Log.v(TAG, "notifyModeEvent");
        if (mListeners.isEmpty()) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    // getMode is called once per listener at run time, so each listener can see a
                    // different or null mode if the value changes meanwhile.
                    listener.onMode(0, getMode());
                }
            }
        });
    }

    private void notifyConfigEvent() {
        Log.v(TAG, "notifyConfigEvent");
        if (mListeners.isEmpty()) return;
        // The configuration is built on the event thread before posting, so all listeners share
        // one snapshot. The event is dropped when any value is unread.
        final CruxHeadwindCfg headwindCfg = getCruxHeadwindCfg();
        if (headwindCfg == null) return;
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onConfiguration(0, headwindCfg);
                }
            }
        });
    }

    /**
     * Reads the six configuration values and returns null at the first unread one. The later
     * values are then not read.
     */
    private CruxHeadwindCfg getCruxHeadwindCfg() {
        Integer hc1 = getHrCeiling1();
        if (hc1 == null) return null;
        Integer hc2 = getHrCeiling2();
        if (hc2 == null) return null;
        Integer hc3 = getHrCeiling3();
        if (hc3 == null) return null;
        Integer hc4 = getHrCeiling4();
        if (hc4 == null) return null;
        Integer fanMin = getFanSpeedMin();
        if (fanMin == null) return null;
        Integer fanMax = getFanSpeedMax();
        if (fanMax == null) return null;
        return new CruxHeadwindCfg(hc1, hc2, hc3, hc4, fanMin, fanMax);
    }
}
