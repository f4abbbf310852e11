/*
 * Lets callers read and drive Headwind fans through whichever sensors carry a
 * StdHeadwindProcessor, found by scanning StdSensorManager's sensor list on every call. Reads
 * return the first matching processor's value, or null when no sensor has one. Writes go out to
 * every matching processor, but only while the control flag is set. startControl and stopControl
 * toggle that flag under the ML lock, and onStop clears it. A single shared instance is reached
 * through get(), which fetches it from StdApp once and caches it.
 */
package com.ralrevio.support.headwind;

import android.content.Context;

import com.ralrevio.support.managers.StdApp;
import com.ralrevio.support.managers.StdManager;
import com.ralrevio.support.stdprocessors.StdHeadwindProcessor;
import com.ralrevio.support.stdsensors.StdSensor;
import com.ralrevio.support.stdsensors.StdSensorManager;

public class StdHeadwindManager extends StdManager {
    
    private static final String TAG = "StdHeadwindManager";
    
    private static StdHeadwindManager sInstance = null;

    /**
     * Serves as both the lock and the holder of the control flag; every read or write of the flag
     * synchronizes on it.
     */
    private final MustLock ML = new MustLock();
    
    private static class MustLock {
        boolean isControllingHeadwinds = false;
    }

    public StdHeadwindManager(Context context) {
        super(context);
    }
    
    @Override
    protected String TAG() {
        return TAG;
    }

    /**
     * Only the first sensor in list order that has a Headwind processor is read, so with several
     * Headwinds one answer stands for all; null when none is found.
     */
    public Double getFanSpeedPercent() {
        synchronized (ML) {
            for (StdSensor sensor : StdSensorManager.get().getSensors()) {
                StdHeadwindProcessor processor = sensor.getProcessor(StdHeadwindProcessor.class);
                if (processor != null) {
                    return processor.getFanSpeedPercent();
                }
            }
            return null;
        }
    }

    /**
     * Ignored unless startControl has been called since the last stopControl. The lock covers only
     * the flag check; the sends below run outside it.
     */
    public void setFanSpeedPercent(double fanSpeedPercent) {
        synchronized (ML) {
            if (!ML.isControllingHeadwinds) {
                return;
            }
        }
        // Unlike the getters, this sends the command to every Headwind found, not just the first.
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            StdHeadwindProcessor processor = sensor.getProcessor(StdHeadwindProcessor.class);
            if (processor != null) {
                processor.sendSetFanSpeedPercent(fanSpeedPercent);
            }
        }
    }

    /**
     * Same first-match scan as getFanSpeedPercent; null when no sensor has a Headwind processor.
     */
    public Integer getMode() {
        synchronized (ML) {
            for (StdSensor sensor : StdSensorManager.get().getSensors()) {
                StdHeadwindProcessor processor = sensor.getProcessor(StdHeadwindProcessor.class);
                if (processor != null) {
                    return processor.getMode();
                }
            }
            return null;
        }
    }

    /**
     * Same gate and fan-out as setFanSpeedPercent, sending the mode to every Headwind processor.
     */
    public void setMode(int mode) {
        synchronized (ML) {
            if (!ML.isControllingHeadwinds) {
                return;
            }
        }
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            StdHeadwindProcessor processor = sensor.getProcessor(StdHeadwindProcessor.class);
            if (processor != null) {
                processor.sendSetMode(mode);
            }
        }
    }

    public boolean isControllingHeadwinds() {
        synchronized (ML) {
            return ML.isControllingHeadwinds;
        }
    }

    /**
     * True as soon as any sensor has a Headwind processor; this scan does not take ML.
     */
    public boolean isHeadwindAvailable() {
        for (StdSensor sensor : StdSensorManager.get().getSensors()) {
            StdHeadwindProcessor processor = sensor.getProcessor(StdHeadwindProcessor.class);
            if (processor != null) {
                return true;
            }
        }
        return false;
    }

    public void startControl() {
        synchronized (ML) {
            ML.isControllingHeadwinds = true;
        }
    }

    public void stopControl() {
        synchronized (ML) {
            ML.isControllingHeadwinds = false;
        }
    }
    
    @Override
    protected void onStart() {
        
    }
    
    /**
     * Stopping the manager always drops control, so the setters do nothing until startControl is
     * called again.
     */
    @Override
    protected void onStop() {
        stopControl();
    }
    
    /**
     * Class-level synchronization makes the first lookup happen once; later calls return the
     * cached instance.
     */
    public static synchronized StdHeadwindManager get() {
        if (sInstance == null) {
            sInstance = StdApp.getManager(StdHeadwindManager.class);
        }
        
        return sInstance;
    }
}
