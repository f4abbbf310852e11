/*
 * Shows a stand-alone tutorial for a given product type and records its completion in preferences.
 * launch passes the product type and an animation flag as intent extras. createFragment reads the
 * type back to build the fragment, and finish reads the flag to pick the exit animation. The
 * fragment reports completion through markTutorialCompleted, which sets the "hasCompletedTutorial"
 * flag that isTutorialCompleted reads and resetTutorial clears.
 */
package com.ralrevio.support.ui.setupdevices.tickrtutorial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.common.android.Prefs;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.BaseActivity;

public class UITickr2LedTutorialActivity extends BaseActivity implements UITickr2LedTutorialFragment.Callback {

    @NonNull
    private static final String LOG_TAG = "UITickr2LedTutorialActivity";

    /**
     * Defaults to false when the flag has never been written, so a fresh install reports the
     * tutorial as not done.
     */
    public static boolean isTutorialCompleted(@NonNull Context context) {
        Prefs prefs = getPrefs(context);
        return prefs.getBoolean("hasCompletedTutorial", false);
    }

    public static void launch(@NonNull Activity context, @NonNull ProductType productType, boolean animateUD) {
        Logger.debug(LOG_TAG, "launch", context, productType);

        Intent intent = new Intent(context, UITickr2LedTutorialActivity.class);
        intent.putExtra("productType", productType);
        intent.putExtra("animateUD", animateUD);

        context.startActivity(intent);

        // The transition override must follow startActivity directly to replace the default
        // animation for this launch.
        if (animateUD) {
            context.overridePendingTransition(R.anim.ud_launch_enter, R.anim.ud_launch_exit);
        }
    }

    public static void resetTutorial(@NonNull Context context) {
        Prefs prefs = getPrefs(context);
        prefs.putBoolean("hasCompletedTutorial", false);
    }

    @Override
    public void markTutorialCompleted() {
        Prefs prefs = getPrefs(this);
        prefs.putBoolean("hasCompletedTutorial", true);

        finish(); // Stand-alone activity finishes itself upon completion
    }

    @Override
    public void onExitSensorSetup() {
        Logger.warn(LOG_TAG, "exit sensor setup from stand-alone activity.. shouldn't happen");
    }

    @Override
    public void finish() {
        super.finish();

        // Defaults to false, so launches without the extra finish with the default transition.
        if (getIntentNonNull().getBooleanExtra("animateUD", false)) {
            overridePendingTransition(R.anim.ud_finish_enter, R.anim.ud_finish_exit);
        }
    }

    @Override
    @Nullable
    protected Fragment createFragment() {
        ProductType productType = (ProductType) getIntentNonNull().getSerializableExtra("productType");
        // A missing product type ends the activity instead of building a tutorial without one.
        if (productType == null) {
            Logger.warn(LOG_TAG, "createFragment no product type");
            finish();
            return null;
        }

        return UITickr2LedTutorialFragment.newInstance(productType, true);
    }

    /**
     * The static helpers and markTutorialCompleted all go through this, so they read and write the
     * same "showTickrLED" store.
     */
    private static Prefs getPrefs(@NonNull Context context) {
        return new Prefs(context, "showTickrLED");
    }

    @Override
    @NonNull
    protected String getLogTag() {
        return LOG_TAG;
    }
}
