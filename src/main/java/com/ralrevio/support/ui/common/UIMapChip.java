/*
 * A UIChip recoloured with the map chip background and text colours. Each constructor runs the
 * base constructor first and then applyStyle, so these colours replace any set through attributes
 * or the base style.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class UIMapChip extends UIChip {

    public UIMapChip(@NonNull Context context) {
        super(context);
        applyStyle(context);
    }
    private void applyStyle(@NonNull Context context) {
        setChipBackgroundColorResource(com.ralrevio.support.ui.R.color.map_chip_background);
        // Loaded as a colour state list, so a selector resource can change the text colour with
        // the chip's state.
        setTextColor(androidx.appcompat.content.res.AppCompatResources.getColorStateList(context, com.ralrevio.support.ui.R.color.map_chip_text));
    }

    public UIMapChip(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyStyle(context);
    }

    public UIMapChip(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStyle(context);
    }
}
