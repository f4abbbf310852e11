/*
 * Shows a preference row with an optional icon button and an optional checkbox, where a null
 * checked state means the row has no checkbox at all. With a checkbox, tapping the row flips the
 * checkbox, and the checkbox listener stores the new state, calls the onCheckedChanged2 hook and
 * then dims or restores the icon. Without one, a row tap goes to onRowClicked instead. Icon taps
 * reach onIconClicked through one shared listener. The icon and checkbox fields are only set in
 * onBindViewHolder, so row clicks and icon updates depend on the view having been bound first.
 */
package com.ralrevio.fitness.ui.settings;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.ralrevio.fitness.R;

/**
 Base class for a "click the icon to do smthing" preference with an optional checkbox.
 */
public class IconCheckPreference extends Preference {

    /**
     * Zero means no icon, so the icon button is hidden when the view is bound.
     */
    private final int iconResId;

    @NonNull
    private ImageButton iconButton;

    @NonNull
    private CheckBox checkBox;

    /**
     * Three states: null hides the checkbox and sends row taps to onRowClicked; true or false
     * shows it and also enables or dims the icon.
     */
    private Boolean checked;

    /**
     * One shared instance, so updateIconState can attach or detach it without creating a new
     * listener each time.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onIconClicked();
        }
    };

    /**
     * Hook for subclasses, called when the icon is tapped while it has the click listener.
     */
    protected void onIconClicked() {
    }

    /**
     * Hook for subclasses, called on a row tap only when the row has no checkbox.
     */
    protected void onRowClicked() {
    }

    public IconCheckPreference(Context context, @DrawableRes int iconResId, Boolean checked) {
        super(context);

        setLayoutResource(R.layout.icon_check_preference);

        this.iconResId = iconResId;
        this.checked = checked;

        // Registered through super because this class's own setOnPreferenceClickListener throws.
        super.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (IconCheckPreference.this.checked != null) {
                    // Flips the checkbox rather than the field, so the checkbox listener set in
                    // onBindViewHolder does the state update, the hook call and the icon refresh.
                    checkBox.setChecked(!IconCheckPreference.this.checked);
                } else {
                    onRowClicked();
                }
                return true;
            }
        });
    }

    private void updateIconState() {
        if (checked != null) {
            iconButton.setEnabled(checked);
            // A background resource of 0 clears the background while unchecked.
            iconButton.setBackgroundResource(checked ? R.drawable.button_sel_trans_grey : 0);
            iconButton.setAlpha(checked ? 1f : 0.4f);
            iconButton.setOnClickListener(checked ? clickListener : null);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        iconButton = (ImageButton) holder.findViewById(R.id.icp_icon);
        iconButton.setColorFilter(getContext().getResources().getColor(R.color.wahoo_blue_dim));
        checkBox = (CheckBox) holder.findViewById(R.id.icp_checkbox);

        if (checked != null) {
            checkBox.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked, so restoring the saved state on a
            // rebind does not run onCheckedChanged2.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    IconCheckPreference.this.checked = isChecked;

                    onCheckedChanged2(isChecked);

                    updateIconState();
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }

        if (iconResId != 0) {
            iconButton.setVisibility(View.VISIBLE);
            iconButton.setImageResource(iconResId);
            iconButton.setOnClickListener(clickListener);
        } else {
            iconButton.setVisibility(View.GONE);
        }

        // Runs after the icon listener is attached, so an unchecked state removes that listener
        // again and disables the icon.
        updateIconState();
    }

    @Override
    public void setOnPreferenceClickListener(Preference.OnPreferenceClickListener onPreferenceClickListener) {
        // Row clicks are handled internally, so subclasses must use the onRowClicked and
        // onIconClicked hooks instead.
        throw new AssertionError();
    }

    public boolean isChecked() {
        // A row without a checkbox (null) counts as unchecked.
        return checked != null && checked;
    }

    protected void onCheckedChanged2(boolean checked) {
    }

}
