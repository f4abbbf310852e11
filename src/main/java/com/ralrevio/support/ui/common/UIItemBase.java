/*
 * Base view for list rows that fills whichever optional parts a subclass layout provides. init
 * calls inflateContent and then wires the switch, so every getter must return views that
 * inflateContent has already set. Each setter asks its getter for a view and does nothing on null,
 * so one API serves rows with any subset of parts. Switch changes reach a single listener unless
 * mNotifyChecked is off, and action 2 and detail clicks are wrapped so they pass this item.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

/**
 * Base of the list item views. A subclass inflates its layout in inflateContent and hands its
 * views to the getters; the setters here fill whichever of those views the layout has, and do
 * nothing for a view it lacks. Text setters take a String or a string resource id.
 */
public abstract class UIItemBase extends FrameLayout {

    public interface OnCheckedChangedListener {
        void onCheckedChanged(@NonNull UIItemBase item, boolean checked);
    }

    public interface OnAction2ClickListener {
        void onAction2Click(@NonNull UIItemBase item);
    }

    public interface OnDetailClickListener {
        void onDetailClick(@NonNull UIItemBase item);
    }

    /**
     * Length of the fade-in that setTextWithAnimation plays on changed text.
     */
    private static final long TEXT_FADE_MS = 200;

    /**
     * Read each time the switch fires rather than captured in init, so a listener set before or
     * after init is used, and null simply silences the switch.
     */
    @Nullable private OnCheckedChangedListener mOnCheckedChangedListener;

    /** False while setCheckedNoCallback moves the switch. */
    private boolean mNotifyChecked = true;

    public UIItemBase(@NonNull Context context) {
        super(context);
    }

    public UIItemBase(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UIItemBase(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called by each subclass constructor once its fields exist: inflates the layout and wires the
     * switch, if any, to the checked listener.
     */
    protected void init(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Inflation must come first: getSwitch and the other getters return the views
        // inflateContent creates, so reading them earlier gives null and the switch would never be
        // wired.
        inflateContent(context);
        Switch switchView = getSwitch();
        if (switchView != null) {
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (mNotifyChecked && mOnCheckedChangedListener != null) {
                    mOnCheckedChangedListener.onCheckedChanged(this, isChecked);
                }
            });
        }
    }

    /**
     * Must inflate the layout into this view and keep the child views that the getters return.
     */
    protected abstract void inflateContent(@NonNull Context context);

    /**
     * Each getter returns null here, meaning the layout lacks that part; a subclass overrides only
     * those it has.
     */
    @Nullable protected TextView getTitleTextView() { return null; }

    @Nullable protected TextView getLine2TextView() { return null; }

    @Nullable protected TextView getLine3TextView() { return null; }

    @Nullable protected TextView getDetailTextView() { return null; }

    @Nullable protected TextView getValueTextView() { return null; }

    @Nullable protected TextView getValueUnitMeasureTextView() { return null; }

    @Nullable protected ImageView getIconImageView() { return null; }

    @Nullable protected ImageButton getActionImageButton() { return null; }

    @Nullable protected ImageButton getAction2ImageButton() { return null; }

    @Nullable protected Switch getSwitch() { return null; }

    /**
     * Public, unlike the other getters, so callers can fill and read the spinner directly.
     */
    @Nullable public Spinner getSpinner() { return null; }

    @Nullable protected View getHighlightView() { return null; }

    @NonNull
    protected Context getContextNonNull() {
        return getContext();
    }

    /**
     * Sets a String or string resource id on the view; with animate, changed text fades in.
     */
    protected void setTextWithAnimation(@Nullable TextView textView, @Nullable Object strOrId, boolean animate) {
        if (textView == null) {
            return;
        }
        // Any Integer is taken as a string resource id, so a number meant as text must be passed
        // as a String; null becomes empty text and any other object its toString, e.g. 42.5 shows
        // as 42.5 while Integer 42 is looked up as a resource id.
        CharSequence text = strOrId instanceof Integer
                ? getContext().getString((Integer) strOrId)
                : (strOrId == null ? "" : strOrId.toString());
        // Compared before setText so the fade runs only when the shown text really changes; a
        // refresh that sets the same text again leaves the view still.
        boolean changed = !text.toString().contentEquals(textView.getText());
        textView.setText(text);
        if (animate && changed) {
            textView.setAlpha(0f);
            textView.animate().alpha(1f).setDuration(TEXT_FADE_MS).start();
        }
    }

    public void setTitle(@Nullable Object strOrId, boolean animate) {
        setTextWithAnimation(getTitleTextView(), strOrId, animate);
    }

    public void setTitleRes(@StringRes int titleId, boolean animate) {
        // The int autoboxes to Integer, which setTextWithAnimation resolves as a resource id.
        setTitle(titleId, animate);
    }

    public void setLine2(@Nullable Object strOrId, boolean animate) {
        setTextWithAnimation(getLine2TextView(), strOrId, animate);
    }

    /** The label is the second line under the title. */
    public void setLabel(@Nullable Object strOrId, boolean animate) {
        setLine2(strOrId, animate);
    }

    /** The description is the second line under the title. */
    public void setDescription(@Nullable Object strOrId, boolean animate) {
        setLine2(strOrId, animate);
    }

    public void setLine3(@Nullable Object strOrId, boolean animate) {
        setTextWithAnimation(getLine3TextView(), strOrId, animate);
    }

    public void setDetail(@Nullable Object strOrId, boolean animate) {
        setTextWithAnimation(getDetailTextView(), strOrId, animate);
    }

    public void setDetailColor(@ColorRes int colorId) {
        setTextColor(getDetailTextView(), colorId);
    }

    /** The value goes to the value view, or to the detail view of an item that has none. */
    public void setValue(@Nullable Object strOrId, boolean animate) {
        // Goes through getValueTextViewOrDetail, so on a layout without a value view the value
        // overwrites the detail text.
        setTextWithAnimation(getValueTextViewOrDetail(), strOrId, animate);
    }

    public void setValueColor(@ColorRes int colorId) {
        setTextColor(getValueTextViewOrDetail(), colorId);
    }

    public void setUnit(@Nullable Object strOrId, boolean animate) {
        setTextWithAnimation(getValueUnitMeasureTextView(), strOrId, animate);
    }

    @Nullable
    private TextView getValueTextViewOrDetail() {
        TextView valueView = getValueTextView();
        return valueView != null ? valueView : getDetailTextView();
    }

    private void setTextColor(@Nullable TextView textView, @ColorRes int colorId) {
        if (textView != null) {
            // colorId is a resource id; ContextCompat.getColor turns it into the color int that
            // setTextColor expects.
            textView.setTextColor(ContextCompat.getColor(getContext(), colorId));
        }
    }

    public void setIcon(@DrawableRes int iconId) {
        setIconResource(iconId);
    }

    public void setIconResource(@DrawableRes int iconId) {
        ImageView iconView = getIconImageView();
        if (iconView != null) {
            iconView.setImageResource(iconId);
        }
    }

    public void setIconColor(@ColorInt int color) {
        ImageView iconView = getIconImageView();
        if (iconView != null) {
            // Unlike setTextColor, this takes a color int directly and tints the whole drawable
            // with it.
            iconView.setColorFilter(color);
        }
    }

    public boolean isChecked() {
        Switch switchView = getSwitch();
        // An item without a switch reports unchecked.
        return switchView != null && switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        Switch switchView = getSwitch();
        if (switchView != null) {
            // The switch calls its listener only when the state actually changes, and then passes
            // through the lambda set in init.
            switchView.setChecked(checked);
        }
    }

    /** Moves the switch without telling the checked listener. */
    public void setCheckedNoCallback(boolean checked) {
        // The finally restores the flag even if setChecked throws, so later user toggles are
        // reported again.
        mNotifyChecked = false;
        try {
            setChecked(checked);
        } finally {
            mNotifyChecked = true;
        }
    }

    public void setOnCheckedChangedListener(@Nullable OnCheckedChangedListener listener) {
        mOnCheckedChangedListener = listener;
    }

    public void setOnActionClickListener(@Nullable OnClickListener listener) {
        ImageButton actionButton = getActionImageButton();
        if (actionButton != null) {
            actionButton.setOnClickListener(listener);
        }
    }

    /** A null listener hides the second action button. */
    public void setOnAction2ClickListener(@Nullable OnAction2ClickListener listener) {
        ImageButton action2Button = getAction2ImageButton();
        if (action2Button != null) {
            // Visibility follows the listener so a row never shows a button that does nothing.
            action2Button.setVisibility(listener != null ? VISIBLE : GONE);
            action2Button.setOnClickListener(listener != null ? v -> listener.onAction2Click(this) : null);
        }
    }

    public void setOnDetailClickListener(@Nullable OnDetailClickListener listener) {
        TextView detailView = getDetailTextView();
        if (detailView != null) {
            detailView.setOnClickListener(listener != null ? v -> listener.onDetailClick(this) : null);
            // setOnClickListener marks the view clickable even when given null, so clickable is
            // set afterwards to match; without it a detail with no listener would still take
            // touches and show press feedback.
            detailView.setClickable(listener != null);
        }
    }
}
