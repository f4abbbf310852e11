/*
 * Adapts the sensor's treadmill processor to the Treadmill interface. Each accessor fetches the
 * native processor handle through getProcessorPointer and returns null when that handle is 0, so
 * null means "no treadmill processor" rather than false. Otherwise, getters read typed values, and
 * setters write one value and commit it with apply_values, passing TimePeriod.upTimeMs().
 * Target-speed queueing and speed or tilt bumps use their own processor functions. Treadmill
 * events reaching onCruxEvent are turned into listener callbacks posted to mCallbackHandler. The
 * Treadmill capability is registered when the device connects.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.Treadmill;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorTreadmill;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxTreadmillHelper extends CruxHelper implements Treadmill {

    /**
     * A copy-on-write set lets the posted Runnables iterate while listeners are added or removed
     * on other threads. Duplicate adds keep a single entry.
     */
    private final CopyOnWriteArraySet<Listener> mListeners = new CopyOnWriteArraySet<>();

    public CruxTreadmillHelper(CruxSensor cruxSensor,
                               CharacteristicHelper.Observer observer) {
        super(cruxSensor, observer, "CruxTreadmillHelper");
    }

    @Override
    public Boolean isShippingMode() {
        // The result is a boxed Boolean so that a missing processor can be reported as null.
        // Callers must null-check before unboxing, or they get a NullPointerException.
        long p = getProcessorPointer();
        if (p != 0) {
            // The cast truncates toward zero, so a stored 0.5 becomes 0 and reports false. Any
            // value whose integer part is nonzero reports true.
            return (int) CruxSensorProcessorTreadmill.get_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.SHIPPING_MODE) != 0;
        }
        return null;
    }

    @Override
    public Float getSpeedMps() {
        long p = getProcessorPointer();
        if (p != 0) {
            // Speed is returned unscaled, in metres per second as stored by setSpeedMps.
            return CruxSensorProcessorTreadmill.get_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.SPEED);
        }
        return null;
    }

    @Override
    public Boolean setSpeedMps(float speedMps) {
        long p = getProcessorPointer();
        if (p != 0) {
            CruxSensorProcessorTreadmill.set_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.SPEED, speedMps);
            // The result of apply_values is returned, so true or false reflects the commit, and
            // null only a missing processor.
            return CruxSensorProcessorTreadmill.apply_values(p, TimePeriod.upTimeMs());
        }
        return null;
    }

    @Override
    public Float getTiltPercent() {
        long p = getProcessorPointer();
        if (p != 0) {
            return CruxSensorProcessorTreadmill.get_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.TILT);
        }
        return null;
    }

    @Override
    public Boolean setTiltPercent(float percent) {
        long p = getProcessorPointer();
        if (p != 0) {
            CruxSensorProcessorTreadmill.set_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.TILT, percent);
            return CruxSensorProcessorTreadmill.apply_values(p, TimePeriod.upTimeMs());
        }
        return null;
    }

    @Override
    public Float getLateralTiltPercent() {
        long p = getProcessorPointer();
        if (p != 0) {
            // Reads COARSE_LATERAL_TILT, the same slot that setCoarseLateralTilt writes.
            return CruxSensorProcessorTreadmill.get_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.COARSE_LATERAL_TILT);
        }
        return null;
    }

    @Override
    public Boolean setCoarseLateralTilt(float percent) {
        long p = getProcessorPointer();
        if (p != 0) {
            CruxSensorProcessorTreadmill.set_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.COARSE_LATERAL_TILT, percent);
            return CruxSensorProcessorTreadmill.apply_values(p, TimePeriod.upTimeMs());
        }
        return null;
    }

    @Override
    public Boolean setCurrentPaceUnitMetric(boolean metric) {
        long p = getProcessorPointer();
        if (p != 0) {
            // The flag is stored as 1 or 0 in a float slot.
            CruxSensorProcessorTreadmill.set_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.PACE_UNITS_METRIC, metric ? 1 : 0);
            return CruxSensorProcessorTreadmill.apply_values(p, TimePeriod.upTimeMs());
        }
        return null;
    }

    @Override
    public Boolean isCurrentPaceUnitMetric() {
        long p = getProcessorPointer();
        if (p != 0) {
            // Only an exact 1 reads as metric. Any other value, such as 0 or 2, reports false.
            return CruxSensorProcessorTreadmill.get_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.PACE_UNITS_METRIC) == 1;
        }
        return null;
    }

    @Override
    public Boolean setTerrainMode(int buttonCode) {
        long p = getProcessorPointer();
        if (p != 0) {
            // buttonCode is written to TERRAIN_MODE as is, with no mapping.
            CruxSensorProcessorTreadmill.set_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.TERRAIN_MODE, buttonCode);
            return CruxSensorProcessorTreadmill.apply_values(p, TimePeriod.upTimeMs());
        }
        return null;
    }

    @Override
    public Boolean queueSetTargetSpeedMps(float mps, int intervalSeconds) {
        long p = getProcessorPointer();
        if (p != 0) {
            // No apply_values follows here; the result is send_queue_set_target_speed's own.
            return CruxSensorProcessorTreadmill.send_queue_set_target_speed(p, TimePeriod.upTimeMs(), mps, intervalSeconds);
        }
        return null;
    }

    @Override
    public Boolean queueExecuteTargetSpeed() {
        long p = getProcessorPointer();
        if (p != 0) {
            // Unlike the other processor calls, send_queue_execute is not passed an uptime.
            return CruxSensorProcessorTreadmill.send_queue_execute(p);
        }
        return null;
    }

    @Override
    public Boolean setBumpTargetSpeed(boolean up, boolean down) {
        long p = getProcessorPointer();
        if (p != 0) {
            // The SPEED value is bumped here and TILT in setBumpTilt. The bump is applied straight
            // away.
            CruxSensorProcessorTreadmill.send_increase_decrease(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.SPEED, up, down);
            return CruxSensorProcessorTreadmill.apply_values(p, TimePeriod.upTimeMs());
        }
        return null;
    }

    @Override
    public Boolean setBumpTilt(boolean up, boolean down) {
        long p = getProcessorPointer();
        if (p != 0) {
            // Mirrors setBumpTargetSpeed for the TILT value.
            CruxSensorProcessorTreadmill.send_increase_decrease(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.TILT, up, down);
            return CruxSensorProcessorTreadmill.apply_values(p, TimePeriod.upTimeMs());
        }
        return null;
    }

    @Override
    public Boolean isRunFreeMode() {
        long p = getProcessorPointer();
        if (p != 0) {
            // Each of isRunFreeMode, isTerrainMode and isEStopState reads STATUS_FLAGS separately.
            // Checking two flags therefore takes two separate reads.
            int hints = (int) CruxSensorProcessorTreadmill.get_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.STATUS_FLAGS);
            // RUN_FREE, EMERGENCY_STOP and TERRAIN_MODE are separate bits. For example, hints 6
            // make isEStopState and isTerrainMode true and isRunFreeMode false.
            return (hints & CruxSensorProcessorTreadmill.CruxSensorTreadmillStatusFlags.RUN_FREE) != 0;
        }
        return null;
    }

    @Override
    public Boolean isTerrainMode() {
        long p = getProcessorPointer();
        if (p != 0) {
            // Cast to int before masking, since bit operators need an integer type.
            int hints = (int) CruxSensorProcessorTreadmill.get_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.STATUS_FLAGS);
            return (hints & CruxSensorProcessorTreadmill.CruxSensorTreadmillStatusFlags.TERRAIN_MODE) != 0;
        }
        return null;
    }

    @Override
    public Boolean isEStopState() {
        long p = getProcessorPointer();
        if (p != 0) {
            // The result is true when the EMERGENCY_STOP bit is set, whatever the other bits are.
            int hints = (int) CruxSensorProcessorTreadmill.get_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.STATUS_FLAGS);
            return (hints & CruxSensorProcessorTreadmill.CruxSensorTreadmillStatusFlags.EMERGENCY_STOP) != 0;
        }
        return null;
    }

    @Override
    public Boolean unlockShippingMode() {
        long p = getProcessorPointer();
        if (p != 0) {
            // Once applied, the 0 in SHIPPING_MODE makes isShippingMode report false.
            CruxSensorProcessorTreadmill.set_value(p, CruxSensorProcessorTreadmill.CruxSensorTreadmillDataType.SHIPPING_MODE, 0);
            return CruxSensorProcessorTreadmill.apply_values(p, TimePeriod.upTimeMs());
        }
        return null;
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onCruxEvent(int eventType, int eventValue, Object eventObject) {
        // The base class handles every event first; only TREADMILL is dispatched here.
        super.onCruxEvent(eventType, eventValue, eventObject);
        // Only TREADMILL events are translated. Unlisted treadmill event values reach the inner
        // default and are ignored.
        switch (eventType) {
            case CruxSensorEvent.TREADMILL:
                switch (eventValue) {
                    default:
                        break;
                    case CruxSensorProcessorTreadmill.CruxSensorTreadmillEvent.USER_SPEED_CONFIRMATION_PENDING:
                        notifyUserSpeedConfirmationPending();
                        break;
                    case CruxSensorProcessorTreadmill.CruxSensorTreadmillEvent.USER_SPEED_CONFIRMATION_ACCEPTED:
                        notifyUserSpeedConfirmationAccepted();
                        break;
                    case CruxSensorProcessorTreadmill.CruxSensorTreadmillEvent.USER_SPEED_CONFIRMATION_FAILED:
                        notifyUserSpeedConfirmationFailed();
                        break;
                    case CruxSensorProcessorTreadmill.CruxSensorTreadmillEvent.USER_SPEED_CONFIRMATION_TIMEOUT:
                        notifyUserSpeedConfirmationTimeout();
                        break;
                    case CruxSensorProcessorTreadmill.CruxSensorTreadmillEvent.VALUE_CHANGED:
                        notifyValueChanged();
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void clearListeners() {
        // Clears only this helper's treadmill listeners.
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();

        // The base class finishes its connection handling before the Treadmill capability is
        // registered.
        registerCapability(Capability.CapabilityType.Treadmill);
    }

    private long getProcessorPointer() {
        // The handle is looked up on every call and not cached, so each accessor sees the
        // processor as it is now. A 0 return is treated by callers as no processor.
        return getCruxSensor().getProcessor(CruxSensorProcessorType.TREADMILL);
    }

    private void notifyValueChanged() {
        // No Runnable is posted when the set is empty.
        if (mListeners.isEmpty())
            return;

        // Listeners run on mCallbackHandler's thread. The set is read when run executes, so they
        // are whichever listeners are registered at that moment.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onValueChanged();
                }
            }
        });
    }

    /**
     * Same pattern as notifyValueChanged: nothing is posted when the set is empty, otherwise one
     * Runnable calls each listener.
     */
    private void notifyUserSpeedConfirmationAccepted() {
        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onUserSpeedConfirmationAccepted();
                }
            }
        });
    }

    /**
     * Same posting pattern, for the failed confirmation event.
     */
    private void notifyUserSpeedConfirmationFailed() {
        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onUserSpeedConfirmationFailed();
                }
            }
        });
    }

    /**
     * Same posting pattern, for the pending confirmation event.
     */
    private void notifyUserSpeedConfirmationPending() {
        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onUserSpeedConfirmationPending();
                }
            }
        });
    }

    /**
     * Same posting pattern, for the confirmation timeout event.
     */
    private void notifyUserSpeedConfirmationTimeout() {
        if (mListeners.isEmpty())
            return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onUserSpeedConfirmationTimeout();
                }
            }
        });
    }
}
