/*
 * Runs a step-by-step wizard for creating a workout profile. SelectTemplateFragment is the first
 * step, and the listener callbacks push the profile name step, from a template or an existing
 * profile, and then the linked sensors step, each under a tag. A back stack listener retitles the
 * action bar from the top entry's name, so every tag passed to pushFragment must match a name
 * checked in updateTitleForTop. Back and home go one step back or close the wizard, and onFinished
 * closes it from the last step.
 */
package com.ralrevio.fitness.ui.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrevio.fitness.R;
import com.ralrevio.fitness.db.tables.WorkoutProfile;
import com.ralrevio.fitness.ui.FragmentHostActivity;

public class WFNewWorkoutProfileActivity extends FragmentHostActivity implements
        SelectTemplateFragment.OnTemplateSelectedListener, ProfileNameFragment.OnProfileNameListener,
        NewProfileSensorsFragment.OnLinkedSensorsListener {
    static final boolean $assertionsDisabled$$ = false;
    @NonNull
    private static final String LOG_TAG = "WFNewWorkoutProfileActivity";
    /**
     * Fires after each push or pop so that the title always follows the step now on top.
     */
    FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {

        @Override
        public void onBackStackChanged() {
            updateTitleForTop();
        }

    };

    @Nullable
    @Override
    protected String getRootFragmentTag() {
        return "WFNewWorkoutProfileSelectFragment";
    }

    /**
     * Reads the name of the top back stack entry and sets the matching title. With an empty back
     * stack or an unknown name, the title stays as it was, which is why onCreate sets the first
     * title itself.
     */
    private void updateTitleForTop() {
        FragmentManager fm = getHostFragmentManager();
        int count = fm.getBackStackEntryCount();
        if (count == 0) {
            return;
        }
        FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
        String name = entry.getName();

        ActionBar actionBar = getSupportActionBar();
        if ("WFNewWorkoutProfileSelectFragment".equals(name)) {
            setTitle(R.string.Settings_Select_Template);
            actionBar.k0(R.drawable.ic_clear);

        } else if ("WFNewWorkoutProfileNameFragment".equals(name)) {
            setTitle(R.string.Settings_Profile_Name);
            actionBar.k0(R.drawable.ic_arrow_back_grey_24dp);

        } else if ("WFNewWorkoutProfileLinkedSensorsFragment".equals(name)) {
            setTitle(R.string.Linked_Sensors);
            actionBar.k0(R.drawable.ic_arrow_back_grey_24dp);
        }
    }

    /**
     * Home routes here too, so both buttons behave alike: more than one entry pops one step, and
     * one entry or none finishes.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // Go back one step, or close the screen on the first step
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStackImmediate();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate so that every later push and pop updates the title.
        getHostFragmentManager().addOnBackStackChangedListener(backStackListener);
        getSupportActionBar().k0(R.drawable.ic_clear);
        // The listener fires only on changes, so the first step's title is set here.
        setTitle(R.string.Settings_Select_Template);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void start(@NonNull Activity activity) {
        Intent intent = new Intent(activity, WFNewWorkoutProfileActivity.class);
        activity.startActivity(intent);
    }

    @NonNull
    @Override
    protected String getScreenName() {
        return LOG_TAG;
    }

    @Override
    public void onProfileSelected(int templateId) {
        // Entry from a template. onProfileChosen below reaches the same name step from an existing
        // profile, using the same tag.
        Fragment fragment = ProfileNameFragment.newInstanceForTemplate(templateId);
        pushFragment(fragment, "WFNewWorkoutProfileNameFragment", true);
    }

    @Override
    public void onFinished() {
        finish();
    }

    @Override
    protected boolean showsBackButton() {
        return true;
    }

    @Nullable
    @Override
    protected Fragment createFragment() {
        return SelectTemplateFragment.newInstance();
    }

    @Override
    public void onLinkedSensorsConfirmed(@NonNull String profileName, @NonNull WorkoutProfile profile,
                                         int itemId) {
        // The tag must match the linked-sensors name in updateTitleForTop, or the previous title
        // stays.
        Fragment fragment = NewProfileSensorsFragment.newInstance(profileName, profile, itemId);
        pushFragment(fragment, "WFNewWorkoutProfileLinkedSensorsFragment", true);
    }

    @Override
    public void onProfileChosen(WorkoutProfile profile) {
        Fragment fragment = ProfileNameFragment.newInstanceForProfile(profile);
        pushFragment(fragment, "WFNewWorkoutProfileNameFragment", true);
    }
}
