package com.ralrevio.fitness.ui.kickrbike.bikefit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.NonNull;

/**
 * A TextureView that measures itself to the aspect ratio of the camera preview it shows, so the
 * preview is not stretched. Until an aspect ratio is set it takes the size it is given.
 */
public
class WFAutoFitTextureView
        extends TextureView
{
    private int ratioWidth  = 0;
    private int ratioHeight = 0;

    public
    WFAutoFitTextureView(@NonNull final Context context)
    {
        super(context);
    }

    public
    WFAutoFitTextureView(@NonNull final Context context,
                         final AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Sets the aspect ratio, for example 1920 by 1080; only the ratio of the two counts.
     */
    public
    void setAspectRatio(final int width,
                        final int height)
    {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected
    void onMeasure(final int widthMeasureSpec,
                   final int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        }
    }
}
