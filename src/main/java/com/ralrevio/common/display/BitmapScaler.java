package com.ralrevio.common.display;

import android.graphics.Bitmap;

/** Scales display bitmaps, pixel for pixel (no filtering), so the few display colours stay. */
public class BitmapScaler {

    public static Bitmap scale(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }
}
