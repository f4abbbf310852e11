/*
 * An Android View that plots shapes given in data coordinates, mapping them linearly into its
 * pixel area with y flipped so that larger values appear higher. Callers register drawables
 * (paths, dots, sampled parabolas, filled rectangles), may set an axis paint and one grid, and can
 * fit the data window to the drawables with zoomToLimits. Each onDraw pass paints the grid first,
 * then the axes, then the drawables in insertion order, so later drawables cover earlier ones.
 * Every conversion reads the shared dataRect and screenRect fields, so replacing either changes
 * where everything lands on the next draw.
 */
package com.ralrevio.support.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.View;

import com.ralrevio.common.log.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GraphView extends View {

	private static final String TAG = "GraphView";
	
	/**
	 * Grid labels get one decimal place here, and drawDGridStd then strips a trailing zero digit,
	 * so 2.0 shows as "2" and 2.5 stays "2.5".
	 */
	private static final DecimalFormat DF1 = new DecimalFormat("0.0");

	enum DrawableType {
		DPATH, DDOT, DCURVE, DRECT
	}

	/**
	 * Fill paints serve for rectangle areas and grid label text; stroke paints serve for lines and
	 * outlines.
	 */
	private static Paint createPaintFill(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		return paint;
	}

	private static Paint createPaintStroke(int color, int strokeWidth) {
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		return paint;
	}

	/**
	 * Interface to drawable objects.
	 */
	private interface IDrawable {
		FDataLimits getDataRect();

		DrawableType getType();
	}

	/**
	 * The screen rectangle is anchored at 0,0, so the view size is taken directly as its pixel
	 * width and height; the given data window stays in use until zoomToLimits replaces it.
	 */
	public GraphView(Context context, float viewWidth, float viewHeight, FDataLimits initialDataRect) {
		super(context);
		Log.v(TAG, "construct viewWidth=" + viewWidth, "viewHeight=", viewHeight, "dataRect=", initialDataRect);
		
		dataRect = initialDataRect;
		screenRect = new ScreenViewRect(0, 0, viewWidth, viewHeight);
	}

	/**
	 * Only the mapping changes here; the new size takes effect on the next onDraw.
	 */
	public void setViewSize(float viewWidth, float viewHeight) {
		screenRect = new ScreenViewRect(0, 0, viewWidth, viewHeight);
	}
	
	public void addDrawable(IDrawable drawable) {
		drawables.add(drawable);
	}

	public void clearDrawables() {
		drawables.clear();
	}

	public FDataLimits getDataLimits() {
		return dataRect;
	}

	@Override
	public void invalidate() {
		super.invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (gridStd != null) {
			drawDGridStd(canvas, gridStd);
		} else if (gridCustom != null) {
			drawDGridCustom(canvas, gridCustom);
		}

		// Axes are drawn at data x = 0 and y = 0 across the whole window, so when zero lies
		// outside the window the line maps outside the view.
		if (axisPaint != null) {
			drawLine(canvas, dataRect.x0, 0, dataRect.x1, 0, axisPaint);
			drawLine(canvas, 0, dataRect.y0, 0, dataRect.y1, axisPaint);
		}

		for (IDrawable drawable : drawables) {
			drawDrawable(canvas, drawable);
		}
	}

	public void removeDrawable(Object drawable) {
		drawables.remove(drawable);
	}

	public void setAxis(int color, int strokeWidth) {
		axisPaint = createPaintStroke(color, strokeWidth);
	}

	/**
	 * Setting the standard grid discards any custom grid. Zero steps are rejected because the
	 * loops in drawDGridStd would then never advance.
	 */
	public GraphView setGrid(int color, int strokeWidth, float dx, float dy) {
		if (dx == 0)
			throw new AssertionError("dx cannot be 0");
		if (dy == 0)
			throw new AssertionError("dy cannot be 0");

		gridStd = new DGridStd(color, strokeWidth, dx, dy);
		gridCustom = null;

		return this;
	}

	/**
	 * The custom grid discards any standard grid; the lists are stored as given, so later changes
	 * to them show on the next draw.
	 */
	public GraphView setGrid(int color, int strokeWidth, List<DGridLine> xs, List<DGridLine> ys) {
		gridStd = null;
		gridCustom = new DGridCustom(color, strokeWidth, xs, ys);

		return this;
	}

	public void zoomToLimits() {
		zoomToLimits(0, 0);
	}

	/**
	 * Margins are fractions of the data span added on each side; for example, xMargins 0.1 with
	 * drawables spanning x from 0 to 10 gives a window from -1 to 11.
	 */
	public void zoomToLimits(float xMargins, float yMargins) {
		float x0 = Integer.MAX_VALUE;
		float x1 = Integer.MIN_VALUE;
		float y0 = Integer.MAX_VALUE;
		float y1 = Integer.MIN_VALUE;

		for (IDrawable drawable : drawables) {
			FDataLimits dataRect = drawable.getDataRect();

			x0 = Math.min(x0, dataRect.x0);
			x1 = Math.max(x1, dataRect.x1);
			y0 = Math.min(y0, dataRect.y0);
			y1 = Math.max(y1, dataRect.y1);
		}

		// A flat x span is widened by 0.5 on each side (all points at x = 3 give 2.5 to 3.5), so
		// xpercent never divides by zero.
		if (x1 - x0 == 0) {
			x0 -= 0.5f;
			x1 += 0.5f;
		}
		xMargins = xMargins * (x1 - x0);
		// A flat y span counts as 1, so flat data still gets room: 0.1 around y = 5 gives 4.9 to
		// 5.1. A flat x span is first widened to 1, centred on its value, so x never has zero width.
		yMargins = yMargins * (y1 - y0 == 0 ? 1 : y1 - y0);
		// A flat y span with no requested margin falls back to 0.5 on each side, so the window's y
		// span is 1 and ypercent has a nonzero divisor.
		if (y1 - y0 == 0 && yMargins == 0)
			yMargins = 0.5f;

		this.dataRect = new FDataLimits(x0 - xMargins, x1 + xMargins, y0 - yMargins, y1 + yMargins);
	}

	/**
	 * Convert an x-value in data space to a value in screen space.
	 * 
	 * @param dataX x-value in data space
	 * @return x-value in screen space
	 */
	private float dataXtoScreenX(float dataX) {
		// Example: a data window with x from 0 to 10, a width of 200 px and l = 0 maps x = 2.5 to
		// 0.25 * 200 = 50 px.
		return dataRect.xpercent(dataX) * screenRect.w + screenRect.l;
	}

	/**
	 * Convert an y-value in data space to a value in screen space.
	 * 
	 * @param dataY y-value in data space
	 * @return y-value in screen space
	 */
	private float dataYtoScreenY(float dataY) {
		// Example: a data window with y from 0 to 10 and a height of 200 px maps y = 2.5 to 0.25,
		// then 50 px up from the bottom, which is 150 px down from the top.
		float dyPercent = dataRect.ypercent(dataY); // 0=bottom 1=top
		float dy = dyPercent * screenRect.h; // Bottom-up y-space
		return screenRect.h - dy; // Top-down y-space
	}

	/**
	 * Draw a D-space dot.
	 * 
	 * @param c
	 * @param dot
	 */
	private void drawDDot(Canvas c, DDot dot) {
		// The radius is in pixels, not data units, so a dot keeps the same size at any zoom.
		c.drawCircle(dataXtoScreenX(dot.centerData.x), dataYtoScreenY(dot.centerData.y), dot.radiusScreen, dot.paint);
	}

	/**
	 * Draws a D-space grid using screen space.
	 * 
	 * @param c
	 * @param gridCustom
	 */
	private void drawDGridCustom(Canvas c, DGridCustom gridCustom) {
		// Each vertical line spans the full window height, and its label sits 3 px right of the
		// line and 3 px above the bottom edge.
		for (DGridLine line : gridCustom.xs) {
			drawLine(c, line.first, dataRect.y0, line.first, dataRect.y1, gridCustom.linePaint);

			float x = dataXtoScreenX(line.first) + 3;
			float y = dataYtoScreenY(dataRect.y0) - 3;
			drawTextScreen(c, line.second, x, y, gridCustom.txtPaint);
		}

		// Each horizontal line spans the full window width, and its label sits 3 px right of the
		// left edge and 3 px above the line.
		for (DGridLine line : gridCustom.ys) {
			drawLine(c, dataRect.x0, line.first, dataRect.x1, line.first, gridCustom.linePaint);

			float x = dataXtoScreenX(dataRect.x0) + 3;
			float y = dataYtoScreenY(line.first) - 3;
			drawTextScreen(c, line.second, x, y, gridCustom.txtPaint);
		}
	}

	/**
	 * Draws a D-space grid using screen space.
	 * 
	 * @param c
	 * @param gridStd
	 */
	private void drawDGridStd(Canvas c, DGridStd gridStd) {
		if (gridStd.dx == 0)
			throw new AssertionError();
		if (gridStd.dy == 0)
			throw new AssertionError();

		// Vertical lines step from the left edge by dx, but the one at the left edge itself is
		// skipped. For example, x from 0 to 10 with dx = 2.5 draws lines at 2.5, 5, 7.5 and 10.
		for (float dx = dataRect.x0; dx <= dataRect.x1; dx += gridStd.dx) {
			if (dx != dataRect.x0) {
				drawLine(c, dx, dataRect.y0, dx, dataRect.y1, gridStd.linePaint);
				drawTextData(c, DF1.format(dx).replaceAll(".0$", ""), dx, dataRect.y0, gridStd.txtPaint);
			}
		}

		// Unlike the vertical pass, the horizontal pass draws a line and label at the bottom edge
		// y0 as well.
		for (float dy = dataRect.y0; dy <= dataRect.y1; dy += gridStd.dy) {
			drawLine(c, dataRect.x0, dy, dataRect.x1, dy, gridStd.linePaint);
			drawTextData(c, DF1.format(dy).replaceAll(".0$", ""), dataRect.x0, dy, gridStd.txtPaint);
		}

	}

	/**
	 * Draw a D-space path.
	 * 
	 * @param c
	 * @param path
	 */
	private void drawDPath(Canvas c, DPath path) {
		// The Path object is reused across frames, so it is reset first; without that, segments
		// from earlier draws would pile up. The first point starts a new subpath and each later
		// point adds a segment.
		path.path.reset();
		boolean first = true;
		for (FPoint p : path.pointsData) {
			float screenX = dataXtoScreenX(p.x);
			float screenY = dataYtoScreenY(p.y);
			if (first) {
				path.path.moveTo(screenX, screenY);
			} else {
				path.path.lineTo(screenX, screenY);
			}
			first = false;
		}

		c.drawPath(path.path, path.paint);
	}

	/**
	 * Draws an IDrawable.
	 * 
	 * @param c
	 * @param drawable
	 */
	private void drawDrawable(Canvas c, IDrawable drawable) {
		// A curve is drawn through the path it sampled at construction; any unknown type is
		// ignored.
		switch (drawable.getType()) {
		case DPATH:
			drawDPath(c, (DPath) drawable);
			break;
		case DDOT:
			drawDDot(c, (DDot) drawable);
			break;
		case DCURVE:
			drawDPath(c, ((DCurve) drawable).dpath);
			break;
		case DRECT:
			drawDRect(c, (DRect) drawable);
			break;
		default:
			break;
		}
	}

	/**
	 * Draws a rectangle.
	 * 
	 * @param canvas
	 * @param rect
	 */
	private void drawDRect(Canvas canvas, DRect rect) {
		float screenX0 = dataXtoScreenX(rect.dlims.x0);
		float screenX1 = dataXtoScreenX(rect.dlims.x1);
		float screenY0 = dataYtoScreenY(rect.dlims.y0);
		float screenY1 = dataYtoScreenY(rect.dlims.y1);

		// The outline is traced back to its start corner, and because the paint uses fill style,
		// the enclosed area is filled.
		rect.path.reset();
		rect.path.moveTo(screenX0, screenY0);
		rect.path.lineTo(screenX0, screenY1);
		rect.path.lineTo(screenX1, screenY1);
		rect.path.lineTo(screenX1, screenY0);
		rect.path.lineTo(screenX0, screenY0);

		canvas.drawPath(rect.path, rect.paint);
	}

	/*
	 * Draws a line in D-space.
	 */
	private void drawLine(Canvas canvas, float dataX0, float dataY0, float dataX1, float dataY1, Paint paint) {
		float screenX0 = dataXtoScreenX(dataX0);
		float screenX1 = dataXtoScreenX(dataX1);
		float screenY0 = dataYtoScreenY(dataY0);
		float screenY1 = dataYtoScreenY(dataY1);

		canvas.drawLine(screenX0, screenY0, screenX1, screenY1, paint);
	}

	/**
	 * Draws text in D-space.
	 */
	private void drawTextData(Canvas canvas, String txt, float dataX0, float dataY0, Paint paint) {
		float screenX0 = dataXtoScreenX(dataX0);
		float screenY0 = dataYtoScreenY(dataY0);

		drawTextScreen(canvas, txt, screenX0, screenY0, paint);
	}

	private void drawTextScreen(Canvas canvas, String txt, float screenX0, float screenY0, Paint paint) {
		// The text size is forced to 50 on the paint passed in at every call, which overwrites any
		// size the caller set on that shared paint.
		paint.setTextSize(50);
		canvas.drawText(txt, screenX0, screenY0, paint);
	}

	private final List<IDrawable> drawables = new ArrayList<IDrawable>();
	private Paint axisPaint;
	private DGridStd gridStd;
	private DGridCustom gridCustom;

	private ScreenViewRect screenRect;

	private FDataLimits dataRect;

	/**
	 * A D-space value
	 */
	public static class FPoint {
		float x, y;

		public FPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

		@Override
		public String toString() {
			return "FPoint [x=" + x + ", y=" + y + "]";
		}
	}

	/**
	 * Describes the bounds in D-space
	 */
	public static class FDataLimits {
		/**
		 * The spans dx and dy are computed once in the constructor and then serve as divisors in
		 * xpercent and ypercent.
		 */
		final float x0;
		final float x1;
		final float y0;
		final float y1;
		final float dx;
		final float dy;

		public FDataLimits(float x0, float x1, float y0, float y1) {
			super();
			this.x0 = x0;
			this.x1 = x1;
			this.y0 = y0;
			this.y1 = y1;
			dx = x1 - x0;
			dy = y1 - y0;
		}

		public float getDx() {
			return dx;
		}

		public float getDy() {
			return dy;
		}

		public float getX0() {
			return x0;
		}

		public float getX1() {
			return x1;
		}

		public float getY0() {
			return y0;
		}

		public float getY1() {
			return y1;
		}

		@Override
		public String toString() {
			return "FDataLimits [x0=" + x0 + ", x1=" + x1 + ", dx=" + dx + ", y0=" + y0 + ", y1=" + y1 + ", dy=" + dy + "]";
		}

		/**
		 * This returns 0 at x0 and 1 at x1, and values outside the window fall outside 0 to 1; for
		 * example, with x from 0 to 10, an x of 15 gives 1.5.
		 */
		public float xpercent(float dataX) {
			/**
			 * <pre>
			 * 		dataX = x0 + pdx * dx 
			 *  ==>	pdx   = (dataX - x0) / dx
			 * </pre>
			 */
			return (dataX - x0) / dx;
		}

		public float ypercent(float dataY) {
			/**
			 * <pre>
			 * 		dataY = y0 + pdy * dy 
			 *  ==>	pdy   = (dataY - y0) / dy
			 * </pre>
			 */
			return (dataY - y0) / dy;
		}

		/**
		 * The factor pads each side by that fraction of the span; for example, 0.1 on x from 0 to
		 * 10 gives -1 to 11.
		 */
		public FDataLimits zoom(float factor) {
			float dxPad = dx * factor;
			float dyPad = dy * factor;
			return new FDataLimits(x0 - dxPad, x1 + dxPad, y0 - dyPad, y1 + dyPad);
		}
	}

	/**
	 * Describes the Screen Bounds in 0,y=0 is the top
	 */
	private static class ScreenViewRect {
		float l;
		float r;
		float t;
		float b;

		float w;
		float h;

		/**
		 * The right and bottom edges are derived from the left and top edges plus the width and
		 * height.
		 */
		public ScreenViewRect(float l, float t, float w, float h) {
			super();
			this.l = l;
			this.t = t;
			this.w = w;
			this.h = h;
			this.r = l + w;
			this.b = t + h;
		}

		@Override
		public String toString() {
			return "ScreenViewRect [l=" + l + ", r=" + r + ", t=" + t + ", b=" + b + ", w=" + w + ", h=" + h + "]";
		}
	}

	/**
	 * Describes a rectangle using D-space coordinates.
	 */
	public static class DRect implements IDrawable {
		final Path path = new Path();
		final Paint paint;
		final FDataLimits dlims; // Describes borders.

		public DRect(float x0, float x1, float y0, float y1, int color) {
			this.paint = createPaintFill(color);
			this.dlims = new FDataLimits(x0, x1, y0, y1);
		}

		@Override
		public DrawableType getType() {
			return DrawableType.DRECT;
		}

		@Override
		public FDataLimits getDataRect() {
			return dlims;
		}
	}

	/**
	 * Describes a dot using D-space coordinates.
	 */
	public static class DDot implements IDrawable {
		final int radiusScreen;
		final Paint paint = new Paint();
		final FPoint centerData;
		final FDataLimits dlims;

		public DDot(float x, float y, int color, int radiusScreen) {
			this(new FPoint(x, y), color, radiusScreen);
		}

		public DDot(FPoint p, int color, int radiusScreen) {
			this.centerData = p;
			this.radiusScreen = radiusScreen;
			paint.setColor(color);
			// A dot reports zero-size limits at its centre, so fitting to dots alone relies on the
			// flat-span handling in zoomToLimits.
			dlims = new FDataLimits(p.x, p.x, p.y, p.y);
		}

		@Override
		public DrawableType getType() {
			return DrawableType.DDOT;
		}

		@Override
		public FDataLimits getDataRect() {
			return dlims;
		}

	}

	/**
	 * Describes a path using D-space coordinates.
	 */
	public static class DPath implements IDrawable {
		final Paint paint = new Paint();
		final Path path = new Path();
		final List<FPoint> pointsData = new ArrayList<FPoint>();

		/**
		 * These start as extreme sentinel values so that the first added point sets all four
		 * bounds.
		 */
		float x0 = Integer.MAX_VALUE;
		float x1 = Integer.MIN_VALUE;
		float y0 = Integer.MAX_VALUE;
		float y1 = Integer.MIN_VALUE;

		public DPath(int color, int strokeWidth) {
			paint.setColor(color);
			paint.setStrokeWidth(strokeWidth);
			paint.setStyle(Paint.Style.STROKE);
		}

		/**
		 * The bounds are widened point by point as points are added, and the method returns this
		 * so that calls can be chained.
		 */
		public DPath add(FPoint... points) {
			for (FPoint p : points) {
				pointsData.add(p);
				x0 = Math.min(x0, p.x);
				x1 = Math.max(x1, p.x);
				y0 = Math.min(y0, p.y);
				y1 = Math.max(y1, p.y);
			}
			return this;
		}

		public void clear() {
			pointsData.clear();
		}

		@Override
		public String toString() {
			return "DPath [paint=" + paint + ", path=" + path + ", pointsData=" + pointsData.size() + "]";
		}

		@Override
		public DrawableType getType() {
			return DrawableType.DPATH;
		}

		/**
		 * A new limits object is built on each call from the running bounds.
		 */
		@Override
		public FDataLimits getDataRect() {
			return new FDataLimits(x0, x1, y0, y1);
		}
	}

	/**
	 * The pair holds the line's data position in first and its label text in second.
	 */
	public static class DGridLine extends Pair<Float, String> {

		public DGridLine(Float first, String second) {
			super(first, second);
		}
	}

	private static class DGridStd {
		final float dx;
		final float dy;
		final Paint linePaint;
		final Paint txtPaint;

		public DGridStd(int color, int strokeWidth, float dx, float dy) {
			this.linePaint = createPaintStroke(color, strokeWidth);
			this.txtPaint = createPaintFill(color);
			this.dx = dx;
			this.dy = dy;
		}

	}

	public static class DGridCustom {
		final List<DGridLine> xs;
		final List<DGridLine> ys;

		final Paint linePaint;
		final Paint txtPaint;

		public DGridCustom(int color, int strokeWidth, List<DGridLine> xs, List<DGridLine> ys) {
			linePaint = createPaintStroke(color, strokeWidth);
			txtPaint = createPaintFill(color);
			this.xs = xs;
			this.ys = ys;
		}

	}

	/**
	 * Describes a screen string using D-space coordinates.
	 * 
	 */
	public static class DString {
		/**
		 * DString does not implement IDrawable, so it cannot be passed to addDrawable and onDraw
		 * does not draw it.
		 */
		final String txt;
		final Paint paint = new Paint();
		final FPoint bottomLeft;

		public DString(String txt, FPoint bottomLeft, int color) {
			this.txt = txt;
			this.bottomLeft = bottomLeft;
			paint.setColor(color);
		}
	}

	/**
	 * Describes an arbitrary parabola using D-space coordinates.
	 * 
	 */
	public static class DCurve implements IDrawable {
		DPath dpath;

		/**
		 * For example, a = 1, b = c = 0 over x from -2 to 2 and y from 0 to 1 with step 0.5 keeps
		 * x from -1 to 1 and drops the rest, whose y values exceed 1.
		 */
		public DCurve(float a, float b, float c, FDataLimits dataRect, float xstep, int color, int strokeWidth) {
			// y = a x^2 + b x + c

			dpath = new DPath(color, strokeWidth);

			// Samples are taken at x0, x0 + xstep and so on up to x1. Points whose y falls outside
			// the window are dropped, so the path joins the remaining points directly.
			for (float x = dataRect.x0; x <= dataRect.x1; x += xstep) {
				float y = a * x * x + b * x + c;
				if (y >= dataRect.y0 && y <= dataRect.y1) {
					dpath.add(new FPoint(x, y));
				}
			}
		}

		@Override
		public DrawableType getType() {
			return DrawableType.DCURVE;
		}

		@Override
		public FDataLimits getDataRect() {
			return dpath.getDataRect();
		}
	}

}
