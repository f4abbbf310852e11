/*
 * Shows an image with a touch-driven magnifier: a circular lens drawn above the finger shows the
 * touched area at twice its size, with a crosshair at its centre. Touches store the point in a
 * reused PointF, and updateCrosshairs clamps it, reports it to the Parent, rebuilds the crosshair
 * bars and turns zooming on. onDraw then shades the lens with a bitmap taken from the drawing
 * cache. onMeasure derives every lens size from the view width, so it must run before touches are
 * handled, and setting a new image drops the captured bitmap.
 */
package com.ralrevio.compose.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.MotionEvent
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatImageView

import kotlin.math.ceil

public class WFMagnifierImageView
public constructor(context: Context, borderColor: Int = Color.BLACK) :
    AppCompatImageView(context) {
  // Receives the crosshair point after clamping. The same PointF instance is passed each time and
  // is changed in place by later touches.
  interface Parent {
    fun onCrosshairSet(crosshair: PointF?)
  }

  private var mZooming: Boolean
  private val mMatrix: Matrix
  private lateinit var mCrosshairHorizontalRect: RectF
  private lateinit var mCrosshairVerticalRect: RectF
  private var mBitmap: Bitmap? = null
  private var mShader: Shader? = null
  private var mMagnifyCirclePaint: Paint? = null
  private lateinit var mCrosshairPaint: Paint
  private lateinit var mOverlayPaint: Paint
  private lateinit var mBorderPaint: Paint
  private var mMagnifierCircleDiameter = 0
  private var mMagnifierCircleRadius = 0
  private var mTranslationOffset = 0
  private var mCircleBorderWidth = 0
  private var mCrossHairOffset = 0
  private var mCrosshairCircleRadius = 0
  private var mCrosshairPosition: PointF? = null
  private var mParent: Parent? = null

  // Every event is consumed, and the stored point follows the finger even when updateCrosshairs
  // returns early.
  public override fun onTouchEvent(event: MotionEvent): Boolean {
    val action = event.action
    if (mCrosshairPosition == null) {
      mCrosshairPosition = PointF(event.x, event.y)
    } else {
      mCrosshairPosition!!.x = event.x
      mCrosshairPosition!!.y = event.y
    }
    when (action) {
      MotionEvent.ACTION_DOWN,
      MotionEvent.ACTION_UP,
      MotionEvent.ACTION_MOVE -> updateCrosshairs()
      // Cancel only hides the lens; the stored point and the captured bitmap are kept.
      MotionEvent.ACTION_CANCEL -> {
        mZooming = false
        invalidate()
      }
    }
    return true
  }

  public fun setParent(parent: Parent?) {
    mParent = parent
  }

  // setImageResource and setImageBitmap go through setImageDrawable; setImageURI does not.
  override fun setImageDrawable(drawable: Drawable?) {
    super.setImageDrawable(drawable)
    dropLens()
  }

  override fun setImageURI(uri: Uri?) {
    super.setImageURI(uri)
    dropLens()
  }

  // A new image hides the lens and drops the captured bitmap and its shader, so the next plain
  // frame captures the new image. The superclass constructor may call this before init runs; it
  // only assigns.
  private fun dropLens() {
    mZooming = false
    mBitmap = null
    mShader = null
  }

  protected override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // While the lens is hidden, each frame rebuilds the drawing cache so that it holds the plain
    // image for the first zoomed frame.
    if (!mZooming) {
      buildDrawingCache()
    } else if (mCrosshairPosition == null) {
      return
    } else {
      // The bitmap and shader are taken once per image, from the drawing cache built while not
      // zooming.
      if (mBitmap == null) mBitmap = drawingCache
      if (mShader == null && mBitmap != null) {
        mShader = BitmapShader(mBitmap!!, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
      }
      if (mMagnifyCirclePaint == null) {
        mMagnifyCirclePaint = Paint()
      }
      mMagnifyCirclePaint?.shader = mShader

      // Scaling by 2 around the touch point and then shifting up by the offset maps the touch
      // point onto the lens centre. For example, with radius 100 the lens centre sits 150 px above
      // the finger and shows a 50 px radius of source image, the same size as the small circle
      // drawn at the finger.
      mMatrix.reset()
      mMatrix.postScale(
          mMagnifierScaleFactor,
          mMagnifierScaleFactor,
          mCrosshairPosition?.x ?: 0f,
          mCrosshairPosition?.y ?: 0f,
      )
      mMatrix.postTranslate(0f, -(mTranslationOffset).toFloat())

      mShader?.setLocalMatrix(mMatrix)

      mMagnifyCirclePaint?.let {
        canvas.drawCircle(
            mCrosshairPosition?.x ?: 0f,
            (mCrosshairPosition?.y ?: 0f) - mTranslationOffset,
            mMagnifierCircleRadius.toFloat(),
            it,
        )
      }
      canvas.drawRect(mCrosshairHorizontalRect, mCrosshairPaint)
      canvas.drawRect(mCrosshairVerticalRect, mCrosshairPaint)
      canvas.drawCircle(
          mCrosshairPosition?.x ?: 0f,
          (mCrosshairPosition?.y ?: 0f) - mTranslationOffset,
          mMagnifierCircleRadius.toFloat(),
          mOverlayPaint,
      )
      canvas.drawCircle(
          mCrosshairPosition?.x ?: 0f,
          mCrosshairPosition?.y ?: 0f,
          mCrosshairCircleRadius.toFloat(),
          mBorderPaint,
      )
      canvas.drawCircle(
          mCrosshairPosition?.x ?: 0f,
          mCrosshairPosition?.y ?: 0f,
          mCrosshairCircleRadius.toFloat(),
          mBorderPaint,
      )
      canvas.drawCircle(
          mCrosshairPosition?.x ?: 0f,
          (mCrosshairPosition?.y ?: 0f) - mTranslationOffset,
          mMagnifierCircleRadius.toFloat(),
          mBorderPaint,
      )
    }
  }

  protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    val d: Drawable? = getDrawable()
    if (d != null) {
      val width = MeasureSpec.getSize(widthMeasureSpec)
      // Height follows the drawable's aspect ratio at the given width. For example, width 600 with
      // a 400x300 drawable gives 450, and adding 600/6*2 = 200 gives 650, which leaves a
      // lens-sized band above the image that FIT_END pins to the bottom.
      val height = ceil((width.toFloat() * d.intrinsicHeight / d.intrinsicWidth).toDouble()).toInt()

      setMeasuredDimension(width, height + width / 6 * 2)
    } else {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    // Integer sizes from width 600: radius 100, diameter 200, crosshair circle 50, offset 150,
    // border 6, crosshair arm 12.
    mMagnifierCircleRadius = MeasureSpec.getSize(widthMeasureSpec) / 6
    mMagnifierCircleDiameter = mMagnifierCircleRadius * 2
    mCrosshairCircleRadius = mMagnifierCircleRadius / 2
    mTranslationOffset = mMagnifierCircleRadius + mCrosshairCircleRadius
    mCircleBorderWidth = mCrosshairCircleRadius / 8
    mCrossHairOffset = mMagnifierCircleRadius / 8

    mBorderPaint.strokeWidth = mCircleBorderWidth.toFloat()
  }

  // Needs the sizes set in onMeasure, since every bound below is derived from them.
  private fun updateCrosshairs() {
    if (mCrosshairPosition == null) {
      return
    }

    // Touches in the top band of one lens diameter leave the lens and the crosshair bars as they
    // were.
    if (mCrosshairPosition!!.y < mMagnifierCircleDiameter) {
      return
    }

    // Points just below that band are pushed down. With the example sizes, a y between 200 and 250
    // becomes 256, so the lens top at 256 - 150 - 100 = 6 stays inside the view.
    if ((mCrosshairPosition?.y ?: 0f) < mMagnifierCircleDiameter + mCrosshairCircleRadius) {
      mCrosshairPosition?.y =
          (mMagnifierCircleDiameter + mCrosshairCircleRadius + mCircleBorderWidth).toFloat()
    }
    mParent?.onCrosshairSet(mCrosshairPosition)

    // Each bar is twice the crosshair arm long and about two fifths of it thick (12 / 5 = 2 in
    // integer division), centred on the lens centre.
    mCrosshairHorizontalRect.set(
        (mCrosshairPosition?.x ?: 0f) - mCrossHairOffset,
        (mCrosshairPosition?.y ?: 0f) - mTranslationOffset + mCrossHairOffset / 5,
        (mCrosshairPosition?.x ?: 0f) + mCrossHairOffset,
        (mCrosshairPosition?.y ?: 0f) - mTranslationOffset - mCrossHairOffset / 5,
    )

    mCrosshairVerticalRect.set(
        (mCrosshairPosition?.x ?: 0f) - mCrossHairOffset / 5,
        (mCrosshairPosition?.y ?: 0f) - mTranslationOffset + mCrossHairOffset,
        (mCrosshairPosition?.x ?: 0f) + mCrossHairOffset / 5,
        (mCrosshairPosition?.y ?: 0f) - mTranslationOffset - mCrossHairOffset,
    )

    mZooming = true
    invalidate()
  }

  companion object {
    /**
     * With this factor, the lens shows a source area of half its own radius.
     */
    private const val mMagnifierScaleFactor = 2f
  }

  init {
    mZooming = false
    mMatrix = Matrix()
    setBackgroundColor(Color.TRANSPARENT)
    // FIT_END puts the image at the bottom, below the band that onMeasure adds for the lens.
    scaleType = ImageView.ScaleType.FIT_END

    mCrosshairHorizontalRect = RectF()
    mCrosshairVerticalRect = RectF()

    mCrosshairPaint = Paint()
    mCrosshairPaint.setColor(Color.WHITE)

    mOverlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    mOverlayPaint.setColor(Color.LTGRAY)
    mOverlayPaint.setStyle(Paint.Style.FILL)
    // A low alpha lets the light grey fill tint the magnified image without hiding it.
    mOverlayPaint.setAlpha(80)

    mBorderPaint = Paint()
    mBorderPaint.setStyle(Paint.Style.STROKE)
    mBorderPaint.setColor(borderColor)
  }
}
