/*
 * An activity that lists activity profiles to choose from, started through start with an optional
 * app token. The token is passed as the "appToken" intent extra, and createFragment reads it back
 * from that extra and passes it to UIWorkoutTabProfileListFragment.newInstance. onCreate sets the
 * action bar title, and the home item closes the screen.
 */
package com.ralrevio.support.ui.workouttab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.BaseActivity;

public class UIWorkoutTabProfileListActivity extends BaseActivity {

    @NonNull
    private static final String TAG = "UIWorkoutTabProfileListActivity";

    /**
     * The extra is added only when a token is given. Otherwise getStringExtra in createFragment
     * returns null and the fragment receives null.
     */
    public static void start(@NonNull Context ctx, @Nullable String appToken) {
        Intent intent = new Intent(ctx, UIWorkoutTabProfileListActivity.class);
        if (appToken != null)
            intent.putExtra("appToken", appToken);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.select_activity_profile);
        }
    }

    @NonNull
    @Override
    protected String getTagName() {
        return TAG;
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        return UIWorkoutTabProfileListFragment.newInstance(getIntentNonNull().getStringExtra("appToken"));
    }

    /**
     * The home (up) item finishes this activity instead of going to a parent screen. The item is
     * still passed to super afterwards, and super's return value is returned.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
