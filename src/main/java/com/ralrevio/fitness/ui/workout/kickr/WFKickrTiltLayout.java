/*
 * Shows the trainer's tilt with minus and plus buttons, reading and writing through
 * KickrManager.getInstance(). init inflates the layout, attaches repeating touch listeners to both
 * buttons and draws once with updateView. Each repeat calls setTrainerTarget, which moves the tilt
 * 0.5, clamps it, writes it to the manager and calls updateView again. stopRepeating halts both
 * listeners, and the owner of this view must call it.
 */
package com.ralrevio.fitness.ui.workout.kickr;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.util.MathUtils;
import com.ralrevio.fitness.R;
import com.ralrevio.support.kickr.KickrManager;
import com.ralrevio.support.view.ViewHelper;

import java.text.DecimalFormat;

public class WFKickrTiltLayout extends LinearLayout {

    @NonNull
    private static final Logger2 LOG = new Logger2("WFKickrTiltLayout");

    @NonNull
    protected static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.0");

    public WFKickrTiltLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public WFKickrTiltLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WFKickrTiltLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    // =============================================

    @Nullable
    private ViewHelper helper;

    // =============================================

    public void updateView() {
        // When tilt is unavailable the whole layout is hidden. Otherwise the buttons follow
        // isTiltControlHidden, which is asserted non-null because unboxing a null Boolean would
        // throw. A null tilt leaves the previous text in place.
        assert helper != null;

        KickrManager kickrManager = KickrManager.getInstance();
        View minus = helper.getView(R.id.kickr_tilt_minus);
        View plus = helper.getView(R.id.kickr_tilt_plus);

        if (kickrManager.isTiltAvailable()) {
            setVisibility(VISIBLE);

            Boolean hideControls = kickrManager.isTiltControlHidden();
            assert hideControls != null;
            if (hideControls) {
                minus.setVisibility(GONE);
                plus.setVisibility(GONE);
            } else {
                minus.setVisibility(VISIBLE);
                plus.setVisibility(VISIBLE);
            }

            Double tiltValue = kickrManager.getTilt();
            if (tiltValue != null) {
                String tiltString;
                synchronized (DECIMAL_FORMAT) {
                    tiltString = DECIMAL_FORMAT.format(tiltValue);
                }
                helper.setText(R.id.kickr_tilt_value, tiltString + "%");
            }
        } else {
            setVisibility(GONE);
        }
    }

    // =============================================

    @NonNull
    protected final RepeatingTouchListener minusTouchListener = new RepeatingTouchListener() {
        @Override
        public void onRepeat(@NonNull View v) {
            setTrainerTarget(false);
        }
    };

    @NonNull
    protected RepeatingTouchListener plusTouchListener = new RepeatingTouchListener() {
        @Override
        public void onRepeat(@NonNull View v) {
            setTrainerTarget(true);
        }
    };

    /**
     * Returns without writing when the current tilt is unknown. If the manager reports no bounds,
     * the range defaults to -10 to 20. For example, 19.8 pressed up becomes 20.3 and is clamped to
     * 20.0, and -9.8 pressed down becomes -10.3 and is clamped to -10.0.
     */
    public void setTrainerTarget(boolean isUpTouch) {
        float delta;
        if (!isUpTouch) {
            delta = -0.5F;
        } else {
            delta = 0.5F;
        }

        KickrManager kickrManager = KickrManager.getInstance();
        Double tiltValue = kickrManager.getTilt();
        if (tiltValue == null) {
            LOG.debug("setTrainerTarget, isUpTouch= " + isUpTouch);
            return;
        }

        tiltValue += delta;
        Double maxTiltDegrees = kickrManager.getMaxTilt();
        if (maxTiltDegrees == null) {
            maxTiltDegrees = 20.0;
        }

        Double minTiltDegrees = kickrManager.getMinTilt();
        if (minTiltDegrees == null) {
            minTiltDegrees = -10.0;
        }
        tiltValue = MathUtils.clamp(tiltValue, minTiltDegrees, maxTiltDegrees);


        LOG.debug("setTrainerTarget, isUpTouch= " + isUpTouch, "delta= " + delta, "mTiltValue (app)= " + tiltValue, "targetTilt (kickr)= " + tiltValue);

        // updateView runs right after the write, so the text shows the value it rereads from the
        // manager.
        kickrManager.setTilt(tiltValue);
        updateView();
    }

    public void stopRepeating() {
        // Call this when the view stops being used, so that a held button does not keep stepping
        // the tilt.
        plusTouchListener.stop();
        minusTouchListener.stop();
    }

    // =============================================

    private void init() {
        Context context = getContext();
        assert context != null;

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        assert layoutInflater != null;

        View view = layoutInflater.inflate(R.layout.layout_kickr_tilt, this, true);
        assert view != null;

        helper = new ViewHelper(this);

        // Setup repeat buttons
        helper.getView(R.id.kickr_tilt_minus).setOnTouchListener(minusTouchListener);
        helper.getView(R.id.kickr_tilt_plus).setOnTouchListener(plusTouchListener);

        // This first draw sets the layout's visibility and text before it is shown.
        updateView();
    }

}
