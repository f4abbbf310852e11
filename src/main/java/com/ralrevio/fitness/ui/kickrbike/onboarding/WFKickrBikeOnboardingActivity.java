/*
 * Drives the onboarding wizard for a bike device, acting as the step callbacks of its single
 * wizard fragment. createFragment builds that fragment and keeps it in wizardFragment, which the
 * Kickr connection listener and several callbacks later use to forward connection changes or close
 * the wizard. Callbacks pick the next step from device, Bluetooth, network and database state and
 * move the wizard with goToStep or pushStep, or end the activity. The device id stored by
 * onDeviceIdReceived or onFirmwareUpdateRequired is the one later sensor and firmware lookups use.
 */
package com.ralrevio.fitness.ui.kickrbike.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.net.NetworkUtils;
import com.ralrevio.common.util.LocaleUtils;
import com.ralrevio.connector.conn.devices.btle.abstraction.BtleManager;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeDimensions;
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeProfileCfg;
import com.ralrevio.fitness.ui.kickrbike.bikefit.WFFitWizardSelectorActivity;
import com.ralrevio.fitness.ui.onboarding.OnboardingSteps;
import com.ralrevio.fitness.ui.onboarding.WFOnboardingActivity;
import com.ralrevio.support.app.AppUtils;
import com.ralrevio.support.database.UserDatabase;
import com.ralrevio.support.kickr.KickrManager;
import com.ralrevio.support.stdprocessors.KickrAdvancedProcessor;
import com.ralrevio.support.stdprocessors.WifiProcessor;
import com.ralrevio.support.stdsensors.Sensor;
import com.ralrevio.support.stdsensors.SensorManager;
import com.ralrevio.support.ui.setupdevices.fwu.FirmwareUpdateFragment;

public
class WFKickrBikeOnboardingActivity
        extends WFOnboardingActivity
        implements OnboardingSteps.StepCallbacks
{
    //  -------------------------------------------------------------------------------------------
    //  region Fields
    //  -------------------------------------------------------------------------------------------
    
    @NonNull private static final String TAG2 = "WFKickrBikeOnboardingActivity";
    
    /**
     * Forwards every Kickr change to the wizard fragment, ignoring the name and the connection
     * flag.
     */
    @NonNull
    private final KickrManager.KickrListener connectionListener = new KickrManager.KickrListener()
    {
        @Override
        protected
        void onKickrChanged(@NonNull final String kickrBikeName, final boolean isConnected)
        {
            if (wizardFragment != null) {
                wizardFragment.onConnectionChanged();
            }
        }
    };
    
    /**
     * Set by createFragment and null until then, so each use checks for null first.
     */
    @Nullable
    private WFKickrBikeOnboardingFragment wizardFragment;
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------


    //  -------------------------------------------------------------------------------------------
    //  region Creation
    //  -------------------------------------------------------------------------------------------

    public static
    void launch(@NonNull Activity activity, @Nullable Integer requestCode)
    {
        Logger.info(TAG2, "launch");
        
        Intent intent = new Intent(activity, WFKickrBikeOnboardingActivity.class);
        // With no request code the activity is simply started and no result comes back; otherwise
        // the caller gets the result this activity sets, such as RESULT_FIRST_USER from
        // onFinishSetup or finishWithSuccess.
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public
    void onDeviceIdReceived(final int deviceId)
    {
        this.deviceId = deviceId;
        // updateDrawerLock runs after the id is stored, so it sees the new id.
        updateDrawerLock();
    }
    
    @Override
    protected
    void updateActionBarFlags(boolean renamable, boolean canForget)
    {
        // The arguments are ignored: the action bar always gets renamable and canForget as true.
        super.updateActionBarFlags(true, true);
    }
    
    @Override
    public
    void onContinue()
    {
        // When handleExistingSensors reports it has handled the step, continueSetup is skipped.
        if (handleExistingSensors()) {
            return;
        }
        continueSetup();
    }
    
    @Override
    public
    boolean onOptionsItemSelected(@NonNull final MenuItem item)
    {
        // Home on the only step on the stack asks to exit instead of going back; with more steps
        // it falls through to the parent's handling.
        if ((item.getItemId() == android.R.id.home) && (stepStack.size() == 1)) {
            onExitRequested();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected
    void onStart()
    {
        super.onStart();
        // Registered here and unregistered in onStop, so connection changes reach the fragment
        // only while the activity is started.
        connectionListener.register(this);
    }
    
    @Override
    protected
    void onStop()
    {
        super.onStop();
        connectionListener.unregister();
    }
    
    @Nullable
    @Override
    protected
    Fragment createFragment()
    {
        // The product family is set before the fragment is built, and the fragment is kept so
        // callbacks can reach it later.
        productFamily = 4;
        wizardFragment = WFKickrBikeOnboardingFragment.newInstance();
        return wizardFragment;
    }
    
    @Override
    protected
    int getInitialStep()
    {
        return 60;
    }
    
    @Override
    public
    void onWizardClosed(final int phase)
    {
        finish();
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Wizard callbacks
    //  -------------------------------------------------------------------------------------------
    
    @Override
    public
    void onCancelWizard()
    {
        // Goes back three times before telling the fragment to close the wizard; the fragment is
        // not told if wizardFragment is still null.
        onBackPressed();
        onBackPressed();
        onBackPressed();
        if (wizardFragment != null) {
            wizardFragment.closeWizard();
        }
    }
    
    @Override
    public
    void onReady()
    {
    }
    
    @Override
    public
    void onFinishSetup(final boolean goToAnt)
    {
        // With goToAnt, step 80 is pushed onto the stack and the wizard moves to step 23;
        // otherwise the activity ends with RESULT_FIRST_USER, the same result finishWithSuccess
        // sets.
        if (goToAnt) {
            pushStep(OnboardingSteps.newInstance(80));
            goToStep(23, true);
        } else {
            setResult(Activity.RESULT_FIRST_USER);
            finish();
        }
    }
    
    @Override
    public
    void onCalibrationSkipped()
    {
        // Skipping goes to step 61 and deferring goes to step 62, both with goToStep's flag false.
        goToStep(61, false);
    }
    
    @Override
    public
    void onCalibrationDeferred()
    {
        goToStep(62, false);
    }
    
    @Override
    public
    void finishWithSuccess()
    {
        setResult(Activity.RESULT_FIRST_USER);
        finish();
    }
    
    @Override
    public
    void openFitWizardSelector()
    {
        // Opens the fit wizard selector from this activity with request code 32.
        WFFitWizardSelectorActivity.launch(this, 32, null);
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Firmware flow
    //  -------------------------------------------------------------------------------------------
    
    @Override
    public
    void checkBikeProcessor()
    {
        // The sensor is looked up by the stored deviceId. If it exists and has a WifiProcessor,
        // the wizard goes to step 48; otherwise, a missing sensor included, it goes to step 41.
        final Sensor kickrStdSensor = SensorManager.getInstance().getSensor(deviceId);

        if ((kickrStdSensor != null) && (kickrStdSensor.getProcessor(WifiProcessor.class) != null)) {
            goToStep(48, true);
        } else {
            goToStep(41, true);
        }
    }
    
    @Override
    public
    void onFirmwareUpdateRequired(final int deviceId)
    {
        // Stores the id and refreshes the drawer lock as onDeviceIdReceived does, before the
        // network check.
        this.deviceId = deviceId;
        updateDrawerLock();
        
        // When offline, the wizard goes back twice and is then closed; when online it moves to
        // step 31.
        if (!NetworkUtils.isOnline(this)) {
            onBackPressed();
            onBackPressed();
            if (wizardFragment != null) {
                wizardFragment.closeWizard();
            }
        } else {
            goToStep(31, true);
        }
    }
    
    @Override
    public
    void onFirmwareSkipped()
    {
        // The skip flag is set on KickrManager before the wizard is closed.
        KickrManager.getInstance().setFirmwareSkipped(true);
        if (wizardFragment != null) {
            wizardFragment.closeWizard();
        }
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Service Callbacks
    //  -------------------------------------------------------------------------------------------
    
    @Nullable
    @Override
    public
    String getTiltRange(@NonNull final String name)
    {
        // Builds a "min% - +max%" label, first from the named profile's dimensions and otherwise
        // from the sensor of the stored deviceId. It returns null when the sensor, the bike
        // product type, the advanced processor or either limit is missing.
        final KickrManager kickrManager = KickrManager.getInstance();
        final CruxKickrBikeProfileCfg profile = kickrManager.getProfileCfg(name);

        if (profile != null) {
            final CruxKickrBikeDimensions dimensions = profile.getDimensions();

            final float tiltMinRange = dimensions.getTiltLimitMinPerc();
            final float tiltMaxRange = dimensions.getTiltLimitMaxPerc();

            // Profile values are used only when both are nonzero; if either is zero, the sensor
            // route below is tried instead.
            if ((tiltMinRange != 0) && (tiltMaxRange != 0)) {
                return String.format(LocaleUtils.getLocale(), "%.0f%% - +%.0f%%", tiltMinRange, tiltMaxRange);
            }
        }

        final Sensor stdSensor = SensorManager.getInstance().getSensor(deviceId);
        if (stdSensor == null) {
            Logger.warning(TAG2, "getTiltRange stdSensor is null");
            return null;
        }

        if (!stdSensor.getProductType().isBike()) {
            Logger.warning(TAG2, "getTiltRange not Bike");
            return null;
        }

        final KickrAdvancedProcessor stdKickrAdvancedProcessor = stdSensor.getProcessor(KickrAdvancedProcessor.class);
        if (stdKickrAdvancedProcessor == null) {
            Logger.warning(TAG2, "getTiltRange stdKickrAdvancedProcessor is null");
            return null;
        }

        Double tiltMin = stdKickrAdvancedProcessor.getTiltLimitMin();
        Double tiltMax = stdKickrAdvancedProcessor.getTiltLimitMax();
        if ((tiltMin == null) || (tiltMax == null)) {
            Logger.error(TAG2, "getTiltRange tilt value not set", tiltMin, tiltMax);
            return null;
        }

        final double TILT_MIN_THRESHOLD = 100;
        final double TILT_MAX_THRESHOLD = 100;

        // Values larger than 100 are divided by 100: tiltMin -1000 becomes -10 and tiltMax 2000
        // becomes 20, giving "-10% - +20%", while a tiltMin of -8 stays -8. The min test uses the
        // absolute value, and the max test uses the raw value.
        if (Math.abs(tiltMin) > TILT_MIN_THRESHOLD) {
            tiltMin = tiltMin / 100.0;
        }

        if (tiltMax > TILT_MAX_THRESHOLD) {
            tiltMax = tiltMax / 100.0;
        }

        // %.0f rounds to whole numbers, so 12.6 shows as 13; the locale from LocaleUtils decides
        // how the digits are formatted.
        return String.format(LocaleUtils.getLocale(), "%.0f%% - +%.0f%%", tiltMin, tiltMax);
    }
    
    @Override
    public
    int getDeviceId()
    {
        return deviceId;
    }
    
    @Override
    public
    void showFirmwareUpdate()
    {
        FirmwareUpdateFragment.show(getSupportFragmentManager(), deviceId);
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Phase 1 Callbacks
    //  -------------------------------------------------------------------------------------------
    
    @Override
    public
    void checkBluetoothReady()
    {
        // Only when Bluetooth is supported, Bluetooth is enabled and location is enabled does the
        // wizard reach step 23; if any one is missing it goes to step 80.
        if (AppUtils.isBluetoothSupported(this)
            && BtleManager.getInstance().isBluetoothEnabled(this)
            && AppUtils.isLocationEnabled(this)) {
            goToStep(23, false);
        }
        else {
            goToStep(80, false);
        }
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Phase 4 Callbacks
    //  -------------------------------------------------------------------------------------------
    
    @Override
    public
    void checkDatabaseSync()
    {
        final boolean isUserDatabaseSynced = UserDatabase.getInstance().isSynced();
        final boolean isOnline = NetworkUtils.isOnline(this);

        // Only an unsynced user database on an online device sends the wizard to step 81; in every
        // other case onboarding is marked done and the activity finishes.
        if (!isUserDatabaseSynced && isOnline) {
            goToStep(81, true);
        } else {
            markOnboardingDone(true);
            finish();
        }
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
}
