/*
 * Opens the automatic upload screen, carrying an optional app token and device id as intent extras
 * from start to createFragment, which hands them to AutomaticUploadFragment. The toolbar's home
 * button closes the screen, and other menu items go to BaseActivity.
 */
package com.ralrevio.support.ui.autoupload;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ralrevio.support.ui.common.BaseActivity;

public class UIAutomaticUploadActivity extends BaseActivity {

    @NonNull
    private static final String TAG = "UIAutomaticUploadActivity";

    @NonNull
    private static final String EXTRA_APP_TOKEN = "appToken";

    @NonNull
    private static final String EXTRA_DEVICE_ID = "deviceId";

    /**
     * Starts an UIAutomaticUploadActivity with optional values
     *
     * @param activity  the activity
     * @param appToken  an optional app token
     * @param deviceId  an optional device id
     */
    public static void start(@NonNull Activity activity,
                             @Nullable String appToken,
                             @Nullable Integer deviceId){
        Intent intent = new Intent(activity, UIAutomaticUploadActivity.class);
        // Extras are added only when given, so a token that was not passed reads back as null in
        // createFragment.
        if(appToken != null) {
            intent.putExtra(EXTRA_APP_TOKEN, appToken);
        }
        // A device id that was not passed reads back as the default of -1 in createFragment.
        if(deviceId != null) {
            intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        }
        activity.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation simply finishes this activity rather than going to a parent screen.
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        Intent intent = getIntentNonNull();
        // The fragment receives a null token and a device id of -1 when start was called without
        // them.
        return AutomaticUploadFragment.newInstance(
                intent.getStringExtra(EXTRA_APP_TOKEN),
                intent.getIntExtra(EXTRA_DEVICE_ID, -1));
    }

    @NonNull
    @Override
    protected String getLogTag() {
        return TAG;
    }
}
