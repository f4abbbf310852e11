/*
 * Styles a compat button from a layout attribute and a few preset looks. Each look sets caps, text
 * size, background, text colour and a bundled font, and may add a left icon. An optional font
 * attribute can then replace the typeface. Buttons built without an attribute set keep the base
 * button look.
 */
package com.ralrevio.support.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.core.graphics.TypefaceCompat;
import androidx.appcompat.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.utils.FontResources;

public class UIButton extends AppCompatButton {

    public UIButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The super call uses the borderless button style as its default, but applyStyleAttributes
        // reads its own attributes with a default style of 0, so the presets come only from the
        // XML attributes.
        super(context, attrs, R.attr.borderlessButtonStyle);
        applyStyleAttributes(context, attrs, 0);
    }

    /**
     * Suppresses the lint warning that TypefaceCompat.createFromResourcesFontFile is a restricted
     * library API.
     */
    @SuppressLint("RestrictedApi")
    private void applyStyleAttributes(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // With a null attribute set, as from code, no preset, font or recycle step runs at all.
        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UIButton, defStyleAttr, 0);
            
            assert(a != null);
            
            final Resources resources = getResources();
            assert (resources != null);
        
            // Values 1 to 4 pick dark, Facebook, Google or light with red text. Any other value,
            // including the default 0 for a missing attribute, falls to the plain light style; for
            // example, 7 gives the light look.
            final int style = a.getInt(R.styleable.UIButton_uib_style, 0);
            if (style == 1) { // dark
                setAllCaps(true);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                setBackgroundResource(R.drawable.uibutton_background_dark);
                setTextColor(resources.getColorStateList(R.color.uibutton_text_dark));

                // The font resource id and its path inside the package are passed together, with
                // style 0 meaning a normal weight.
                Typeface typeface = TypefaceCompat.createFromResourcesFontFile(context, resources, R.font.rbno21a_bold, "font/rbno21a_bold.otf", 0);
                setTypeface(typeface);
            }
            else if (style == 2) { // Facebook
                setAllCaps(false);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                setBackgroundResource(R.drawable.uibutton_background_facebook);
                setTextColor(resources.getColorStateList(R.color.white));
                // The icon goes on the left (start) side at its intrinsic size, and the other
                // three sides are cleared.
                setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_facebook_white), null, null, null);
                
                Typeface typeface = TypefaceCompat.createFromResourcesFontFile(context, resources, R.font.source_sans_pro_regular, "font/source_sans_pro_regular.otf", 0);
                setTypeface(typeface);
            }
            else if (style == 3) { // Google
                setAllCaps(false);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                setBackgroundResource(R.drawable.uibutton_background_google);
                setTextColor(resources.getColorStateList(R.color.grey_1));
                setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.drawable.ic_google), null, null, null);
                
                Typeface typeface = TypefaceCompat.createFromResourcesFontFile(context, resources, R.font.source_sans_pro_regular, "font/source_sans_pro_regular.otf", 0);
                setTypeface(typeface);
            }
            else if (style == 4) { // light, red text
                setAllCaps(false);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                setBackgroundResource(R.drawable.uibutton_background_light);
                setTextColor(resources.getColorStateList(R.color.uibutton_text_light_red));
                Typeface typeface = TypefaceCompat.createFromResourcesFontFile(context, resources, R.font.source_sans_pro_regular, "font/source_sans_pro_regular.otf", 0);
                setTypeface(typeface);
            }
            else {  // light
                setAllCaps(false);
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                setBackgroundResource(R.drawable.uibutton_background_light);
                setTextColor(resources.getColorStateList(R.color.uibutton_text_light));
                Typeface typeface = TypefaceCompat.createFromResourcesFontFile(context, resources, R.font.source_sans_pro_regular, "font/source_sans_pro_regular.otf", 0);
                setTypeface(typeface);
            }
        
            // an explicit font attribute overrides the style's typeface
            final int fontLookupId = a.getInt(R.styleable.UIButton_uib_font, -1);
            // -1 is the marker for an absent attribute. When it is set, its lookup value gives
            // both the font resource id and the file path through FontResources, and a null
            // typeface keeps the preset font.
            if (fontLookupId != -1) {
                final int supportId = FontResources.getFontResId(fontLookupId);
                final String fileName = FontResources.getFontPath(fontLookupId);
                Typeface typeface1 = TypefaceCompat.createFromResourcesFontFile(context, resources, supportId, fileName, 0);
                if (typeface1 != null) {
                    setTypeface(typeface1);
                }
            }
            
            // Recycled only after every attribute has been read, because the TypedArray must not
            // be used after this call.
            a.recycle();
        }
    }

}
