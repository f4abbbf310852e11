package com.ralrevio.support.managers;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrevio.support.R;

@SuppressWarnings({"CanBeFinal", "MismatchedQueryAndUpdateOfCollection", "MaybeFragmentDoesntFindViewById"})
@Deprecated
public abstract class StdFragmentActivity extends StdActivity {

    private static final String TAG = "StdFragmentActivity";

    // Returning null makes onCreate finish the activity.
    protected abstract Fragment createFragment();

    /**
     * @return the layout used as the base for the container if one wishes to use
     * addFragmentWith* transactions using the ENTER/EXIT Animations otherwise you should ignore this and simply override
     * createFragment();
     */
    protected int getLayoutId() {
        return R.layout.std_fragment_activity;
    }

    /**
     * If getLayout() was used to supply the layout then this method must supply the fragment container id which will be used for FragmentTransactions
     * otherwise you should ignore this and simply override
     * createFragment();
     */
    protected int getFragmentContainerId() {
        return R.id.sfa_layout;
    }

    /**
     * @return true to add the Base Fragment to the back stack
     */
    protected boolean addBaseFragmentToBackStack() {
        return false;
    }

    /**
     * @return Optional tag to use for the Base Fragment if it needs to be addressed directly other return null
     */
    protected String getBaseFragmentTag() {
        return null;
    }

    // commitAllowingStateLoss lets this run after onSaveInstanceState without throwing, but the
    // change may be lost on restore. The tag doubles as the back-stack entry name.
    protected void addFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManagerNonNull();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(getFragmentContainerId(), fragment, tag);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected void addFragmentInFromBottom(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManagerNonNull();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The order is enter, exit, popEnter, popExit. The new fragment rises from the bottom. On
        // back it drops out at the bottom while the previous one comes back from the top.
        fragmentTransaction.setCustomAnimations(R.animator.anim_in_from_bottom, R.animator.anim_out_to_top, R.animator.anim_in_from_top, R.animator.anim_out_to_bottom);
        fragmentTransaction.add(getFragmentContainerId(), fragment, tag);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected void addFragmentInFromRight(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManagerNonNull();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.anim_in_from_right, R.animator.anim_out_to_left, R.animator.anim_in_from_left, R.animator.anim_out_to_right);
        fragmentTransaction.add(getFragmentContainerId(), fragment, tag);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    protected void addFragmentInFromTop(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManagerNonNull();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.animator.anim_in_from_top, R.animator.anim_out_to_bottom, R.animator.anim_in_from_bottom, R.animator.anim_out_to_top);
        fragmentTransaction.add(getFragmentContainerId(), fragment, tag);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onPoll() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set first, because the transaction needs getFragmentContainerId to
        // exist in the content view.
        setContentView(getLayoutId());

        Fragment fragment = createFragment(); // Subclasses must override

        if (fragment == null) {
            finish();
            return;
        }

        // replace clears whatever is in the container before adding, so it only runs on a fresh
        // start and a fragment restored from saved state is kept.
        if (savedInstanceState == null) {
            replaceFragment(fragment, getBaseFragmentTag(), addBaseFragmentToBackStack());
        }
    }

    protected void popFragment(String tag) {
        FragmentManager fragmentManager = getFragmentManagerNonNull();

        // Nothing to remove when no fragment has this tag.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        //if this fragment is already removed, don't do anything
        if (fragment.isRemoving()) {
            return;
        }

        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            if (fragmentTransaction == null) {
                return;
            }
            fragmentTransaction.remove(fragment);
            fragmentTransaction.commitAllowingStateLoss();
            // Pops the topmost back-stack entry named by this tag, if any, together with entries
            // above it. Popped by id, as popping by name with INCLUSIVE also pops every entry
            // directly below that shares the name.
            for (int i = fragmentManager.getBackStackEntryCount() - 1; i >= 0; i--) {
                FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(i);
                if (tag.equals(entry.getName())) {
                    fragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    break;
                }
            }
        } catch (IllegalStateException e) {
            // IllegalStateException from the fragment manager is logged and not rethrown.
            Log.e(TAG, "popFragment IllegalStateException", e);
            e.printStackTrace();
        }
    }

    protected void replaceFragment(Fragment fragment) {
        replaceFragment(fragment, null);
    }

    protected void replaceFragment(Fragment fragment, String tag) {
        replaceFragment(fragment, tag, false);
    }

    protected void replaceFragment(Fragment fragment, String tag, boolean addToBackStack) {
        FragmentManager fragmentManager = getFragmentManagerNonNull();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(getFragmentContainerId(), fragment, tag);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(tag);
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

}
