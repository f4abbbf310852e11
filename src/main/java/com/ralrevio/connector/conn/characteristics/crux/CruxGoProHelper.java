/*
 * Adapts the native processor selected by CruxSensorProcessorType.GOPRO to the GoPro capability
 * interface. Most getters read one data type through get_value, and the rest use a dedicated
 * native query. Each setter stages one value with set_value and then commits it with apply_values,
 * stamped with the current uptime. Every call looks up the processor handle afresh from the
 * sensor. onCruxEvent turns GOPRO event subtypes into listener callbacks posted on
 * mCallbackHandler, so listeners run on that handler's thread and not on the thread that delivered
 * the event. The only Java-side state is the listener set and the native handle of the current
 * preset, which is guarded by lock.
 */
package com.ralrevio.connector.conn.characteristics.crux;

import com.ralrevio.common.datatypes.TimePeriod;
import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.connector.capabilities.GoPro;
import com.ralrevio.connector.conn.characteristics.CharacteristicHelper;
import com.ralrevio.crux.sensor.CruxSensor;
import com.ralrevio.cruxjni.crux.codecs.btle.CruxSensorGoproPreset;
import com.ralrevio.cruxjni.crux.sensor.CruxSensorEvent;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorGopro;
import com.ralrevio.cruxjni.crux.sensor.processors.CruxSensorProcessorType;

import java.util.concurrent.CopyOnWriteArraySet;

public class CruxGoProHelper extends CruxHelper implements GoPro {
    private static final String TAG = "CruxGoProHelper";

    /**
     * Copy-on-write, so posted callbacks can iterate while addListener and removeListener run on
     * other threads. Each loop walks a snapshot, so a listener removed after a post can still
     * receive that call.
     */
    private final CopyOnWriteArraySet<Listener> mListeners;

    /**
     * Holder whose monitor guards activePreset. activePreset is a native preset handle that this
     * helper destroys when it replaces it, and 0 means no handle is held yet.
     */
    private static class MustLock {
        long activePreset;

        public MustLock() {
            this.activePreset = 0;
        }
    }

    private final MustLock lock;

    public CruxGoProHelper(CruxSensor sensor, CharacteristicHelper.Observer observer) {
        super(sensor, observer, TAG);
        mListeners = new CopyOnWriteArraySet<>();
        lock = new MustLock();
    }

    @Override
    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    @Override
    public long getActivePreset() {
        // Reading under the same monitor that determineActivePreset writes under makes the latest
        // stored handle visible here. A later preset change destroys the handle returned now, so
        // callers should not keep it across events.
        synchronized (lock) {
            return lock.activePreset;
        }
    }

    @Override
    public int getActivePresetGroupId() {
        // get_value returns a float for every data type, and the int cast truncates toward zero.
        // The no-value marker 1.1754944e-38F also casts to 0, the same as a real 0.
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.ACTIVE_PRESETS_GROUP_ID);
    }

    @Override
    public void setActivePresetGroupId(int activePresetGroupId) {
        long processor = getProcessor();
        CruxSensorProcessorGopro.set_value(processor, CruxSensorProcessorGopro.CruxSensorGoproDataType.ACTIVE_PRESETS_GROUP_ID, activePresetGroupId);
        // apply_values commits what set_value staged and is stamped with the current uptime in
        // milliseconds. Every setter applies at once, so values are never batched across setters.
        CruxSensorProcessorGopro.apply_values(processor, TimePeriod.upTimeMs());
    }

    @Override
    public int getAutoOffTime() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.AUTO_OFF);
    }

    @Override
    public void setAutoOffTime(int autoOffTime) {
        long processor = getProcessor();
        CruxSensorProcessorGopro.set_value(processor, CruxSensorProcessorGopro.CruxSensorGoproDataType.AUTO_OFF, autoOffTime);
        CruxSensorProcessorGopro.apply_values(processor, TimePeriod.upTimeMs());
    }

    @Override
    public int getBatteryPercent() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.BATTERY_PERCENTAGE);
    }

    @Override
    public boolean getEncodingActive() {
        float f = CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.ENCODING_ACTIVE);
        // 1.1754944e-38F is the value reported when no value could be read
        if (f == 1.1754944e-38F) return false;
        // Only exactly 1.0f counts as true, so 0.0f, 2.0f or any other reading gives false.
        return f == 1.0f;
    }

    @Override
    public int getFramesPerSecond() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.FRAMES_PER_SECOND);
    }

    @Override
    public void setFramesPerSecond(int framesPerSecond) {
        long processor = getProcessor();
        CruxSensorProcessorGopro.set_value(processor, CruxSensorProcessorGopro.CruxSensorGoproDataType.FRAMES_PER_SECOND, framesPerSecond);
        CruxSensorProcessorGopro.apply_values(processor, TimePeriod.upTimeMs());
    }

    @Override
    public boolean getMaxLensModEnabled() {
        float f = CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.MAX_LENS_MOD_ENABLED);
        // The no-value marker maps to false here too, the same as in getEncodingActive.
        if (f == 1.1754944e-38F) return false;
        return f == 1.0f;
    }

    @Override
    public void setMaxLensModEnabled(boolean maxLensModEnabled) {
        long processor = getProcessor();
        // The boolean is encoded as 1.0f or 0.0f, the inverse of the exact 1.0f test in
        // getMaxLensModEnabled.
        CruxSensorProcessorGopro.set_value(processor, CruxSensorProcessorGopro.CruxSensorGoproDataType.MAX_LENS_MOD_ENABLED, maxLensModEnabled ? 1.0f : 0.0f);
        CruxSensorProcessorGopro.apply_values(processor, TimePeriod.upTimeMs());
    }

    @Override
    public int getModelType() {
        // The model type comes from its own native query, not from get_value, so no float cast or
        // marker applies.
        return CruxSensorProcessorGopro.get_model_type(getProcessor());
    }

    @Override
    public int getMultiShotLensType() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.MULTI_SHOT_LENS);
    }

    @Override
    public void setMultiShotLensType(int multiShotLensType) {
        long processor = getProcessor();
        CruxSensorProcessorGopro.set_value(processor, CruxSensorProcessorGopro.CruxSensorGoproDataType.MULTI_SHOT_LENS, multiShotLensType);
        CruxSensorProcessorGopro.apply_values(processor, TimePeriod.upTimeMs());
    }

    @Override
    public long getNextPresetId() {
        // Preset ids come from native navigation relative to the processor's current state, and
        // this class keeps no copy of them.
        return CruxSensorProcessorGopro.get_next_preset_id(getProcessor());
    }

    @Override
    public int getPhotoLensType() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.PHOTO_LENS);
    }

    @Override
    public void setPhotoLensType(int photoLensType) {
        long processor = getProcessor();
        CruxSensorProcessorGopro.set_value(processor, CruxSensorProcessorGopro.CruxSensorGoproDataType.PHOTO_LENS, photoLensType);
        CruxSensorProcessorGopro.apply_values(processor, TimePeriod.upTimeMs());
    }

    @Override
    public int getPresetCountForActivePresetGroup() {
        return CruxSensorProcessorGopro.get_preset_count_for_active_preset_group(getProcessor());
    }

    @Override
    public long getPrevPresetId() {
        return CruxSensorProcessorGopro.get_prev_preset_id(getProcessor());
    }

    @Override
    public int getRemainingPhotos() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.REMAINING_PHOTOS);
    }

    @Override
    public int getRemainingVideoTime() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.REMAINING_VIDEO_TIME);
    }

    @Override
    public int getResolution() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.RESOLUTION);
    }

    @Override
    public void setResolution(int resolution) {
        long processor = getProcessor();
        CruxSensorProcessorGopro.set_value(processor, CruxSensorProcessorGopro.CruxSensorGoproDataType.RESOLUTION, resolution);
        CruxSensorProcessorGopro.apply_values(processor, TimePeriod.upTimeMs());
    }

    @Override
    public int getRotationalOrientation() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.ACTUAL_ORIENTATION);
    }

    @Override
    public int getStorageStatus() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.SD_STATUS);
    }

    @Override
    public int getTotalPhotos() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.NUM_TOTAL_PHOTOS);
    }

    @Override
    public int getTotalVideos() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.NUM_TOTAL_VIDEOS);
    }

    @Override
    public int getVideoLensType() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.VIDEO_LENS);
    }

    @Override
    public void setVideoLensType(int videoLensType) {
        long processor = getProcessor();
        CruxSensorProcessorGopro.set_value(processor, CruxSensorProcessorGopro.CruxSensorGoproDataType.VIDEO_LENS, videoLensType);
        CruxSensorProcessorGopro.apply_values(processor, TimePeriod.upTimeMs());
    }

    @Override
    public int getVideoProgressCounter() {
        return (int) CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.VIDEO_PROGRESS_COUNTER);
    }

    @Override
    public boolean isPresetGroupSupported(int groupId) {
        return CruxSensorProcessorGopro.is_preset_group_supported(getProcessor(), groupId);
    }

    @Override
    public void onCruxEvent(int eventId, int eventSubType, Object eventObject) {
        // The base handling runs first, for every event id, before the GOPRO-specific dispatch
        // below.
        super.onCruxEvent(eventId, eventSubType, eventObject);

        // Other event ids, and GOPRO subtypes not listed in the switch, get only the base
        // handling.
        if (eventId == CruxSensorEvent.GOPRO) {
            switch (eventSubType) {
                case CruxSensorProcessorGopro.CruxSensorGoproEventType.CFG_VALUE_CHANGED:
                    // Only a change notice is sent, and listeners read the new values back through
                    // the getters.
                    notifyCfgEvent();
                    break;

                case CruxSensorProcessorGopro.CruxSensorGoproEventType.ACTIVE_PRESET_CHANGED:
                    // The cached preset handle is refreshed here. determineActivePreset then sends
                    // the same onCfgValueChanged notice, since there is no separate preset
                    // callback.
                    determineActivePreset();
                    break;

                case CruxSensorProcessorGopro.CruxSensorGoproEventType.MODEL_TYPE_RECEIVED:
                    notifyModelTypeReceived();
                    break;

            }
        }
    }

    @Override
    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void setActivePresetId(long activePresetId) {
        long processor = getProcessor();
        CruxSensorProcessorGopro.set_value(processor, CruxSensorProcessorGopro.CruxSensorGoproDataType.ACTIVE_PRESET_ID, activePresetId);
        CruxSensorProcessorGopro.apply_values(processor, TimePeriod.upTimeMs());
        // Refreshing right after apply_values lets getActivePreset reflect the native current
        // preset without waiting for an ACTIVE_PRESET_CHANGED event. If that event also arrives,
        // the handle is swapped and listeners are notified a second time.
        determineActivePreset();
    }

    @Override
    public boolean isBatteryCharging() {
        // Compares against exactly 1.0f, so the no-value marker or any other value reads as not
        // charging.
        return(CruxSensorProcessorGopro.get_value(getProcessor(), CruxSensorProcessorGopro.CruxSensorGoproDataType.IS_BATTERY_CHARGING) == 1.0f);
    }

    @Override
    public boolean setShutter() {
        // Returns the native send result unchanged, and no state is updated here.
        return CruxSensorProcessorGopro.send_set_shutter(getProcessor());
    }

    @Override
    public boolean sleep() {
        return CruxSensorProcessorGopro.send_set_sleep(getProcessor());
    }

    @Override
    protected void clearListeners() {
        mListeners.clear();
    }

    @Override
    protected void onDeviceConnected() {
        super.onDeviceConnected();
        // The base connect handling runs before the GoPro capability is registered.
        registerCapability(Capability.CapabilityType.GoPro);
    }

    /**
     * Swaps in the native current-preset handle under lock. If the processor or the fetched handle
     * is 0, the stored handle is left unchanged and no one is notified. Otherwise the old handle
     * is destroyed and the new one stored. Example: with 0x10 stored and get_current_preset
     * returning 0x20, 0x10 is destroyed, 0x20 is stored and onCfgValueChanged is posted.
     */
    private void determineActivePreset() {
        synchronized (lock) {
            long processor = getProcessor();
            long newActivePreset = CruxSensorProcessorGopro.get_current_preset(processor);

            if (processor == 0 || newActivePreset == 0) {
                return;
            }

            // Release the previously held native preset before replacing it
            if (lock.activePreset != 0) {
                CruxSensorGoproPreset.destroy(lock.activePreset);
            }
            lock.activePreset = newActivePreset;

            // notifyCfgEvent only posts a runnable, so no listener code runs while lock is held.
            notifyCfgEvent();
        }
    }

    private long getProcessor() {
        // The handle is looked up on every call and never cached, so each operation uses whatever
        // handle the sensor holds at that moment.
        return getCruxSensor().getProcessor(CruxSensorProcessorType.GOPRO);
    }

    private void notifyCfgEvent() {
        Log.v(TAG, "notifyCfgEvent");
        // With no listeners the event is dropped, and a listener added later does not receive it.
        if (mListeners.isEmpty()) return;

        // mCallbackHandler comes from the base class, and posting moves listener calls off the
        // event thread in the order the events were posted.
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onCfgValueChanged();
                }
            }
        });
    }

    private void notifyModelTypeReceived() {
        Log.v(TAG, "notifyModelTypeReceived");
        // Uses the same empty-set shortcut and posting as notifyCfgEvent, but sends the model-type
        // callback.
        if (mListeners.isEmpty()) return;

        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Listener listener : mListeners) {
                    listener.onModelTypeReceived();
                }
            }
        });
    }
}
