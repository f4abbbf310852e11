/*
 * Hosts the plan-editing test screens around one shared CruxPlanEditor. It either loads the plan
 * from the "path" extra or picks a new timestamped temp file path, then pushes plan, stream and
 * interval fragments onto the back stack as they ask through their Parent interfaces. Each back
 * stack change refreshes whichever fragment is now on top, so edits made deeper show up after a
 * pop. A back press saves the editor to the chosen path, and deletePlanAndFinish removes that file
 * and finishes.
 */
package com.ralrevio.support.plan;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.ralrevio.common.datatypes.TimeInstant;
import com.ralrevio.common.log.Log;
import com.ralrevio.crux.plan.editor.CruxPlanEditor;
import com.ralrevio.support.database.StdFileManager;
import com.ralrevio.support.managers.StdFragmentActivity;

import java.io.File;

/**
 * Scrappy Test for the following
 * <ul>
 *     <li>{@link CruxPlanEditor}</li>
 * </ul>
 */
@SuppressWarnings("WeakerAccess")
public class StdPlanEditPlanTestActivity extends StdFragmentActivity implements StdPlanEditPlanTestFragment.Parent,
        StdPlanEditStreamTestFragment.Parent, StdPlanEditIntervalTestFragment.Parent {

    private static final String TAG = "StdPlanEditPlanTestActivity";

    /**
     * The single editor that every fragment reaches through getCruxPlanEditor, so all screens
     * change the same plan.
     */
    private final CruxPlanEditor mCruxPlanEditor = new CruxPlanEditor();

    /**
     * Target for save and delete; set in createFragment.
     */
    private String mPath = "";

    @Override
    protected String TAG() {
        return TAG;
    }

    @Override
    protected Fragment createFragment() {
        getFragmentManagerNonNull().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Passes true so the fragment now on top re-reads structure, such as stream or
                // sub-interval lists, that a popped child may have changed.
                Fragment fragment = getFragmentManagerNonNull().findFragmentById(StdPlanEditPlanTestActivity
                                                                                         .this.getFragmentContainerId());
                Log.v(TAG, "onBackStackChanged", fragment);

                if (fragment instanceof StdPlanEditPlanTestFragment) {
                    ((StdPlanEditPlanTestFragment) fragment).refreshView(true);

                } else if (fragment instanceof StdPlanEditStreamTestFragment) {
                    ((StdPlanEditStreamTestFragment) fragment).refreshView(true);

                } else if (fragment instanceof StdPlanEditIntervalTestFragment) {
                    ((StdPlanEditIntervalTestFragment) fragment).refreshView(true);

                } else {
                    Log.e(TAG, "onBackStackChanged unexpected fragment", fragment);
                }
            }
        });

        String path = getIntentNonNull().getStringExtra("path");
        if (path != null) {
            mPath = path;
            boolean ok = mCruxPlanEditor.load(mPath);
            if (!ok) {
                Log.e(TAG, "createFragment load FAILED", mPath);
                return null;
            } else {
                Log.d(TAG, "onCreate load OK", mPath);
                return StdPlanEditPlanTestFragment.create();
            }
        } else {
            // A new plan's file name follows the pattern yyyyMMdd.HHmmss plus ".plan". Nothing is
            // written until save runs on a back press.
            String fileName = TimeInstant.now().format("yyyyMMdd.HHmmss") + ".plan";
            File planFile = StdFileManager.get().getTmpFile(TAG, fileName);

            if (planFile == null) {
                Log.e(TAG, "createFragment no planFile");
                return null;
            } else {
                mPath = planFile.getAbsolutePath();
                Log.d(TAG, "createFragment creating new", mPath);
                return StdPlanEditPlanTestFragment.create();
            }
        }
    }

    //
    //
    // Parent - StdPlanEditPlanTestFragment
    //
    //

    @Override
    public CruxPlanEditor getCruxPlanEditor() {
        return mCruxPlanEditor;
    }

    @Override
    public void deletePlanAndFinish() {
        File file = new File(mPath);

        // Only an existing file is deleted, so a new plan that was never saved simply finishes.
        if (file.isFile()) {
            if (!file.delete()) {
                toastShort("delete FAILED");
                Log.e(TAG, "deletePlanAndFinish delete FAILED", mPath);
            }
        }

        finish();
    }

    @Override
    public void launchStdPlanEditStreamTestFragment(int streamIndex) {
        StdPlanEditStreamTestFragment fragment = StdPlanEditStreamTestFragment.create(streamIndex);
        addFragmentInFromRight(fragment, "StdPlanEditStreamTestFragment", true);
    }

    //
    //
    // Parent - StdPlanEditStreamTestFragment
    //
    //


    @Override
    public void closeStdPlanEditStreamTestFragment() {
        popFragment("StdPlanEditStreamTestFragment");
    }

    @Override
    public void launchStdPlanEditIntervalTestFragment(int streamIndex, int intervalIndex) {
        // A sub-interval index of -1 opens the interval itself.
        StdPlanEditIntervalTestFragment fragment = StdPlanEditIntervalTestFragment.create(streamIndex, intervalIndex, -1);
        addFragmentInFromRight(fragment, "StdPlanEditIntervalTestFragment", true);
    }

    //
    //
    // Parent - StdPlanEditIntervalTestFragment
    //
    //


    @Override
    public void closeStdPlanEditIntervalTestFragment() {
        // Pops by the tag used when adding, which is the same for interval and sub-interval
        // instances.
        popFragment("StdPlanEditIntervalTestFragment");
    }

    @Override
    public void launchStdPlanEditIntervalTestFragment(int streamIndex, int intervalIndex, int subIntervalIndex) {
        StdPlanEditIntervalTestFragment fragment = StdPlanEditIntervalTestFragment.create(streamIndex, intervalIndex,
                                                                                          subIntervalIndex);
        addFragmentInFromRight(fragment, "StdPlanEditIntervalTestFragment", true);
    }

    //
    //
    // SUPPORT - StdFragmentActivity
    //
    //

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Saves on every back press, after the base class has handled it.
        mCruxPlanEditor.save(mPath);
    }

    //
    //
    // STATIC
    //
    //

    public static void launch(Activity activity, @Nullable String path) {
        Intent intent = new Intent(activity, StdPlanEditPlanTestActivity.class);
        // Leaving out the path makes the activity start a new plan.
        if (path != null) intent.putExtra("path", path);
        activity.startActivity(intent);
    }
}
