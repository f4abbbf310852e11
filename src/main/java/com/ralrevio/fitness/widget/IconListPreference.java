/*
 * Shows a row of drawable icons inside a settings preference. The icon list comes only from the
 * two-argument constructor, and onBindViewHolder turns each resource id into an ImageView in the
 * icon_list container each time the row is bound.
 */
package com.ralrevio.fitness.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.ralrevio.fitness.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a compound preference class that allows list of icons to be displayed in a settings view.
 */
public class IconListPreference extends Preference {

    private final Context context;

    /**
     * Stays empty when the preference is built from attributes, so such a preference binds with no
     * icons.
     */
    private List<Integer> icons = new ArrayList<>();

    public IconListPreference(Context context, List<Integer> icons) {
        super(context);
        this.context = context;
        this.icons = icons;
    }

    public IconListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public IconListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The bound layout must hold a LinearLayout with id icon_list; clearing it first keeps a
        // rebound row from collecting duplicate icons on top of the ones added last time.
        LinearLayout linearLayout = (LinearLayout) holder.findViewById(R.id.icon_list);
        linearLayout.removeAllViews();

        for(int icon: icons){
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(icon);
            imageView.setAdjustViewBounds(true);
            linearLayout.addView(imageView);
        }
    }
}
