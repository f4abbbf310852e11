/*
 * Runs this device's onboarding as numbered steps. It starts at step 100 with the fragment from
 * RollrOnboardingFragments and moves between steps through OnboardingSteps.Listener callbacks that
 * call goToStep. It relies on fragmentStack, rollrLevel, productFamily, pushFragment, addSensor
 * and markOnboardingDone from WFOnboardingActivity. The PowrLink activity is launched for result
 * with request code 1, and either OK or cancel leads to step 41 with step 102 pushed beneath it. A
 * back press on step 41, and a home press there or on the first fragment, go to onCancelClicked
 * instead of the default handling.
 */
package com.ralrevio.fitness.ui.rollr.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.log.Logger;
import com.ralrevio.common.net.NetworkUtils;
import com.ralrevio.fitness.ui.onboarding.OnboardingSteps;
import com.ralrevio.fitness.ui.onboarding.WFOnboardingActivity;
import com.ralrevio.fitness.ui.rollr.onboarding.powrlink.WFKickrRollrPowrLinkOnboardingActivity;
import com.ralrevio.support.database.UserDatabase;

public class WFKickrRollrOnboardingActivity extends WFOnboardingActivity implements OnboardingSteps.Listener {

    @NonNull
    private static final String TAG = "WFKickrRollrOnboardingActivity";

    // Completed result code
    private static final int RESULT_COMPLETED = 1;

    /**
     * Returns the top of the fragment stack, or null when the stack is empty. Both the empty case
     * and a null entry are logged.
     */
    @Nullable
    private Integer getCurrentFragmentType() {
        if (fragmentStack.empty()) {
            Logger.error(TAG, "getCurrentFragmentType mFragmentStack is empty");
            return null;
        }

        Integer fragmentType = fragmentStack.peek();
        if (fragmentType == null) {
            Logger.error(TAG, "getCurrentFragmentType fragmentType is null");
        }

        return fragmentType;
    }

    /**
     * This uses startActivity without a request code, so a result set here reaches a caller only
     * if it is started for result some other way.
     */
    public static void launch(@NonNull Activity activity) {
        Logger.info(TAG, "launch");

        activity.startActivity(new Intent(activity, WFKickrRollrOnboardingActivity.class));
    }

    // *********************************************************************************************
    // Listener
    // *********************************************************************************************

    @Override
    public void onSetupFinished() {
        // RESULT_COMPLETED is 1, which differs from RESULT_OK (-1) and RESULT_CANCELED (0), so
        // callers can tell completion apart from those.
        setResult(RESULT_COMPLETED);
        finish();
    }

    @Override
    public void onExitRequested(int current) {
        // The current step number is ignored. Exiting marks onboarding done and closes, just like
        // the registered-or-offline path in onPermissionsChecked.
        markOnboardingDone(true);
        finish();
    }

    @Override
    public void onRegistrationStarted() {
        // Registration and setup both open step 103, and only the rollrLevel set beforehand (0
        // here, 1 in onSetupStarted) tells them apart.
        rollrLevel = 0;
        goToStep(103, true);
    }

    @Override
    public void onPermissionsChecked() {

        // Step 81 is shown only when the user is not registered and a network is available. Every
        // other combination marks onboarding done and finishes.
        boolean isRegistered = UserDatabase.get().isRegistered();
        boolean hasWifi = NetworkUtils.isNetworkAvailable(this);
        if (!isRegistered && hasWifi) {
            // Not registered and network available
            goToStep(81, true);

        } else {
            markOnboardingDone(true);
            finish();
        }
    }

    @Override
    public void onSetupStarted() {
        rollrLevel = 1;
        goToStep(103, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches the PowrLink launch in onPowrLinkRequested.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                // Step 102 is pushed before moving to step 41, so it sits below 41 on the fragment
                // stack.
                pushFragment(OnboardingSteps.newFragment(102));

                // A sensor is added only when the extra is present and not -1.
                if (data != null && data.hasExtra("sensorId")) {
                    int sensorId = data.getIntExtra("sensorId", -1);
                    if (sensorId != -1) {
                        addSensor(sensorId);
                    }
                }

                goToStep(41, true);

            } else if (resultCode == RESULT_CANCELED) {
                // A cancel skips adding a sensor but otherwise takes the same path to step 41. Any
                // other result code is ignored.
                pushFragment(OnboardingSteps.newFragment(102));

                goToStep(41, true);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The null check comes first because getCurrentFragmentType returns null on an empty
        // stack.
        Integer currentFragmentType = getCurrentFragmentType();
        if (currentFragmentType != null && currentFragmentType == 41) {
            // Treat a back press on step 41 as a cancel
            onCancelClicked();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        Integer currentFragmentType = getCurrentFragmentType();

        // The stack size is checked directly, because an empty or single-entry stack can still
        // have a non-null top.
        if (id == android.R.id.home &&
                (fragmentStack.size() == 1 || (currentFragmentType != null && currentFragmentType == 41))) {
            // Treat the action bar home-button as a cancel when
            // - it's the first fragment (mFragmentStack.size() == 1)
            // - we're on step 41
            //
            onCancelClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSensorSearchStarted() {
        // Starting and resuming the search both set productFamily to 7 and open step 22.
        productFamily = 7;
        goToStep(22, true);
    }

    @Override
    public void onSensorSearchResumed() {
        productFamily = 7;
        goToStep(22, true);
    }

    @Override
    public void onFinishedWithResult(boolean skipSelect) {
        // When skipSelect is true, step 80 is pushed before moving to step 23. When it is false,
        // the flow completes with RESULT_COMPLETED.
        if (skipSelect) {
            pushFragment(OnboardingSteps.newFragment(80));
            goToStep(23, true);
        } else {
            setResult(RESULT_COMPLETED);
            finish();
        }
    }

    @Override
    protected int getInitialStep() {
        // The initial step is 100, while getFirstFragment supplies the fragment shown first.
        return 100;
    }

    @Override
    public void onFirmwareUpdateRequested() {
        goToStep(41, true);
    }

    @Override
    public void onConnectionRequested() {
        goToStep(104, true);
    }

    @Override
    public void onPowrLinkRequested() {
        // The result comes back through onActivityResult under request code 1.
        WFKickrRollrPowrLinkOnboardingActivity.launchForResult(this, 1);
    }

    @Override
    public void onSensorFound() {
        goToStep(102, true);
    }

    @Override
    public void onConnectionFailed() {
        goToStep(104, true);
    }

    @Override
    public void onCalibrationRequested() {
        goToStep(47, true);
    }

    @Override
    public void onSkipRequested() {
        goToStep(101, true);
    }

    @Override
    @Nullable
    protected Fragment getFirstFragment() {
        return RollrOnboardingFragments.newInstance();
    }

    @Override
    public void onDoneRequested() {
        goToStep(42, true);
    }
}
