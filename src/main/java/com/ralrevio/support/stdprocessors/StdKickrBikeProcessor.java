/*
 * Links a bike capability (mCap) to the selected bike profile, and reports from its health data
 * which shifters are present. The constructor, each CONNECTED state and each profile change or
 * selection from the manager listener call sendUpdateKickrBikeState. That method sends the
 * selected profile's front gearing, shifting type and brake location, then the rear gearing one
 * second later. The listener is started in the constructor and on CONNECTED, and stopped on
 * DISCONNECTED, CONNECTING or DISCONNECTING. Both shifter checks read the shifter variants at
 * indices 1 to 3 of the health data, where variant 0 marks a left shifter and 1 a right one.
 */
package com.ralrevio.support.stdprocessors;

import android.os.Handler;

import com.ralrevio.common.log.Log;
import com.ralrevio.connector.HardwareConnectorEnums;
import com.ralrevio.connector.capabilities.KickrBike;
import com.ralrevio.crux.data_types.CruxBikeGearCfg;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeMduDiagData;
import com.ralrevio.cruxjni.crux.product_specific.kickr_bike.CruxKickrBikeMduDiagDataShift;
import com.ralrevio.support.kickr.StdKickrBikeManager;
import com.ralrevio.support.stdworkout.StdValue;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StdKickrBikeProcessor extends StdProcessor {

    /**
     * The annotation has source retention only, so it tags int values as one of these constants at
     * compile time and does not exist at run time.
     */
    public static class KickrBikeShifterStatus {

        /**
         * A simple status enum defining when there is a shifter error.
         */
        public static final int NO_ERROR = 0;

        public static final int ERROR_BOTH_SHIFTERS = 1;

        public static final int ERROR_LEFT_SHIFTER = 2;

        public static final int ERROR_RIGHT_SHIFTER = 3;

        @Retention(RetentionPolicy.SOURCE)
        public @interface KickrBikeShifterStatusEnum {
        }
    }

    private final KickrBike mCap;

    /**
     * Both callbacks resend the whole selected-profile state, whatever id or isSelected value they
     * receive.
     */
    private final StdKickrBikeManager.Listener mStdKickrBikeManagerListener = new StdKickrBikeManager.Listener() {

        @Override
        protected void onBikeProfileChanged(final String id, final boolean isSelected) {
            Log.v(StdKickrBikeProcessor.this.TAG, "<< StdKickrBikeManager onBikeProfileChanged", id, isSelected);
            sendUpdateKickrBikeState();
        }

        @Override
        protected void onBikeProfileSelected(final String id) {
            Log.v(StdKickrBikeProcessor.this.TAG, "<< StdKickrBikeManager onBikeProfileSelected", id);
            sendUpdateKickrBikeState();
        }
    };

    public StdKickrBikeProcessor(Parent parent, KickrBike cap) {
        super(parent, "StdKickrBikeProcessor");

        mCap = cap;
        // The listener is started before the first send so that later profile changes are caught.
        mStdKickrBikeManagerListener.start(getContext());
        sendUpdateKickrBikeState();
    }

    @Override
    public StdValue getValue(final CruxDefn defn) {
        return null;
    }

    /**
     * If no health data is cached, this asks the device for it and returns 3 straight away, so a
     * caller must call again to get a checked result. With data, it returns 3 only when both
     * variants 0 and 1 appear among indices 1 to 3. For example, variants 0, 1, 5 give 3, while 0,
     * 0, 5 give 4.
     */
    public int getHealthCheckState() {
        final KickrBike.HealthData healthData = getHealthData();

        if (healthData == null) {
            mCap.sendGetHealthData();
            Log.e(TAG, "getHealthCheckState no healthData");
            return 3;
        }

        boolean gotLeftShifter = false;
        boolean gotRightShifter = false;
        // Only indices 1, 2 and 3 are read; index 0 is not.
        for (int i = 1; i <= 3; i++) {

            final int shifterVariant = healthData.getShifterVariant(i);

            if (shifterVariant == 0) {
                gotLeftShifter = true;
            }

            if (shifterVariant == 1) {
                gotRightShifter = true;
            }
        }

        if (gotLeftShifter && gotRightShifter) {
            return 3;
        }

        Log.w(TAG, "getHealthCheckState hasLeft=" + gotLeftShifter,
                "hasRight=" + gotRightShifter);

        return 4;
    }

    /**
     * Determines from the health data which shifters are present.
     *
     * @return KickrBikeShifterStatus value telling whether a particular shifter is
     * missing or if they both are
     */
    @KickrBikeShifterStatus.KickrBikeShifterStatusEnum
    public int getShifterStatus() {

        final KickrBike.HealthData healthData = getHealthData();

        // Unlike getHealthCheckState, missing health data here sends no request and reports
        // NO_ERROR.
        if (healthData == null) {
            Log.e(TAG, "getHealthCheckState no healthData");
            return KickrBikeShifterStatus.NO_ERROR;
        }

        boolean hasLeftShifter = false;
        boolean hasRightShifter = false;

        for (int i = 1; i <= 3; i++) {

            final int shifterVariant = healthData.getShifterVariant(i);

            if (shifterVariant == 0) { // the left shifter is number 0
                hasLeftShifter = true;
            }

            if (shifterVariant == 1) { // the right shifter is number 1
                hasRightShifter = true;
            }
        }

        final boolean hasBothShifters = hasLeftShifter && hasRightShifter;

        Log.w(TAG, "getShifterStatus hasLeft=" + hasLeftShifter,
                "hasRight=" + hasRightShifter);

        // The result names the missing side. For example, variants 0, 5, 5 show only a left
        // shifter and return ERROR_RIGHT_SHIFTER.
        if (hasLeftShifter && !hasRightShifter) {
            return KickrBikeShifterStatus.ERROR_RIGHT_SHIFTER;
        }

        if (!hasLeftShifter && hasRightShifter) {
            return KickrBikeShifterStatus.ERROR_LEFT_SHIFTER;
        }

        // This is reached only when neither variant was seen, because the one-sided cases have
        // already returned.
        if (!hasBothShifters) {
            return KickrBikeShifterStatus.ERROR_BOTH_SHIFTERS;
        }

        return KickrBikeShifterStatus.NO_ERROR;
    }

    //
    // PUBLIC API
    //

    @Override
    public void onConnectionStateChanged(HardwareConnectorEnums.SensorConnectionState state) {
        super.onConnectionStateChanged(state);
        // Connection states not listed here cause no action beyond the superclass call.
        switch (state) {
            case CONNECTED: {
                mStdKickrBikeManagerListener.start(getContext());
                sendUpdateKickrBikeState();
                break;
            }
            case DISCONNECTED:
            case CONNECTING:
            case DISCONNECTING: {
                mStdKickrBikeManagerListener.stop();
                break;
            }
        }
    }

    public KickrBike.HealthData getHealthData() {
        return mCap.getHealthData();
    }

    public CruxKickrBikeMduDiagData getMduDiagnosticData() {
        return mCap.getMduDiagnosticData();
    }

    public CruxKickrBikeMduDiagDataShift getMduDiagnosticDataShift() {
        return mCap.getMduDiagnosticDataShift();
    }

    private void sendUpdateKickrBikeState() {

        // With no manager, nothing is sent; the next CONNECTED state or profile callback tries
        // again.
        final StdKickrBikeManager manager = StdKickrBikeManager.opt();
        if (manager == null) {
            return;
        }

        final CruxKickrBikeProfileCfg cfg = manager.getSelectedProfileCfg();
        if (cfg == null) {
            Log.e(TAG, "sendUpdateKickrBikeState no selected profile");
            return;
        }

        // true selects the front gearing and false the rear; both are read now, before the delayed
        // send.
        final CruxBikeGearCfg gearCfgFront = cfg.getGearCfg(true);
        final CruxBikeGearCfg gearCfgRear = cfg.getGearCfg(false);

        final int brakeLoc = cfg.getBrakeLocation();
        final int shiftCfgType = cfg.getShiftingCfgType();

        mCap.sendSetFrontProfileData(gearCfgFront, shiftCfgType, brakeLoc);

        // The rear gearing goes out 1000 ms after the front, on a Handler bound to the calling
        // thread's Looper. The runnable uses the final locals captured here, so a profile change
        // in the meantime does not alter this pending send.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mCap.sendSetGearCfgRear(gearCfgRear, brakeLoc);
            }
        }, 1000);
    }
}
