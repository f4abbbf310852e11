package com.ralrevio.support.ui.common;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.ralrevio.support.R;
import com.ralrevio.support.managers.StdActivity;

/**
 * Base of the UI activities, with up navigation in the action bar. An activity that returns a
 * fragment from createFragment is shown as that fragment in a plain container; one that returns
 * null sets its own content view.
 */
public abstract class BaseActivity extends StdActivity {

    /**
     * @return the tag this activity logs and registers its lifecycle under
     */
    @NonNull
    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    @Override
    protected final String TAG() {
        return getLogTag();
    }

    /**
     * @return the fragment that makes up this screen, or null if the activity sets its own content
     */
    @Nullable
    protected Fragment createFragment() {
        return null;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        Fragment fragment = createFragment();
        if (fragment != null) {
            setContentView(R.layout.std_fragment_activity);
            // A recreated activity gets its fragment back from the saved state.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.sfa_layout, fragment)
                        .commit();
            }
        }
    }
}
