/*
 * Shows a tutorial for a heart-rate strap: an overview page chosen by the product type in the
 * launching intent, and detail pages that slide in over it. launch stores the type's name in the
 * intent, and onCreate places the overview fragment in the container. The overview's buttons call
 * the activity's public click handlers, which replace the overview with a page fragment built by
 * createPage and push it on the back stack. Each page reveals its sections one at a time from its
 * "more" button, and pops itself off the back stack once every section is showing.
 */
package com.ralrevio.fitness.ui.settings;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.conn.connections.params.ProductType;
import com.ralrevio.fitness.R;
import com.ralrevio.support.ui.common.BaseActivity;
import com.ralrevio.support.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

public class WFTickrTutorialActivity extends BaseActivity {

    private static final Logger2 log = new Logger2("WFTickrTutorialActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tickr_tutorial);

        // Only on a fresh start: after recreation the fragment manager restores the fragment that
        // was in the container, so adding here as well would put a second overview on top of it.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new ProductTutorialFragment()).commit();
        }
    }

    /**
     * The layout id goes in the fragment's arguments rather than a field, so a page the system
     * recreates still knows which layout to inflate.
     */
    TickrTutorialPageFragment createPage(int layoutId) {

        TickrTutorialPageFragment retVal = new TickrTutorialPageFragment();

        Bundle b = new Bundle();
        b.putInt("layoutId", layoutId);
        retVal.setArguments(b);

        return retVal;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    @SuppressWarnings("UnusedParameters")
    public void onDeviceFreeWorkouts(View view) {

        // Has the public void (View) shape that an android:onClick layout attribute can target;
        // the view itself is not read.
        log.d("onDeviceFreeWorkouts");

        // The first animation pair slides the page in from the right and the overview out to the
        // left; the pop pair reverses this. addToBackStack lets Back, or the page's final button,
        // return to the overview. Every handler below repeats this transaction and changes only
        // the layout.
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.anim_in_from_right, R.animator.anim_out_to_left, R.animator.anim_in_from_left, R.animator.anim_out_to_right)
                .replace(R.id.container, createPage(R.layout.fragment_tickr_tutorial_devicefree))
                .addToBackStack(null)
                .commit();

    }

    @SuppressWarnings("UnusedParameters")
    public void onHeartrateTraining(View view) {

        log.d("onHeartrateTraining");

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.anim_in_from_right, R.animator.anim_out_to_left, R.animator.anim_in_from_left, R.animator.anim_out_to_right)
                .replace(R.id.container, createPage(R.layout.fragment_tickr_tutorial_heartratetraining))
                .addToBackStack(null)
                .commit();
    }

    @SuppressWarnings("UnusedParameters")
    public void onRunningSmoothness(View view) {

        log.d("onRunningSmoothness");

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.anim_in_from_right, R.animator.anim_out_to_left, R.animator.anim_in_from_left, R.animator.anim_out_to_right)
                .replace(R.id.container, createPage(R.layout.fragment_tickr_tutorial_runsmooth))
                .addToBackStack(null)
                .commit();
    }

    @SuppressWarnings("UnusedParameters")
    public void onTreadmillMode(View view) {

        log.d("onTreadmillMode");

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.anim_in_from_right, R.animator.anim_out_to_left, R.animator.anim_in_from_left, R.animator.anim_out_to_right)
                .replace(R.id.container, createPage(R.layout.fragment_tickr_tutorial_treadmill))
                .addToBackStack(null)
                .commit();
    }

    @SuppressWarnings("UnusedParameters")
    public void onIndoorCyclingMode(View view) {

        log.d("onIndoorCyclingMode");

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.anim_in_from_right, R.animator.anim_out_to_left, R.animator.anim_in_from_left, R.animator.anim_out_to_right)
                .replace(R.id.container, createPage(R.layout.fragment_tickr_tutorial_indoorcycling))
                .addToBackStack(null)
                .commit();
    }

    @SuppressWarnings("UnusedParameters")
    public void onGettingHelp(View view) {

        log.d("onGettingHelp");

        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.anim_in_from_right, R.animator.anim_out_to_left, R.animator.anim_in_from_left, R.animator.anim_out_to_right)
                .replace(R.id.container, createPage(R.layout.fragment_tickr_tutorial_help))
                .addToBackStack(null)
                .commit();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static class ProductTutorialFragment extends Fragment {

        /**
         * A public no-argument constructor lets the framework re-instantiate the fragment when the
         * activity is recreated.
         */
        public ProductTutorialFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.fragment_tickr_tutorial, container, false);

            ViewHelper vh = new ViewHelper(rootView);

            // Reads the name stored by launch. valueOf throws if the extra is missing or names no
            // ProductType constant, so the activity must be started through launch or with an
            // equivalent extra.
            ProductType productType = ProductType.valueOf(getActivity().getIntent().getStringExtra("type"));

            // Only the three strap types are handled. TICKR and TICKR_RUN get their own picture
            // and lose the device-free and indoor-cycling entries, TICKR_X keeps every entry, and
            // any other type fails with AssertionError.
            switch (productType) {
                case WAHOO_TICKR:
                    vh.setImageResource(R.id.image, R.drawable.whatsnew_tickr);
                    vh.hide(R.id.tutorial_devicefree);
                    vh.hide(R.id.tutorial_indoor);
                    break;
                case WAHOO_TICKR_RUN:
                    vh.setImageResource(R.id.image, R.drawable.whatsnew_tickrrun);
                    vh.hide(R.id.tutorial_devicefree);
                    vh.hide(R.id.tutorial_indoor);
                    break;
                case WAHOO_TICKR_X:
                    vh.setImageResource(R.id.image, R.drawable.whatsnew_tickrx);
                    break;
                default:
                    throw new AssertionError();
            }

            return rootView;
        }
    }

    public static class TickrTutorialPageFragment extends Fragment {

        /**
         * Holds every child of the page except the "more" button, in layout order, including the
         * first child, which starts visible; the click handler reveals sections from this list.
         */
        private final List<View> pageViews = new ArrayList<>();
        /**
         * Set while a reveal runs and reset when a hidden section is found. It stays true once no
         * hidden section remains, and from then on a click leaves the page instead of revealing.
         */
        boolean animating = false;

        public TickrTutorialPageFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The page layout must have a ScrollView root whose first child is a LinearLayout, or
            // the casts below fail.
            View retVal = inflater.inflate(getArguments().getInt("layoutId"), container, false);

            final ScrollView scrollView = (ScrollView) retVal;
            final LinearLayout layout = (LinearLayout) scrollView.getChildAt(0);
            final int childCount = layout.getChildCount();

            // Only the child at index 0 starts visible and every later section is set to GONE. The
            // "more" button is skipped, so it stays visible and stays out of pageViews.
            for (int i = 0; i < childCount; i++) {
                View view = layout.getChildAt(i);
                if (view.getId() == R.id.more) {
                    // Leave the more button visible
                } else {
                    if (i > 0)
                        view.setVisibility(View.GONE);
                    pageViews.add(view);
                }
            }

            final View moreButton = layout.findViewById(R.id.more);
            assert moreButton != null;

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Area to anim in/out needs to be same as screen
                    android.view.Display display = getActivity().getWindowManager().getDefaultDisplay();
                    android.graphics.Point point = new android.graphics.Point();
                    display.getSize(point);
                    final int width = point.x;

                    if (!animating) {
                        animating = true;
                        // Each click reveals only the first section that is still GONE, then
                        // breaks. Example with an intro, two sections and the button: clicks one
                        // and two reveal the sections. Click three finds nothing hidden, so
                        // animating stays true and the button reads "Done". Click four pops the
                        // page.
                        for (View view2 : pageViews) {
                            if (view2.getVisibility() == View.GONE) {
                                view2.setVisibility(View.VISIBLE);
                                // Starting the slide at the full display width puts the section
                                // entirely off-screen before it moves to its resting place, while
                                // the button fades back in from fully transparent.
                                ObjectAnimator.ofFloat(view2, "translationX", width, 0).start();
                                ObjectAnimator.ofFloat(moreButton, "alpha", 0, 1).start();
                                animating = false;

                                // Scroll to the bottom of the screen to show new info
                                new android.os.Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        // The scroll waits 100 ms so the newly visible section is
                                        // laid out before the view scrolls to the bottom; any
                                        // exception from the scroll is swallowed.
                                        try {
                                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                        } catch (Exception e) {
                                            // ignore
                                        }
                                    }
                                }, 100);
                                break;
                            }
                        }
                        // Still true here only when the loop found no hidden section, because
                        // revealing one resets it.
                        if (animating) {
                            ((Button) view).setText("Done");
                        }
                    } else {
                        log.d("popBackStack");
                        final FragmentManager fmgr = getFragmentManager();
                        // getFragmentManager can return null once the fragment is detached, and
                        // then the pop is skipped. An IllegalStateException from popping, such as
                        // one raised after the activity's state was saved, is logged instead of
                        // crashing.
                        if (fmgr != null) {
                            try {
                                fmgr.popBackStack();
                            } catch (IllegalStateException ex) {
                                log.error("onClick popBackStack IllegalStateException", ex);
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            });

            return retVal;
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////

    public static void launch(Activity activity, ProductType productType) {
        log.d("launch");

        final Intent intent = new Intent(activity, WFTickrTutorialActivity.class);
        // The type is passed by its enum name, which ProductTutorialFragment turns back into a
        // ProductType with valueOf.
        intent.putExtra("type", productType.name());
        activity.startActivity(intent);
    }
}
