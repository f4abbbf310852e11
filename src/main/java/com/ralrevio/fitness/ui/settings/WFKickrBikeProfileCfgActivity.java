/*
 * Hosts KickrBikeProfileFragment for a product type, profile id and cps id passed as intent
 * extras. launchConfig writes those extras and createContentFragment reads them back under the
 * same keys. When animateUD is set, the screen slides in from the bottom on launch and out to the
 * bottom in finish, which reads the same flag from the intent.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.FragmentHostActivity;

public class WFKickrBikeProfileCfgActivity extends FragmentHostActivity {

    @SuppressWarnings("unused")
    @NonNull
    private static final String TAG = "WFKickrBikeProfileCfgActivity";

    public static void launchConfig(
            @NonNull Activity activity,
            int productTypeId,
            @Nullable String profileId,
            @Nullable String cpsId,
            boolean animateUD) {

        Intent intent = new Intent(activity, WFKickrBikeProfileCfgActivity.class);

        // These keys must match the ones read in createContentFragment.
        intent.putExtra("com.ralrevio.fitness.ui.settings.KB_PRODUCT_TYPE_ID", productTypeId);
        intent.putExtra("com.ralrevio.fitness.ui.settings.KB_PROFILE_ID", profileId);
        intent.putExtra("com.ralrevio.fitness.ui.settings.KB_CPS_ID", cpsId);

        // Stored so finish can play the matching closing animation.
        intent.putExtra("animateUD", animateUD);

        activity.startActivity(intent);

        if (animateUD) {
            // Called right after startActivity so the slide applies to this launch.
            activity.overridePendingTransition(R.anim.slide_bottom_to_top_in, R.anim.slide_bottom_to_top_out);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish so the top-to-bottom slide replaces the default exit transition.
        if (getLaunchIntent().getBooleanExtra("animateUD", false)) {
            overridePendingTransition(R.anim.slide_top_to_bottom_in, R.anim.slide_top_to_bottom_out);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            FragmentManager fm = getSupportFragmentManager();
            // Up pops a fragment first and finishes only when the back stack was empty.
            if (fm != null && !fm.popBackStackImmediate()) {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    protected Fragment createContentFragment() {
        Intent intent = getLaunchIntent();

        // Falls back to 32 when the extra is absent; the profile and cps ids become null when
        // absent.
        int kickrProductTypeId = intent.getIntExtra("com.ralrevio.fitness.ui.settings.KB_PRODUCT_TYPE_ID", 32);
        String profileId = intent.getStringExtra("com.ralrevio.fitness.ui.settings.KB_PROFILE_ID");
        String cpsId = intent.getStringExtra("com.ralrevio.fitness.ui.settings.KB_CPS_ID");

        return KickrBikeProfileFragment.newInstance(kickrProductTypeId, profileId, cpsId);
    }

    @NonNull
    @Override
    protected String getScreenName() {
        return TAG;
    }

}
