/*
 * Material Chip that applies the app's look from every constructor: it hides the checked icon,
 * sets the chip background and text color resources, and sets the font that
 * FontResources.getFont(0) returns.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.chip.Chip;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.utils.FontResources;

/**
 * {@code Chip} with the app's colors and font.
 */
public class UIChip extends Chip {

    public UIChip(@NonNull Context context) {
        super(context);

        applyStyle(context);
    }

    /**
     * Runs after the super constructor, so these settings override anything the style or XML
     * attributes set for the same properties.
     */
    private void applyStyle(@NonNull Context context) {
        // Undefine default check mark
        setCheckedIconVisible(false);

        setChipBackgroundColorResource(R.color.chip_background);
        // The text color comes from a color state list, so it can differ between states such as
        // checked and unchecked.
        setTextColor(AppCompatResources.getColorStateList(context, R.color.chip_text));

        applyTypeface(context, FontResources.getFont(0));
    }

    /**
     * A missing font resource is printed and skipped, and so is a null typeface. In both cases the
     * chip keeps its current typeface and construction does not fail.
     */
    private void applyTypeface(@NonNull Context context, int font){
        try {
            final Typeface typeface = ResourcesCompat.getFont(context, font);
            if (typeface != null) {
                setTypeface(typeface);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public UIChip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        applyStyle(context);
    }

    public UIChip(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyStyle(context);
    }
}
