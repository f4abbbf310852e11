package com.ralrevio.support.ui.utils;

import androidx.annotation.FontRes;
import androidx.annotation.NonNull;

import com.ralrevio.support.ui.R;

/**
 * The fonts of the app's views by lookup id: 0 is the regular font, 1 the bold one. Each has a
 * font resource and the path of its file in the resources, which TypefaceCompat takes together.
 */
public class FontResources {

    public static final int REGULAR = 0;
    public static final int BOLD = 1;

    @FontRes
    public static int getFontResId(int lookupId) {
        return lookupId == BOLD ? R.font.source_sans_pro_bold : R.font.source_sans_pro_regular;
    }

    @NonNull
    public static String getFontPath(int lookupId) {
        return lookupId == BOLD ? "font/source_sans_pro_bold.ttf" : "font/source_sans_pro_regular.otf";
    }

    @FontRes
    public static int getFont(int lookupId) {
        return getFontResId(lookupId);
    }
}
