package com.ralrevio.fitness.ui.kickrbike.bikefit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.Nullable;

/**
 * An ImageView that shows a magnified view of the area under the user's touch.
 *
 * If you want to override the method [onDraw] make sure to call super at the beginning of your
 * implementation, this class relies on the native ImageView Scaling before doing the magnifier.
 */
@SuppressLint("AppCompatCustomView")
public
class WFMagnifierImageView
        extends ImageView
{
    //  -------------------------------------------------------------------------------------------
    //  region Nested Classes, Enums and Interfaces
    //  -------------------------------------------------------------------------------------------
    
    /** Notify about the magnifier position changes */
    public
    interface PositionListener
    {
        /**
         * Receives this view's own touch point object, in view pixels, after any clamping. It is
         * overwritten in place on the next touch event, so copy it if you need to keep it.
         */
        void onPositionChanged(PointF relativePos);
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------


    //  -------------------------------------------------------------------------------------------
    //  region Constants
    //  -------------------------------------------------------------------------------------------

    /** Scale factor used to scale the original image */
    private static final float SCALE_FACTOR = 2f;

    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Attributes
    //  -------------------------------------------------------------------------------------------
    
    /** Flag that keeps track of the state of the magnifier */
    private boolean
            magnifying = false;
    
    /** Vertical distance between the touch point and the center of the magnifier */
    private int
            verticalOffset;
    
    /** Extra height added on top of the image to leave room for the magnifier */
    private int
            topOffset;
    
    /** Radius of the circle drawn around the touch point */
    private int
            innerRadius;
    
    /** Radius of the magnifier circle */
    private int
            outerRadius;
    
    /** Width of the stroke of the border */
    private int
            strokeWidth;
    
    /** Base size of the rectangles drawn inside the magnifier */
    private int
            rectSize;
    
    /** Last point recorded for the touch event */
    @Nullable
    private PointF
            touchPoint;
    
    /** Matrix used to scale and translate the [shader] */
    private Matrix
            matrix;
    
    /** Paint that holds the [shader] for drawing the magnifier's content */
    private Paint
            shaderPaint;
    
    /** Paint for drawing the rectangles inside the magnifier */
    private Paint
            fillPaint;
    
    /** Paint for drawing the circles for the magnifier */
    private Paint
            overlayPaint;

    /** Paint used to draw the border of the magnifier */
    private Paint
            borderPaint;

    /** Horizontal bar of the cross drawn inside the magnifier */
    private RectF
            stemRect;

    /** Vertical bar of the cross drawn inside the magnifier */
    private RectF
            knobRect;

    /** Shader that draws the view's content inside the magnifier */
    private Shader
            shader;
    
    /** Drawing cache of the view that is going to be used to build the [shader] */
    private Bitmap
            cachedBitmap;
    
    /** External listener that receive updates whenever the [touchPoint] changes */
    @Nullable
    private PositionListener
            listener;
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Initialization
    //  -------------------------------------------------------------------------------------------

    public
    WFMagnifierImageView(Context context)
    {
        super(context);
        initPaints();
    }
    
    public
    WFMagnifierImageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initPaints();
    }
    
    public
    WFMagnifierImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Sets up the matrix and paints that every frame reuses. FIT_END aligns the image to the
     * bottom of the view, which leaves the extra topOffset strip added in onMeasure free above it
     * for the magnifier. An overlay alpha of 80 out of 255 keeps the gray tint see-through.
     */
    private
    void initPaints()
    {
        matrix = new Matrix();
        setBackgroundColor(Color.TRANSPARENT);
        setScaleType(ScaleType.FIT_END);

        stemRect = new RectF();
        knobRect = new RectF();

        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(Color.LTGRAY);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setAlpha(80);

        // The stroke width is set in onMeasure, once the view width is known.
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLACK);
    }

    /** Sets the listener notified whenever the touch position changes */
    public
    void setParent(@Nullable PositionListener listener)
    {
        this.listener = listener;
    }

    // setImageBitmap and setImageIcon go through setImageDrawable; setImageResource and
    // setImageURI do not.
    @Override
    public
    void setImageDrawable(@Nullable Drawable drawable)
    {
        super.setImageDrawable(drawable);
        dropMagnifiedImage();
    }

    @Override
    public
    void setImageResource(int resId)
    {
        super.setImageResource(resId);
        dropMagnifiedImage();
    }

    @Override
    public
    void setImageURI(@Nullable Uri uri)
    {
        super.setImageURI(uri);
        dropMagnifiedImage();
    }

    /**
     * A new image hides the magnifier and drops the captured bitmap and its shader, so the next
     * plain frame captures the new image. ImageView's constructor may call this before the fields
     * are initialized; it only assigns them.
     */
    private
    void dropMagnifiedImage()
    {
        magnifying = false;
        cachedBitmap = null;
        shader = null;
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
    
    //  -------------------------------------------------------------------------------------------
    //  region Drawing
    //  -------------------------------------------------------------------------------------------

    /** Do the scaling and translation needed for the magnifier to work */
    private
    void updateMagnifier()
    {
        // Touches inside the top strip are ignored, and the magnifier stays where it was. A touch
        // less than innerRadius below the strip is pushed down to topOffset + innerRadius +
        // strokeWidth. With width 600 that is 200 + 50 + 6 = 256, which puts the magnifier's top
        // edge at 256 - 150 - 100 = 6, inside the view.
        if (touchPoint != null && touchPoint.y >= topOffset) {
            if (touchPoint.y < topOffset + innerRadius) {
                touchPoint.y = topOffset + innerRadius + strokeWidth;
            }
            
            // The listener is called before the cross is moved and before the redraw is requested.
            // The point it gets already holds the clamped value.
            if (listener != null) {
                listener.onPositionChanged(touchPoint);
            }

            if (stemRect != null && knobRect != null) {
                // The cross is centered on the magnifier, verticalOffset above the touch point.
                // Each bar is 2 * rectSize long and 2 * (rectSize / 5) thick, using integer
                // division, so rectSize 12 gives bars of 24 by 4 pixels.
                stemRect.set(touchPoint.x - rectSize, touchPoint.y - verticalOffset + (rectSize / 5), touchPoint.x + rectSize, touchPoint.y - verticalOffset - (rectSize / 5));
                knobRect.set(touchPoint.x - (rectSize / 5), touchPoint.y - verticalOffset + rectSize, touchPoint.x + (rectSize / 5), touchPoint.y - verticalOffset - rectSize);
            }

            magnifying = true;
            invalidate();
        }
    }
    
    @Override
    protected
    void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // While not magnifying (before the first touch, and after a new image), the drawing cache
        // is built from each plain frame. That unmagnified content is what the magnifier shows.
        if (!magnifying) {
            buildDrawingCache();
        } else if (matrix != null && touchPoint != null && stemRect != null
                   && knobRect != null && fillPaint != null && overlayPaint != null
                   && borderPaint != null)
        {
            // The bitmap, shader and shader paint are created on the first magnified frame and
            // reused afterwards; a new image drops the bitmap and shader.
            if (cachedBitmap == null) {
                cachedBitmap = getDrawingCache();
            }
            
            if ((shader == null) && (cachedBitmap != null)) {
                shader = new BitmapShader(cachedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
            
            if (shaderPaint == null) {
                shaderPaint = new Paint();
            }
            shaderPaint.setShader(shader);

            // Scales the captured image 2x about the touch point, then shifts it up by
            // verticalOffset, so the pixel under the finger lands at the magnifier center. With a
            // touch at (300, 400) and verticalOffset 150, that pixel is drawn at (300, 250), and a
            // pixel 10 px to its right is drawn at (320, 250).
            matrix.reset();
            matrix.postScale(SCALE_FACTOR, SCALE_FACTOR, touchPoint.x, touchPoint.y);
            matrix.postTranslate(0, -verticalOffset);
            
            if (shader != null) {
                shader.setLocalMatrix(matrix);
            }
            // Draw the scaled image in the magnifier above the touch point
            canvas.drawCircle(touchPoint.x, touchPoint.y - verticalOffset, outerRadius, shaderPaint);
            // Order matters: magnified content first, then the white cross, then the translucent
            // overlays, and the borders last so nothing covers them.
            canvas.drawRect(stemRect, fillPaint);
            canvas.drawRect(knobRect, fillPaint);
            canvas.drawCircle(touchPoint.x, touchPoint.y - verticalOffset, outerRadius, overlayPaint);
            canvas.drawCircle(touchPoint.x, touchPoint.y, innerRadius, overlayPaint);
            canvas.drawCircle(touchPoint.x, touchPoint.y, innerRadius, borderPaint);
            canvas.drawCircle(touchPoint.x, touchPoint.y - verticalOffset, outerRadius, borderPaint);
        }
        
    }

    @Override
    protected
    void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // All sizes come from the measure-spec width, even when super.onMeasure chose the size.
        // Width 600 gives outerRadius 100, topOffset 200, innerRadius 50, verticalOffset 150,
        // strokeWidth 6 and rectSize 12.
        outerRadius = MeasureSpec.getSize(widthMeasureSpec) / 6;
        topOffset = outerRadius * 2;
        innerRadius = outerRadius / 2;
        verticalOffset = innerRadius + outerRadius;
        strokeWidth = innerRadius / 8;
        rectSize = outerRadius / 8;

        if (borderPaint != null) {
            borderPaint.setStrokeWidth(strokeWidth);
        }

        // Height follows the drawable's aspect ratio at the given width, plus topOffset for the
        // magnifier strip. A 1200 x 800 drawable at width 600 gives 400 + 200 = 600.
        final Drawable d = getDrawable();

        if (d != null) {
            final int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = (int)Math.ceil((width * (float)d.getIntrinsicHeight()) / d.getIntrinsicWidth());
            setMeasuredDimension(width, height + topOffset);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public
    boolean onTouchEvent(MotionEvent event)
    {
        final int action = event.getAction();

        // The point is recorded for every action, including ACTION_DOWN, but the magnifier only
        // appears on the first move or release.
        if (touchPoint == null) {
            touchPoint = new PointF(event.getX(), event.getY());
        } else {
            touchPoint.x = event.getX();
            touchPoint.y = event.getY();
        }
        
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Recalculate the coordinates of the magnified area and scale it
                updateMagnifier();
                break;
            case MotionEvent.ACTION_UP:
                updateMagnifier();
                break;
            // Cancel clears the flag and redraws the view without the magnifier.
            case MotionEvent.ACTION_CANCEL:
                magnifying = false;
                invalidate();
                break;
            default:
                break;
        }

        // Always consuming the event keeps the rest of the gesture's move and up events coming to
        // this view.
        return true;
    }
    
    //  -------------------------------------------------------------------------------------------
    //  endregion
    //  -------------------------------------------------------------------------------------------
    
}
