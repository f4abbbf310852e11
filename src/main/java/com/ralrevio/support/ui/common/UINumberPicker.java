/*
 * A NumberPicker whose EditText children are restyled as they are added: 20 dp text, the number
 * picker text colour and a font taken from FontResources. Three addView overloads are overridden,
 * and each one calls the parent first and then styleEditText on the new child. Children that are
 * not EditText are left unchanged. If the font cannot be loaded, the default typeface stays.
 */
package com.ralrevio.support.ui.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import com.ralrevio.support.ui.utils.FontResources;

public class UINumberPicker extends NumberPicker {

    private void applyTypeface(@NonNull Context context, @NonNull TextView view, int fontResId) {
        // A font resource that cannot be found is logged and skipped, as is a null result, so the
        // EditText keeps its current typeface.
        try {
            Typeface typeface = androidx.core.content.res.ResourcesCompat.getFont(context, fontResId);

            if (typeface != null) {
                view.setTypeface(typeface);
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    private void styleEditText(View child) {
        Context context = getContext();
        Resources resources = getResources();

        // When either the context or the resources are null, nothing is styled.
        if (context != null && resources != null) {
            if (child instanceof EditText) {
                EditText textView = (EditText) child;
                // The size is in density-independent pixels, so 20 scales with screen density but
                // not with the user's font-size setting.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                textView.setTextColor(androidx.core.content.ContextCompat.getColor(context, com.ralrevio.support.ui.R.color.number_picker_text));
                applyTypeface(context, textView, FontResources.getFontResId(1));
            }
        }
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleEditText(child);
    }

    public UINumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
