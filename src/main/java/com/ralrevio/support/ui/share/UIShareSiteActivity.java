/*
 * Opens a share-site screen whose content is a fragment built from two integer extras, mode and
 * cruxBoltType. start writes the extras and createFragment reads them back with the same defaults,
 * so a missing extra behaves like startDefault. Back requests from the fragment and the toolbar
 * home button both just finish the activity.
 */
package com.ralrevio.support.ui.share;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.support.ui.common.BaseActivity;

public class UIShareSiteActivity extends BaseActivity implements UIShareSiteFragment.Callback {

    @NonNull
    private static final String LOG_TAG = "UIShareSiteActivity";

    public static void start(@NonNull Context context, int modeInt, int cruxBoltType) {
        Intent intent = new Intent(context, UIShareSiteActivity.class);
        intent.putExtra("mode", modeInt);
        intent.putExtra("cruxBoltType", cruxBoltType);
        context.startActivity(intent);
    }

    public static void startDefault(@NonNull Context context) {
        // Uses the same fallback values that createFragment applies when an extra is absent.
        start(context, 0, 255);
    }

    @Override
    public void onBackRequested() {
        finish();
    }

    @Override
    public boolean isBackAllowed() {
        return false;
    }

    @Override
    @Nullable
    protected Fragment createFragment() {
        Intent intent = getIntentNonNull();
        int modeOrdinal = intent.getIntExtra("mode", 0);
        int cruxBoltType = intent.getIntExtra("cruxBoltType", 255);
        // Passes null as the third argument, so only the two extras configure the fragment here.
        return UIShareSiteFragment.newInstance(modeOrdinal, cruxBoltType, null);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    @NonNull
    protected String getLogTag() {
        return LOG_TAG;
    }

}
