package com.ralrevio.support.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * Listens to its own changes and translates the raw offset back into the caller's range before
 * notifying.
 */
public class UISeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    /** Receives progress values mapped into the minimum..maximum range. */
    public interface OnSeekBarProgressChangeListener {
        /** Called whenever the progress changes. */
        void onValueChanged(int progress);

        /** Called when the user stops dragging the thumb. */
        void onTrackingStopped(int progress);
    }

    @Nullable
    private OnSeekBarProgressChangeListener listener;
    private int minimum;
    private int maximum;

    public UISeekBar(@NonNull Context context) {
        super(context);
        registerListener();
    }

    /**
     * The underlying progress is stored as an offset from the minimum; the range
     * may run in either direction. The listener is not notified of this change.
     */
    public synchronized void setRangeAndProgress(int min, int max, int progress) {
        // Kept locally so it can be restored at the end, because setMax and setProgress may fire
        // onProgressChanged meanwhile.
        final OnSeekBarProgressChangeListener l = listener;
        listener = null;

        minimum = min;
        maximum = max;
        setMax(Math.abs(max - min));

        // Example: min 10, max 2 and progress 5 give max 8 and offset 5, which reads back as 10 -
        // 5 = 5. A progress outside the range gives offset 0, which reads as the minimum.
        if ((minimum > maximum && minimum >= progress && progress >= maximum) ||
                (minimum <= maximum && minimum <= progress && progress <= maximum)) {
            setProgress(Math.abs(progress - minimum));
        } else {
            setProgress(0);
        }

        listener = l;
    }
    /**
     * The progress in the caller's range. getProgress stays the raw offset, which the framework
     * reads to place the thumb and to step on key presses.
     */
    public synchronized int getRangeProgress() {
        if (minimum > maximum) {
            return minimum - super.getProgress();
        } else {
            return minimum + super.getProgress();
        }
    }

    @Override
    public synchronized void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            final int progressToReport;
            if (minimum > maximum) {
                progressToReport = minimum - super.getProgress();
            } else {
                progressToReport = minimum + super.getProgress();
            }
            listener.onValueChanged(progressToReport);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public synchronized void onStopTrackingTouch(SeekBar seekBar) {
        final OnSeekBarProgressChangeListener l = listener;
        if (l != null) {
            if (minimum > maximum) {
                l.onTrackingStopped(minimum - super.getProgress());
            } else {
                l.onTrackingStopped(minimum + super.getProgress());
            }
        }
    }

    public UISeekBar(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    public UISeekBar(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerListener();
    }

    private void registerListener() {
        // The seek bar holds one change listener. Replacing it through setOnSeekBarChangeListener
        // would stop all translation and reporting.
        super.setOnSeekBarChangeListener(this);
    }

    public synchronized void setOnSeekBarProgressChangeListener(@Nullable OnSeekBarProgressChangeListener listener) {
        this.listener = listener;
    }

    public synchronized int getMaximum() {
        return maximum;
    }
    public synchronized int getMinimum() {
        return minimum;
    }
}
