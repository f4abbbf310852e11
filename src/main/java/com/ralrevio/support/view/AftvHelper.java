package com.ralrevio.support.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import me.grantland.widget.AutofitHelper;
import me.grantland.widget.AutofitTextView;

/**
 * Autofit text views (Aftv): text that shrinks to fit its view instead of being cut off.
 */
public class AftvHelper {

    /**
     * Makes every plain text view in the view's tree, the view itself included, shrink its text
     * to fit. AutofitTextViews already do.
     */
    public static void findAndFix(@NonNull View view) {
        if (view instanceof TextView) {
            if (!(view instanceof AutofitTextView)) {
                AutofitHelper.create((TextView) view);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                findAndFix(group.getChildAt(i));
            }
        }
    }
}
