/*
 * Hosts the user details screen by handing a new UserDetailsFragment to the managed base activity,
 * and makes the home button pop the fragment back stack before it closes the activity.
 */
package com.ralrevio.fitness.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.ralrevio.support.managers.ManagedActivity;

public class WFUserDetailsActivity extends ManagedActivity {

    @Override
    @Nullable
    protected Fragment createFragment() {
        return new UserDetailsFragment();
    }

    /**
     * Accepts any Context rather than only an Activity, so callers outside an activity can open
     * the screen.
     */
    public static void start(@NonNull Context context) {
        final Intent startIntent = new Intent(context, WFUserDetailsActivity.class);
        context.startActivity(startIntent);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                
                final FragmentManager fragmentManager = getFragmentManager();
                if (fragmentManager != null) {
                    // A false return means there was no fragment to pop, so the home button closes
                    // the activity instead.
                    if (!fragmentManager.popBackStackImmediate()) {
                        finish();
                    }
                }
                break;
        }

        // Any item other than home goes to the base class, so the base class's own menu handling
        // still applies.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
