/*
 * Starts the cloud login screen from a calling activity and makes the toolbar's home button step
 * back through the fragment back stack, finishing the activity only when nothing is left to pop.
 */
package com.ralrevio.fitness.ui;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.ralrevio.support.cloud.CloudActivity;

public class WFCloudLoginActivity extends CloudActivity {

    public static void start(@NonNull Activity activity) {
        final Intent startIntent = new Intent(activity, WFCloudLoginActivity.class);
        activity.startActivity(startIntent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                
                final FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    // popBackStackImmediate returns false when the stack is empty, so finish()
                    // runs only from the first fragment; deeper fragments are popped instead.
                    if (!fragmentManager.popBackStackImmediate()) {
                        finish();
                    }
                }
                break;
        }

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
