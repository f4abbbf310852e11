/*
 * A floating action button that shows or hides a list of option views over a background view:
 * tapping it opens the list with a fade and the open icon, and tapping again, choosing an option
 * or pressing Back closes it. Options come from up to five XML string attributes or from
 * setStdFloatingMenuOptions. refreshItems rebuilds one clickable view per option in the
 * LinearLayout, and each view reports its option and position to the listener. mOpen records the
 * current state for toggle.
 */
package com.ralrevio.support.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;
import com.ralrevio.common.util.Array;
import com.ralrevio.support.R;

import java.util.Collection;

/**
 * A menu button that has a FloatingActionButton (button) and menu items (options).
 * <p>
 * Menu items are shown when the button is clicked.
 *
 */
public class StdFloatingMenuButton extends FrameLayout {

    private static final String TAG = "StdFloatingMenuLauncher2";

    /**
     * Supplies one menu row: getView builds its content, and getBackground gives the drawable
     * resource id that refreshItems sets as the row background.
     */
    public interface StdFloatingMenuOption {

        /**
         * @param context of the activity.
         * @return the view (will be added to the LinearLayout).
         */
        @NonNull
        public View getView(@NonNull Context context, ViewGroup viewGroup);

        public int getBackground();
    }

    public interface OnStdFloatingMenuOptionSelectedListener {

        public void onStdFloatingMenuOptionSelected(int posn, @NonNull StdFloatingMenuOption option);
    }

    /**
     * Text-only option inflated from std_floating_menu_option_simple; the single-argument
     * constructor uses the list row selector background and keeps the layout's typeface.
     */
    public static class StdFloatingMenuOptionSimple implements StdFloatingMenuOption {

        private final int mMenuOptionBackground;

        private final Object title;

        private final Typeface mMenuTypeface;

        private Object tag;

        public StdFloatingMenuOptionSimple(@NonNull Object title) {
            mMenuTypeface = null;
            mMenuOptionBackground = R.drawable.std_listview_row_selector;
            this.title = title;
        }

        public StdFloatingMenuOptionSimple(@Nullable Typeface menuTypeface, int menuBg, @NonNull Object title) {
            mMenuTypeface = menuTypeface;
            mMenuOptionBackground = menuBg;
            this.title = title;
        }

        @Override
        public int getBackground() {
            return mMenuOptionBackground;
        }

        @Nullable
        public Object getTag() {
            return tag;
        }

        @Override
        @NonNull
        public View getView(@NonNull Context context, ViewGroup viewGroup) {
            // attachToRoot is false so that refreshItems can set the layout params and add the
            // view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.std_floating_menu_option_simple, viewGroup, false);

            TextView tv = view.findViewById(R.id.sfmos_text);
            tv.setText(ToString.fromStrOrId(context, title));

            if (mMenuTypeface != null) {
                tv.setTypeface(mMenuTypeface);
            }

            return view;
        }

        /**
         * Can be used to identify the option.
         *
         * @param tag
         *            any object identifying the option
         * @return this
         */
        @NonNull
        public StdFloatingMenuOption setTag(@Nullable Object tag) {
            this.tag = tag;
            return this;
        }
    }

    /**
     * Options in display order; an option's index here is the position passed to the listener.
     */
    private final Array<StdFloatingMenuOption> mOptions = new Array<>();

    private OnStdFloatingMenuOptionSelectedListener mListener;

    private FloatingActionButton mButton;

    private Drawable mOpenIcon;

    private Drawable mClosedIcon;

    private LinearLayout mLinearLayout;

    private View mBackground;

    /**
     * True while the option list is shown; toggle uses it to choose between open and close.
     */
    private boolean mOpen = false;

    public StdFloatingMenuButton(Context context) {
        super(context);
        init(context, null, 0);
    }

    public StdFloatingMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StdFloatingMenuButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Shows the new icon right away, even if the menu is open; the next close also uses it.
     */
    public void setClosedIcon(int resId) {
        mClosedIcon = getResources().getDrawable(resId);
        mButton.setImageDrawable(mClosedIcon);
    }

    /**
     * Replaces the toggle listener set in init, so the button no longer opens the menu by itself.
     */
    public void setOnStdFloatingMenuClickListener(OnClickListener listener) {
        mButton.setOnClickListener(listener);
    }

    public void setOnStdFloatingMenuOptionSelectedListener(@NonNull OnStdFloatingMenuOptionSelectedListener listener) {
        mListener = listener;
    }

    /**
     * Replaces all options, including any from XML attributes, and rebuilds their views.
     */
    public void setStdFloatingMenuOptions(@NonNull Collection<StdFloatingMenuOption> options) {
        Log.d(TAG, "setStdFloatingMenuOptions");
        mOptions.clear();
        mOptions.addAll(options);
        refreshItems();
    }

    /**
     * Fades out the background and the list, or hides them at once when animate is false, restores
     * the closed icon and removes the focus and Back-key handling added by open.
     */
    private void close(boolean animate) {
        Log.d(TAG, "close");

        AnimationHelper.fadeOutGone(animate, mBackground, mLinearLayout);

        if (mClosedIcon != null) {
            mButton.setImageDrawable(mClosedIcon);
        }
        setFocusableInTouchMode(false);
        setOnKeyListener(null);
        mOpen = false;
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater li = LayoutInflater.from(context);
        View view = li.inflate(R.layout.std_floating_menu_launcher2, this, true);

        mButton = view.findViewById(R.id.sfml2_button);
        mLinearLayout = view.findViewById(R.id.sfml2_options);
        mBackground = view.findViewById(R.id.sfml2_background);

        // Each of the five option attributes that is set becomes a simple option in attribute
        // order; unset ones are skipped without leaving a gap, so positions stay 0-based and
        // contiguous.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StdFloatingMenu, defStyle, 0);

            String stdFloatingMenuOption0 = a.getString(R.styleable.StdFloatingMenu_sfm_option0);
            String stdFloatingMenuOption1 = a.getString(R.styleable.StdFloatingMenu_sfm_option1);
            String stdFloatingMenuOption2 = a.getString(R.styleable.StdFloatingMenu_sfm_option2);
            String stdFloatingMenuOption3 = a.getString(R.styleable.StdFloatingMenu_sfm_option3);
            String stdFloatingMenuOption4 = a.getString(R.styleable.StdFloatingMenu_sfm_option4);

            if (stdFloatingMenuOption0 != null) {
                mOptions.add(new StdFloatingMenuOptionSimple(stdFloatingMenuOption0));
            }

            if (stdFloatingMenuOption1 != null) {
                mOptions.add(new StdFloatingMenuOptionSimple(stdFloatingMenuOption1));
            }

            if (stdFloatingMenuOption2 != null) {
                mOptions.add(new StdFloatingMenuOptionSimple(stdFloatingMenuOption2));
            }

            if (stdFloatingMenuOption3 != null) {
                mOptions.add(new StdFloatingMenuOptionSimple(stdFloatingMenuOption3));
            }

            if (stdFloatingMenuOption4 != null) {
                mOptions.add(new StdFloatingMenuOptionSimple(stdFloatingMenuOption4));
            }

            mOpenIcon = a.getDrawable(R.styleable.StdFloatingMenu_sfm_open_icon);
            mClosedIcon = a.getDrawable(R.styleable.StdFloatingMenu_sfm_closed_icon);
            a.recycle();
        }

        // Fallback icons for when the attributes are absent or the view was created without
        // attributes.
        if (mOpenIcon == null) {
            mOpenIcon = getResources().getDrawable(R.drawable.ic_expand_more_white_48dp);
        }

        if (mClosedIcon == null) {
            mClosedIcon = getResources().getDrawable(R.drawable.ic_add_white_48dp);
        }

        mButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });

        // Building the items and then closing without animation makes the menu start hidden,
        // showing the closed icon.
        refreshItems();
        close(false);
    }

    private void open() {
        Log.d(TAG, "open");

        AnimationHelper.fadeIn(true, mBackground, mLinearLayout);

        if (mOpenIcon != null) {
            mButton.setImageDrawable(mOpenIcon);
        }

        // The view needs focus for its key listener to receive Back, which then closes the menu
        // instead of passing the key on.
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                    close(true);
                    return true;
                } else {
                    return false;
                }
            }
        });

        mOpen = true;
    }

    private void refreshItems() {
        Context context = getContext();
        mLinearLayout.removeAllViews();

        final int size = mOptions.size();
        for (int i = 0; i < size; i++) {
            final StdFloatingMenuOption option = mOptions.get(i);
            View view = option.getView(context, mLinearLayout);
            view.setBackgroundResource(option.getBackground());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // These margins are in pixels, not dp: 10 px above and below each row.
            params.setMargins(0, 10, 0, 10);
            view.setLayoutParams(params);
            view.setClickable(true);

            // Captures the row index for the listener; the listener is told of the option before
            // the menu closes.
            final int finalI = i;
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mListener != null) {
                        mListener.onStdFloatingMenuOptionSelected(finalI, option);
                    }
                    close(true);
                }
            });

            mLinearLayout.addView(view);
        }
    }

    private void toggle() {
        if (mOpen) {
            close(true);
        } else {
            open();
        }
    }
}
