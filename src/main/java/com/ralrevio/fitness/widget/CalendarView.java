/*
 * Draws one square per day from a start date through today, seven to a row, filled with the active
 * color when the day has any duration and with the inactive color otherwise, and writes each
 * week's total beside its row when there is room. setData sums the values into durations, indexed
 * by days since the start date, then reruns the size calculation and invalidates. onSizeChanged
 * derives the cell size, gap, label baseline and whether labels fit, and onDraw only reads those
 * fields, so the sizes must be recomputed whenever the array length changes.
 */
package com.ralrevio.fitness.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralrevio.common.time.DateTime;
import com.ralrevio.common.time.TimeUtil;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.FitnessRes;

import java.util.Calendar;
import java.util.List;

/**
 * Displays daily time values for a month worth of time.
 */
public class CalendarView extends View {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint labelPaint;
    private int activeColor;
    private int inactiveColor;
    private RectF cellRect = new RectF();
    private float cellSize = 0;
    private float cellGap = 0;
    private float labelBaseline = 0;
    private float labelTextSize = 0;
    /**
     * Milliseconds per day, index 0 being the start day; while empty, onDraw draws nothing.
     */
    private long[] durations = {};
    /**
     * The fewest rows used to size cells when the view is wider than it is tall.
     */
    private static final int ROWS = 4;
    private static final int DAYS_PER_WEEK = 7;
    private static final float GAP_RATIO = 0.1f;
    private boolean labelsEnabled = true;
    private boolean labelsFit = true;
    /**
     * 8 dp between the grid's right edge and the week labels, converted to pixels once at
     * construction.
     */
    private final float spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());

    public CalendarView(Context context) {
        super(context);
        init(null, 0);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // In the layout editor, sample data fills 27 days, some with 25 minutes, so the preview
        // shows a grid.
        if (isInEditMode()) {
            loadSampleData();
        }

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, FitnessRes.styleable.CalendarView, defStyle, 0);

        activeColor = a.getColor(
                0,
                getContext().getResources().getColor(R.color.wahoo_blue));
        inactiveColor = a.getColor(
                1,
                getContext().getResources().getColor(R.color.calendar_inactive));
        // Label text size stays 0 unless styleable index 4 sets it; onSizeChanged uses it for the
        // baseline.
        labelTextSize = a.getDimension(
                4,
                labelTextSize);

        labelPaint = new TextPaint();
        labelPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setTextAlign(Paint.Align.LEFT);
        labelPaint.setTextSize(labelTextSize);
        labelPaint.setColor(a.getColor(
                3,
                getContext().getResources().getColor(android.R.color.white)));
        // Index 2 can turn week labels off, and onSizeChanged then never lets them fit.
        labelsEnabled = a.getBoolean(2, true);

        a.recycle();
    }

    private void loadSampleData() {
        durations = new long[27];
        durations[1] += 1500000;
        durations[4] += 1500000;
        durations[6] += 1500000;
        durations[7] += 1500000;
        durations[8] += 1500000;
        durations[10] += 1500000;
        durations[11] += 1500000;
        durations[12] += 1500000;
        durations[17] += 1500000;
        durations[22] += 1500000;
        durations[23] += 1500000;
        durations[24] += 1500000;
        durations[26] += 1500000;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Labels start one spacing right of the last column: with cells of 40 and gaps of 4 the
        // grid ends at 44 * 7 - 4 = 304.
        final float labelX = (cellSize + cellGap) * DAYS_PER_WEEK - cellGap + spacing;

        long weekDuration = 0;
        for (int i = 0, week = 0; i < durations.length; i++) {
            weekDuration += durations[i];

            // paint days
            if (durations[i] > 0) {
                paint.setColor(activeColor);
            } else {
                paint.setColor(inactiveColor);
            }
            cellRect.set(0, 0, cellSize, cellSize);
            // Day i goes in column i % 7 and row i / 7, so day 9 lands in column 2, row 1.
            cellRect.offsetTo(i % DAYS_PER_WEEK * (cellSize + cellGap),
                              i / DAYS_PER_WEEK * (cellSize + cellGap));
            canvas.drawRect(cellRect, paint);

            if (!labelsFit) {
                continue;
            }
            // paint week text
            final boolean lastOfWeek = (i + 1) % DAYS_PER_WEEK == 0;
            final boolean lastOfMonth = i == durations.length - 1;
            if (lastOfWeek || lastOfMonth) {
                final float y = (cellSize + cellGap) * week + labelBaseline;
                if (weekDuration > 0) {
                    canvas.drawText(TimeUtil.fromMs(weekDuration).format("[H]:[mm]:[ss]"), labelX, y, labelPaint);
                }
                week++;
                weekDuration = 0;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        final float contentWidth = w - (getPaddingLeft() + getPaddingRight());
        final float contentHeight = h - (getPaddingTop() + getPaddingBottom());

        if (contentWidth > contentHeight) {
            // Height-limited: with 4 rows, 4 cells plus 3 gaps of 0.1 give height / 4.3. The width-limited case
            // gives width / 7.6.
            final int rows = Math.max(ROWS, (durations.length + DAYS_PER_WEEK - 1) / DAYS_PER_WEEK);
            // For 31 days, rows = (31 + 6) / 7 = 5, so cellSize = height / 5.4.
            cellSize = contentHeight / (rows + (rows - 1) * GAP_RATIO);
        } else {
            cellSize = contentWidth / (DAYS_PER_WEEK + (DAYS_PER_WEEK - 1) * GAP_RATIO);
        }
        cellGap = cellSize * GAP_RATIO;
        labelBaseline = cellSize / 2f + labelTextSize / 2f; // vertically center in each cell

        // label only if there is room
        if (!labelsEnabled) {
            labelsFit = false;
        } else {
            final float daysWidth = cellSize * DAYS_PER_WEEK + cellGap * (DAYS_PER_WEEK - 1);
            // Labels are drawn only if the width beside the grid, less the gap, exceeds the width of "00:00:00".
            labelsFit = (w - daysWidth - spacing) > labelPaint.measureText("00" + ':' + "00" + ':' + "00");
        }
    }

    /**
     * Set the info to be charted.
     *
     * @param monthStartDate Set to the first day you want charted.
     * @param timedValues These values will be summarized and charted.
     */
    public void setData(Calendar monthStartDate, List<TimedValue> timedValues) {
        // Both dates become day numbers, so the array covers every day from the start through
        // today inclusive: a start nine days ago gives 10 entries. The start date must not be
        // after today, or the negative size makes the allocation throw.
        final int today = (int) DateTime.now().getDayNumber();
        final int monthStart = (int) DateTime.from(monthStartDate).getDayNumber();
        durations = new long[today - monthStart + 1]; // zero based, inclusive

        for (TimedValue value : timedValues) {
            // Values on the same day are summed. A timestamp before the start or after today gives
            // an out-of-range index, which is caught, its trace printed and the value skipped.
            final int idx = (int) DateTime.fromMs(value.getTimestamp()).getDayNumber() - monthStart;
            try {
                durations[idx] += value.getValue();
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }

        // Row count and label fit depend on the new array length, so the sizes are recomputed at
        // the current width and height before the redraw.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

    /**
     * Associate a time with a duration.
     */
    public class TimedValue {

        private final long timestamp;
        private final long value;

        public TimedValue(long timestamp, long value) {
            this.timestamp = timestamp;
            this.value = value;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public long getValue() {
            return value;
        }
    }
}
