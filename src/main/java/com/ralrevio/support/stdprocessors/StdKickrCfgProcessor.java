/*
 * Exposes feature, brake-strength and external device id settings of a configuration capability
 * (mCap), and turns feature-set responses into local broadcasts. The capability listener is added
 * in the constructor and removed in onStop. Of its callbacks, only onSetKickrFeatureRsp acts: it
 * sends a KICKR_FEATURE broadcast that carries this processor's sensor id. The nested Listener
 * receives that broadcast, reads its extras and calls onKickrFeatureSetRsp, which subclasses
 * override. The other public methods pass straight through to mCap: the send methods issue
 * requests, and the getters return what mCap currently holds.
 */
package com.ralrevio.support.stdprocessors;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralrevio.connector.capabilities.KickrCfg;
import com.ralrevio.connector.capabilities.KickrDeviceInfo;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.support.intents.LocalIntentListener;
import com.ralrevio.support.stdworkout.StdValue;

public class StdKickrCfgProcessor extends StdProcessor {

    public static class Listener extends LocalIntentListener {

        private static final String PREFIX = "StdKickrCfgProcessor.";

        @Override
        protected void populateFilter(final IntentFilter filter) {
            filter.addAction(KICKR_FEATURE);
        }

        @Override
        protected void onReceive(final String action, final Intent intent) {
            switch (action) {
                case KICKR_FEATURE: {
                    // A missing sensorId defaults to 0 and a missing enabled flag to false. A
                    // missing feature code passes -1 to fromCode, and a null feature drops the
                    // broadcast without calling the hook.
                    final int sensorId = intent.getIntExtra("sensorId", 0);
                    final boolean enabled = intent.getBooleanExtra("enabled", false);
                    final KickrCfg.KickrFeature feature = KickrCfg.KickrFeature
                            .fromCode(intent.getIntExtra("kickrFeature", -1));

                    if (feature != null) {
                        onKickrFeatureSetRsp(sensorId, feature, enabled);
                    }
                    break;
                }
            }
        }

        /**
         * This hook does nothing by default; subclasses override it to react to a feature-set
         * response from any sensor.
         */
        protected void onKickrFeatureSetRsp(int sensorId, KickrCfg.KickrFeature feature, boolean enabled) {
        }

        private static final String KICKR_FEATURE = PREFIX + "KICKR_FEATURE";

        /**
         * The extra keys written here must match those read in onReceive. The success flag from
         * the device is not included, so receivers see only the feature and its enabled state.
         */
        private static void notifyKickrFeatureSetRsp(Context context, int sensorId,
                KickrCfg.KickrFeature feature, boolean enabled) {
            Intent intent = new Intent(KICKR_FEATURE);
            intent.putExtra("sensorId", sensorId);
            intent.putExtra("kickrFeature", feature.getCode());
            intent.putExtra("enabled", enabled);
            LocalIntentListener.sendLocalBroadcast(context, intent);
        }
    }

    private final KickrCfg mCap;

    private final KickrCfg.Listener mKickrCfgListener = new KickrCfg.Listener() {
        @Override
        public void onAssignDeviceInfoResponse(boolean success) {
        }

        @Override
        public void onGetDeviceInfoResponse(boolean failed, KickrDeviceInfo kickrDeviceInfo) {
        }

        @Override
        public void onGetExternalAntDeviceIdRsp(boolean failed, Integer antDeviceId) {
        }

        @Override
        public void onSetExternalAntDeviceIdRsp(boolean failed, Integer antDeviceId) {
        }

        @Override
        public void onGetKickrFeatureRsp(boolean failed, KickrCfg.KickrFeature kickrFeature, boolean enabled) {
        }

        @Override
        public void onSetKickrFeatureRsp(boolean success, KickrCfg.KickrFeature feature, boolean enabled) {
            // The response's success flag is dropped here; only the feature and enabled are
            // forwarded, tagged with this processor's sensor id.
            Listener.notifyKickrFeatureSetRsp(StdKickrCfgProcessor.this.getContext(), getSensorId(),
                    feature, enabled);
        }
    };

    public StdKickrCfgProcessor(Parent parent, KickrCfg cap) {
        super(parent, "StdKickrCfgProcessor");

        mCap = cap;

        // This registration is undone in onStop, so the listener stays active for the whole life
        // of the processor.
        mCap.addListener(mKickrCfgListener);
    }

    @Override
    public StdValue getValue(CruxDefn defn) {
        // Reports every definition as not sourced by this processor.
        return StdValue.NotSourced(defn);
    }

    //
    // PUBLIC API
    //

    public boolean setKickrFeatureEnabled(KickrCfg.KickrFeature feature, boolean enabled) {
        // The return value tells only whether the request was sent. The device's answer arrives
        // later through onSetKickrFeatureRsp and the KICKR_FEATURE broadcast.
        return mCap.sendSetKickrFeatureEnabled(feature, enabled);
    }

    public Boolean isKickrFeatureEnabled(KickrCfg.KickrFeature feature) {
        return mCap.isKickrFeatureEnabled(feature);
    }

    public int getKickrFeatureStatus(KickrCfg.KickrFeature feature) {
        return mCap.getKickrFeatureStatus(feature);
    }

    public boolean sendGetBrakeStrengthFactor() {
        return mCap.sendGetBrakeStrengthFactor();
    }

    public boolean sendGetKickrFeatureEnabled(KickrCfg.KickrFeature feature) {
        return mCap.sendGetKickrFeatureEnabled(feature);
    }

    public boolean sendSetBrakeStrengthFactor(double brakeStrengthFactor) {
        return mCap.sendSetBrakeStrengthFactor(brakeStrengthFactor);
    }

    public boolean sendSetExternalAntDeviceId(int externalAntDeviceId) {
        return mCap.sendSetExternalAntDeviceId(externalAntDeviceId);
    }

    //
    // Here are some convenience methods
    //

    public Double getBrakeStrengthFactor() {
        return mCap.getBrakeStrengthFactor();
    }

    public Integer getExternalAntDeviceId() {
        return mCap.getExternalAntDeviceId();
    }

    @Override
    protected void onStop() {
        super.onStop();

        mCap.removeListener(mKickrCfgListener);
    }
}
