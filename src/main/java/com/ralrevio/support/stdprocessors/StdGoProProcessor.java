/*
 * Exposes a GoPro camera capability to the rest of the app, passing each getter and setter
 * straight through to the wrapped capability. The inner listener is registered in onStart and
 * removed in onStop, so camera callbacks reach this processor only while it is started. A
 * configuration change is turned into a local broadcast carrying just the sensor id, which the
 * nested Listener class receives and hands to its overridable callback. A model-type callback
 * stores the model type reported by the capability against this sensor through StdCfgSensor.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.capabilities.GoPro;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.database.StdCfgSensor;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdGoProProcessor extends StdProcessor {
    private static final String TAG = "StdGoProProcessor";

    /**
     * Every public getter and setter delegates to this capability without caching, so each read
     * returns what the capability reports at the time of the call.
     */
    private final GoPro mCap;

    /**
     * Relays camera callbacks to the rest of the app; it stays attached to the capability only
     * between onStart and onStop.
     */
    private final GoPro.Listener mGoProListener = new GoPro.Listener() {

        @Override
        public void onCfgValueChanged() {
            Log.d(TAG, "<< GoPro onCfgValueChanged");
            // Only the sensor id is broadcast, not the changed value, so a receiver has to read
            // whatever setting it needs back from the processor.
            Listener.notifyCfgValueChanged(getContext(), getSensorId());
        }

        @Override
        public void onModelTypeReceived() {
            Log.d(TAG, "<< GoPro onModelTypeReceived", getModelType());
            // The model type is read from the capability at callback time and saved for this
            // sensor, so the stored value follows the latest report.
            StdCfgSensor.setGoproModelType(null, getSensorId(), getModelType());
        }
    };

    /**
     * The constructor stores the capability but does not attach the listener; no callbacks arrive
     * until onStart runs.
     */
    public StdGoProProcessor(Parent parent, GoPro capability) {
        super(parent, TAG);
        mCap = capability;
    }

    public int getAutoOffTime() {
        return mCap.getAutoOffTime();
    }

    public void setAutoOffTime(int autoOffTime) {
        mCap.setAutoOffTime(autoOffTime);
    }

    public int getBatteryPercent() {
        return mCap.getBatteryPercent();
    }

    public long getActivePreset() {
        return mCap.getActivePreset();
    }

    public int getPresetCountForActivePresetGroup() {
        return mCap.getPresetCountForActivePresetGroup();
    }

    public boolean getEncodingActive() {
        return mCap.getEncodingActive();
    }

    public int getFramesPerSecond() {
        return mCap.getFramesPerSecond();
    }

    public void setFramesPerSecond(int fps) {
        mCap.setFramesPerSecond(fps);
    }

    public boolean getMaxLensModEnabled() {
        return mCap.getMaxLensModEnabled();
    }

    public void setMaxLensModEnabled(boolean maxLensModEnabled) {
        mCap.setMaxLensModEnabled(maxLensModEnabled);
    }

    public int getModelType() {
        return mCap.getModelType();
    }

    public int getMultiShotLensType() {
        return mCap.getMultiShotLensType();
    }

    public void setMultiShotLensType(int multiShotLensType) {
        mCap.setMultiShotLensType(multiShotLensType);
    }

    public long getNextPresetId() {
        return mCap.getNextPresetId();
    }

    public int getPhotoLensType() {
        return mCap.getPhotoLensType();
    }

    public void setPhotoLensType(int photoLensType) {
        mCap.setPhotoLensType(photoLensType);
    }

    public int getActivePresetGroupId() {
        return mCap.getActivePresetGroupId();
    }

    public void setActivePresetGroupId(int presetGroupId) {
        mCap.setActivePresetGroupId(presetGroupId);
    }

    public long getPrevPresetId() {
        return mCap.getPrevPresetId();
    }

    public int getRemainingPhotos() {
        return mCap.getRemainingPhotos();
    }

    public int getRemainingVideoTime() {
        return mCap.getRemainingVideoTime();
    }

    public int getResolution() {
        return mCap.getResolution();
    }

    public void setResolution(int resolution) {
        mCap.setResolution(resolution);
    }

    public int getRotationalOrientation() {
        return mCap.getRotationalOrientation();
    }

    public int getStorageStatus() {
        return mCap.getStorageStatus();
    }

    public int getTotalPhotos() {
        return mCap.getTotalPhotos();
    }

    public int getTotalVideos() {
        return mCap.getTotalVideos();
    }

    public int getVideoLensType() {
        return mCap.getVideoLensType();
    }

    public void setVideoLensType(int videoLensType) {
        mCap.setVideoLensType(videoLensType);
    }

    public int getVideoProgressCounter() {
        return mCap.getVideoProgressCounter();
    }

    public boolean isPresetGroupSupported(int presetGroupType) {
        return mCap.isPresetGroupSupported(presetGroupType);
    }

    public void setActivePresetId(long presetId) {
        mCap.setActivePresetId(presetId);
    }

    public boolean isBatteryCharging() {
        return mCap.isBatteryCharging();
    }

    /**
     * The boolean comes back from the capability unchanged; this method adds no handling of its
     * own for a false result.
     */
    public boolean setShutter() {
        return mCap.setShutter();
    }

    public boolean sleep() {
        return mCap.sleep();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaching after super.onStart means callbacks begin only once the base start has run;
        // onStop detaches the same listener instance so a stopped processor stops receiving them.
        mCap.addListener(mGoProListener);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Without this removal the capability would keep calling the listener and broadcasting for
        // a processor that is stopped.
        mCap.removeListener(mGoProListener);
    }

    @Override
    public StdValue getValue(CruxDefn cruxDefn) {
        // This processor supplies no workout values: every CruxDefn gets null.
        return null;
    }

    /**
     * Subclass this and override onCfgValueChanged to hear about camera setting changes; the
     * filter registers the single action this class sends.
     */
    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdGoProProcessor.";

        /**
         * Prefixing with the class name keeps this action string distinct from the actions the
         * other processors broadcast.
         */
        private static final String CFG_VALUE_CHANGED = PREFIX + "CFG_VALUE_CHANGED";

        @Override
        protected void populateFilter(IntentFilter filter) {
            filter.addAction(CFG_VALUE_CHANGED);
        }

        @Override
        protected void onReceive(String action, Intent intent) {
            switch (action) {
                case CFG_VALUE_CHANGED:
                    // When the extra is missing the sensor id becomes -1, and that value is still
                    // passed to the callback rather than being filtered out.
                    final int sensorId = intent.getIntExtra("sensorId", -1);
                    onCfgValueChanged(sensorId);
                    break;
            }
        }

        /**
         * Private to the nested class but callable from the outer processor, since Java lets an
         * enclosing class reach a nested class's private members.
         */
        private static void notifyCfgValueChanged(Context context, int sensorId) {
            Intent intent = new Intent(CFG_VALUE_CHANGED);

            intent.putExtra("sensorId", sensorId);

            sendLocalBroadcast(context, intent);
        }

        /**
         * A GoPro configuration value has changed.
         */

        protected void onCfgValueChanged(int sensorId) {}
    }
}
