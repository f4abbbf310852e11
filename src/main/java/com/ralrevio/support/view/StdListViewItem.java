/*
 * A list row that shows an optional icon and two text lines, plus at most one visible trailing
 * control chosen by a mode: a launch arrow, a value text, a switch, a row of option buttons or a
 * signal-strength view. Each setModeX call creates its control lazily inside the shared controls
 * container, then showControl hides every other child, so controls made by earlier modes stay
 * around hidden. The stored mode decides what a click on the whole row does, and separate
 * listeners report row clicks, switch changes and option picks. Text changes go through setText,
 * which fades the old text out and the new text in, and keeps the running animator per view id so
 * that a newer call can finish it first.
 */
package com.ralrevio.support.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.ralrevio.common.android.Screen;
import com.ralrevio.common.log.ToString;
import com.ralrevio.support.R;

/**
 * A standard item to display within a list of items
 */
public class StdListViewItem extends StdCardView {

    /**
     * The integer codes are the values read from the mode layout attribute in init, so they must
     * stay in step with that attribute's declared values.
     */
    private enum Mode {
        None(0), 
        Launch(1), 
        Value(2), 
        Switch(3), 
        Options(4),
        Sensor(5),
        SwitchAndSelect(6);
        
        private final int code;
        
        Mode(int code) {
            this.code = code;
        }
        
        public int getCode() {
            return code;
        }
        
        /**
         * Cached because values() returns a fresh array on every call, and fromCode scans it each
         * time.
         */
        public static final Mode[] VALUES = Mode.values();
        
        /**
         * A code with no matching constant, for example 9, makes fromCode(int) return null, and
         * this overload then returns defaultMode.
         */
        public static Mode fromCode(int code, Mode defaultMode) { 
            Mode rv = fromCode(code);
            return (rv != null) ? rv : defaultMode;
        }
        
        public static Mode fromCode(int code) { 
            for (Mode rv : VALUES)
                if (rv.code == code)
                    return rv;
            return null;
        }
    }
    
    public interface OnStdListViewItemCheckedChangedListener {
        public void onCheckedChanged(StdListViewItem item, boolean isChecked);
    }
    
    public interface OnStdListViewItemClickListener {
        public void onClick(StdListViewItem item);
    }

    public interface OnStdListViewItemOptionSelectedListener {
        public void onOptionSelected(StdListViewItem stdListViewItem, int optionIdx);
    }

    private ImageView mIcon;

    private TextView mLine1;

    private TextView mLine2;

    private Switch mSwitch;

    private ImageView mLaunchIcon;

    private StdTextView mValue;
    
    private boolean mValueCaps;

    private LinearLayout mOptionsLayout;
    
    private SignalStrengthView mSensorRssi;

    private OnStdListViewItemCheckedChangedListener mOnStdListViewItemCheckedChangedListener;

    private OnStdListViewItemClickListener mOnStdListViewItemClickListener;
    
    private OnStdListViewItemOptionSelectedListener mOnStdListViewItemOptionSelectedListener;

    private ViewGroup mControls;

    /**
     * Keyed by the text view's id; an entry exists only while a fade on that view is running, and
     * setText ends it before starting a new one.
     */
    private final SparseArray<ObjectAnimator> mObjectAnimators = new SparseArray<ObjectAnimator>();

    /**
     * Read by the row's click listener to pick between calling the click listener, toggling the
     * switch or doing nothing.
     */
    private Mode mMode = Mode.None;

    public StdListViewItem(Context context) {
        super(context);
        init(context, null, 0);
    }

    /**
     * setCardMode runs after init, so it overrides the setCardMode(false) that init applies when
     * there are no attributes.
     */
    public StdListViewItem(Context context, boolean cardMode) {
        super(context);
        init(context, null, 0);
        setCardMode(cardMode);
    }

    public StdListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public StdListViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public String getLine1() {
        return mLine1.getText().toString();
    }
    
    public String getString(int stringResId) {
        return getResources().getString(stringResId);
    }
    
    /**
     * False whenever the switch has never been created, meaning no switch mode has been entered.
     */
    public boolean isChecked() {
        return (mSwitch != null) && mSwitch.isChecked();
    }

    /**
     * Set the isChecked state of this item - calls {@link OnStdListViewItemCheckedChangedListener}
     */
    public void setChecked(boolean isChecked) {
        // Does nothing before setModeSwitch has created the switch; when the state does change,
        // the switch's own listener forwards it to the item's checked listener.
        if (mSwitch != null) {
            if (mSwitch.isChecked() != isChecked) {
                mSwitch.setChecked(isChecked);
            }
        }
    }
    
    /**
     * Sets the checked state with NO call to {@link OnStdListViewItemCheckedChangedListener} 
     */
    public void setCheckedNoCallback(boolean isChecked) {
        if (mSwitch != null) {
            if (mSwitch.isChecked() != isChecked) {
                // The forwarding listener reads this field when it fires during setChecked, so
                // clearing it here suppresses the callback; it is restored right after, so later
                // changes notify as usual.
                OnStdListViewItemCheckedChangedListener save = mOnStdListViewItemCheckedChangedListener; 
                mOnStdListViewItemCheckedChangedListener = null;
                mSwitch.setChecked(isChecked);
                mOnStdListViewItemCheckedChangedListener = save;
            }
        }
    }

    public void setIcon(int iconResId) {
        if (mIcon == null)
            return;
        
        // A resource id of 0 means no icon and hides the view.
        if (iconResId == 0) {
            mIcon.setVisibility(View.GONE);
        } else {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setImageResource(iconResId);
        }
    }

    /**
     * Set icon tint.
     */
    public void setIconTint(@ColorRes int colorResId) {
        if (mIcon != null) {
            // MULTIPLY scales each icon pixel by the resolved color.
            mIcon.setColorFilter(ContextCompat.getColor(getContextNonNull(), colorResId), PorterDuff.Mode.MULTIPLY);
        }
    }
    
    /**
     * Override the default icon size.
     */
    public void setIconSizeDp(int sizeDp) {
        if (mIcon == null)
            return;
        
        // The icon's layout params are replaced by a fresh square RelativeLayout.LayoutParams of
        // the converted pixel size, so any rules set on its earlier params are dropped.
        int sizePx = Screen.dpToPx(getContext(), sizeDp);
        mIcon.setLayoutParams(new RelativeLayout.LayoutParams(sizePx, sizePx));
    }

    /**
     * Animates by default; pass false to change the text at once, as init does.
     */
    public void setLine1(Object strOrId) {
        setLine1(strOrId, true);
    }
    
    public void setLine1(Object strOrId, boolean animate) {
        setText(mLine1, strOrId, animate);
    }
    
    public void setLine2(Object strOrId, boolean animate) {
        setText(mLine2, strOrId, animate);
    }

    public void setLine2(Object strOrId) {
        setLine2(strOrId, true);
    }
    
    /**
     * Like the other mode setters: create the control once, add it to the controls container, then
     * show only that control and set row clickability for the new mode.
     */
    public void setModeLaunch() {
        mMode = Mode.Launch;

        if (mLaunchIcon == null) {
            mLaunchIcon = new ImageView(getContextNonNull());
            mLaunchIcon.setImageResource(R.drawable.ic_action_next_item);
            addControlView(mLaunchIcon);
        }

        showControl(mLaunchIcon);
        setClickable(true);
    }
    
    /**
     * Hides the whole controls container but leaves its children's visibility as is; the next
     * showControl makes the container visible again.
     */
    public void setModeNone() {
        mMode = Mode.None;
        setVisibility(mControls, View.GONE);
        setClickable(false);
    }

    /**
     * Options mode - relies on setOption() & setSelectedOption() 
     */
    public void setModeOptions() {
        mMode = Mode.Options;

        if (mOptionsLayout == null) {
            LayoutInflater inflater = LayoutInflater.from(getContextNonNull());
            // Inflated without attaching so that addControlView can add it and set its centered
            // layout params.
            mOptionsLayout = (LinearLayout) inflater.inflate(R.layout.std_listview_item_options, mControls, false);
            
            int childCount = mOptionsLayout.getChildCount();
            // Every child is cast to Button, so the options layout must contain only buttons; all
            // start hidden so only options given text later appear.
            for (int optionIdx = 0; optionIdx < childCount; optionIdx++) 
                setVisibility((Button) mOptionsLayout.getChildAt(optionIdx), View.GONE);
            
            addControlView(mOptionsLayout);
        }

        showControl(mOptionsLayout);
        setClickable(false);
    }

    public void setModeSensor() {
        mMode = Mode.Sensor;

        if (mSensorRssi == null) {
            LayoutInflater inflater = LayoutInflater.from(getContextNonNull());
            mSensorRssi = (SignalStrengthView) inflater.inflate(R.layout.std_listview_item_sensor, mControls, false);
            addControlView(mSensorRssi);
        }

        showControl(mSensorRssi);
        setClickable(true);
    }

    public void setModeSwitch() {
        mMode = Mode.Switch;

        if (mSwitch == null) {
            mSwitch = new Switch(getContextNonNull());
            addControlView(mSwitch);

            mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mOnStdListViewItemCheckedChangedListener != null) {
                        mOnStdListViewItemCheckedChangedListener.onCheckedChanged(StdListViewItem.this, isChecked);
                    }
                }
            });
        }

        showControl(mSwitch);
        setClickable(true);
    }

    public void setModeSwitchAndSelect() {
        // Same as setModeSwitch but think of onClick as selecting item
        setModeSwitch();
        // Must come after setModeSwitch, which sets the mode to Switch; in this mode a row click
        // calls the click listener instead of toggling the switch.
        mMode = Mode.SwitchAndSelect;
    }
    
    public void setModeValue() {
        mMode = Mode.Value;

        if (mValue == null) {
            LayoutInflater inflater = LayoutInflater.from(getContextNonNull());
            mValue = (StdTextView) inflater.inflate(R.layout.std_listview_item_value, mControls, false);
            // mValueCaps comes from the attributes read in init before the mode is applied, and it
            // only takes effect here, when the value view is first created.
            mValue.setAllCaps(mValueCaps);
            addControlView(mValue);
        }

        showControl(mValue);
        setClickable(true);
    }

    public void setOnStdListViewItemCheckedChangedListener(OnStdListViewItemCheckedChangedListener listener) {
        mOnStdListViewItemCheckedChangedListener = listener;
    }

    public void setOnStdListViewItemClickListener(OnStdListViewItemClickListener listener) {
        mOnStdListViewItemClickListener = listener;
    }

    public void setOnStdListViewItemOptionSelectedListener(OnStdListViewItemOptionSelectedListener listener) {
        mOnStdListViewItemOptionSelectedListener = listener;
    }
    
    /**
     * Set the option at optionIdx (0-3).
     * Sets the option's text to strOrId; empty options are hidden.
     */
    public void setOption(final int optionIdx, Object strOrId) {
        // Does nothing until setModeOptions has inflated the options layout.
        if (mOptionsLayout == null) 
            return;
        
        final Context context = getContextNonNull();
        
        // A null or empty result hides the button and removes its click listener.
        final String str = (strOrId != null) ? ToString.fromStrOrId(context, strOrId) : null;

        // optionIdx must be a valid child index of the options layout.
        final Button option = (Button) mOptionsLayout.getChildAt(optionIdx);

        if (TextUtils.isEmpty(str)) {
            option.setVisibility(View.GONE);
            option.setOnClickListener(null);
        } else {
            option.setVisibility(View.VISIBLE);
            option.setText(str);
            // optionIdx is captured by the listener, so each button reports its own index when
            // selected.
            option.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnStdListViewItemOptionSelectedListener != null) {
                        mOnStdListViewItemOptionSelectedListener.onOptionSelected(StdListViewItem.this, optionIdx);
                    }
                }
            });
        }        
    }
    
    /**
     * Set the options to display (up to 4). 
     * <code>NULL</code> options will not be displayed.
     */
    public void setOptions(Object... strOrIds) { 
        // Switches to options mode, hides and unhooks buttons 0 to 3, then fills from index 0. For
        // example, setOptions("A", null) shows only button 0 with "A". The number of arguments
        // must not exceed the number of buttons.
        setModeOptions();

        for (int optionIdx = 0 ; optionIdx < 4; optionIdx++) {
            setOption(optionIdx, null);
        }
        for (int optionIdx = 0 ; optionIdx < strOrIds.length; optionIdx++) {
            setOption(optionIdx, strOrIds[optionIdx]);
        }
    }

    /**
     * Set the selected option.
     */
    public void setSelectedOption(int options) {
        if (mOptionsLayout == null)
            return;
        
        // Exactly the button whose index equals the argument is marked selected and all others are
        // cleared, so an index matching no button, such as -1, clears them all.
        int childCount = mOptionsLayout.getChildCount();
        for (int childIdx = 0; childIdx < childCount; childIdx++) {
            Button option = (Button) mOptionsLayout.getChildAt(childIdx);
            option.setSelected(childIdx == options);
        }
    }
    
    /**
     * Does nothing until setModeValue has created the value view, since setText returns early on a
     * null view.
     */
    public void setValue(Object valueObj, boolean animate) {
        setText(mValue, valueObj, animate);
    }
    
    public void setValue(Object valueObj) {
        setValue(valueObj, true);
    }

    private void addControlView(View controlView) {
        mControls.addView(controlView);
        // Each control is centered in the container; the params are set after addView, so they
        // replace any params the view was added with.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        controlView.setLayoutParams(lp);
    }

    private Context getContextNonNull() {
        return getContext();
    }
    
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Inflates the row layout directly into this view, so the findViewById calls below find
        // its children.
        inflater.inflate(R.layout.std_listview_item, this, true);

        mIcon = findViewById(R.id.slvi_icon);
        mLine1 = findViewById(R.id.slvi_line1);
        mLine2 = findViewById(R.id.slvi_line2);
        mControls = findViewById(R.id.slvi_controls);

        // Icon and lines start hidden and blank, without animation, so the attribute values and
        // later setters decide what shows.
        setVisibility(mIcon, View.GONE);
        setVisibility(mLine1, View.GONE);
        setVisibility(mLine2, View.GONE);

        setText(mLine1, "", false);
        setText(mLine2, "", false);

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StdListViewItem, defStyleAttr, 0);

            setLine1(a.getText(R.styleable.StdListViewItem_line1), false);
            setLine2(a.getText(R.styleable.StdListViewItem_line2), false);

            mValueCaps = a.getBoolean(R.styleable.StdListViewItem_slvi_value_all_caps, false);

            // A missing attribute gives code 0 and an unknown code falls back to None, so the
            // switch below always has a mode to apply.
            mMode = Mode.fromCode(a.getInt(R.styleable.StdListViewItem_mode, 0), Mode.None);
            switch (mMode) {
                case None:
                    setModeNone();
                    break;
                case Launch:
                    setModeLaunch();
                    break;
                case Options:
                    setModeOptions();
                    // The four option attributes map in order to button indices 0 to 3.
                    final int[] optionIds = { R.styleable.StdListViewItem_option0, R.styleable.StdListViewItem_option1, R.styleable.StdListViewItem_option2, R.styleable.StdListViewItem_option3 };
                    for (int optionIdx = 0; optionIdx < optionIds.length; optionIdx++) {
                        CharSequence option = a.getText(optionIds[optionIdx]);
                        String str = (option != null) ? option.toString() : null;
                        setOption(optionIdx, str);
                    }
                    break;
                case Sensor:
                    setModeSensor();
                    break;
                case Switch:
                    setModeSwitch();
                    break;
                case SwitchAndSelect:
                    setModeSwitchAndSelect();
                    break;
                case Value:
                    setModeValue();
                    break;
                default:
                    break;
            }
            
            boolean line1IsAllCaps = a.getBoolean(R.styleable.StdListViewItem_slvi_line1_all_caps, false);
            boolean line2IsAllCaps = a.getBoolean(R.styleable.StdListViewItem_slvi_line2_all_caps, false);
            
            mLine1.setAllCaps(line1IsAllCaps);
            mLine2.setAllCaps(line2IsAllCaps);
            // Recycled only after every attribute has been read, because the TypedArray cannot be
            // used afterwards.
            a.recycle();
            
        } else {
            // Views created in code start with card mode off; the cardMode constructor can turn it
            // back on.
            setCardMode(false);
        }

        // One listener for the whole row, routed by the mode current at click time, so later mode
        // changes alter click behavior without re-registering.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (mMode) {
                    case Launch:
                    case SwitchAndSelect:
                    case Value:
                        if (mOnStdListViewItemClickListener != null) {
                            mOnStdListViewItemClickListener.onClick(StdListViewItem.this);
                        }
                        break;
                    case Switch:
                        if (mSwitch != null) {
                            // Toggling through setChecked fires the switch's change listener, so
                            // the checked-changed listener is still notified.
                            mSwitch.setChecked(!mSwitch.isChecked());
                        }
                        break;
                    case None:
                    case Options:
                    case Sensor:
                    default:
                        break;
                }
            }
        });
        
    }

    /**
     * Sets the value of a text view, fading to the new value when animate is set.
     * An empty value hides the view.
     */
    private void setText(final TextView textView, Object value, boolean animate) {
        if (textView == null)
            return;
        
        final int id = textView.getId();
        
        // Animator.end() runs the onAnimationEnd listener at once, and ending a fade-out that is
        // part of a text change stores a fade-in under the same id. The loop therefore keeps
        // ending animators until none is left, so the view reaches its final text and alpha before
        // the new value is applied.
        ObjectAnimator objectAnimatorPrev = mObjectAnimators.get(id);
        while (objectAnimatorPrev != null) { // Animation in progress
            mObjectAnimators.remove(id);
            objectAnimatorPrev.end();
            objectAnimatorPrev = mObjectAnimators.get(id);
        }

        // A null value counts as empty, so it hides the view.
        final String str = (value != null) ? ToString.fromStrOrId(getContextNonNull(), value) : "";

        if (TextUtils.isEmpty(str)) {

            if (animate) {
                // Fades to transparent, then clears the text, hides the view and drops the stored
                // animator.
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(textView, View.ALPHA, 0.0f);

                objectAnimator.addListener(new AnimationHelper.AnimListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        textView.setText("");
                        textView.setVisibility(View.GONE);
                        mObjectAnimators.remove(id);
                    }
                });

                objectAnimator.start();

                // Stored so that the next setText on this view can end the fade before starting
                // its own.
                mObjectAnimators.put(id, objectAnimator);

            } else {
                textView.setVisibility(View.GONE);
                textView.setText("");
            }


        } else {

            if (animate) {

                // The same text is not animated again; the view is only made fully visible and
                // opaque, since an earlier fade-out may have hidden it or left it transparent.
                if (textView.getText().toString().equals(str)) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setAlpha(1.0f);

                } else {
                    // Two stages: fade out, swap the text and start a fade-in in the end listener,
                    // which replaces this animator's map entry until it ends.
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(textView, View.ALPHA, 0.0f);

                    objectAnimator.addListener(new AnimationHelper.AnimListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            textView.setText(str);
                            textView.setVisibility(View.VISIBLE);

                            ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(textView, View.ALPHA, 1.0f);

                            objectAnimator2.addListener(new AnimationHelper.AnimListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    mObjectAnimators.remove(id);
                                }
                            });

                            objectAnimator2.start();

                            mObjectAnimators.put(id, objectAnimator2);
                        }
                    });

                    objectAnimator.start();

                    mObjectAnimators.put(id, objectAnimator);
                }
            } else {
                // Alpha is reset because an animation that was ended above may have left the view
                // transparent.
                textView.setVisibility(View.VISIBLE);
                textView.setAlpha(1.0f);
                textView.setText(str);
            }
        }
    }

    /**
     * Showing the container before hiding the children reverses setModeNone, which hides only the
     * container.
     */
    private void showControl(View control) {
        mControls.setVisibility(View.VISIBLE);
        
        int childCount = mControls.getChildCount();
        for (int childIdx = 0; childIdx < childCount; childIdx++) {
            View child = mControls.getChildAt(childIdx);
            child.setVisibility(View.GONE);
        }
        control.setVisibility(View.VISIBLE);
    }
    
    /**
     * Null-tolerant because views that are created lazily, or are missing from the layout, may be
     * absent.
     */
    private static void setVisibility(View view, int visibility) {
        if (view != null)
            view.setVisibility(visibility);
    }
}
