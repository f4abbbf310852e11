/*
 * Colors a workout widget by whether the current heart rate falls in the burn zone, the burst zone
 * or neither, and pulses the matching icon while that zone holds. Construction inflates the layout
 * and builds two shrink-and-grow animator chains, one per icon. refreshView reads the heart rate,
 * the zone thresholds and the time-in-zone values, picks a State, fades the two backgrounds and
 * starts a chain only when the state changes. Each chain keeps itself going through end listeners
 * that check the shared state and pulsePaused fields, and the attach and detach callbacks pause
 * and resume it.
 */
package com.ralrevio.fitness.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.crux.track.CruxDefn;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.FitnessRes;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.stdworkout.StdValue;
import com.ralrevio.support.stdworkout.StdWorkoutFormatter;
import com.ralrevio.support.view.ViewHelper;

public class BurnBurstWorkoutWidget extends RelativeLayout {

    @NonNull
    private static final Logger2 log = new Logger2("BurnBurstWorkoutWidget");

    /**
     * Scale the icons shrink to in the first half of a pulse; the second half grows them back to
     * 1.
     */
    private static final float MIN_SCALE = 0.7f;
    @Nullable
    private ViewHelper vh;
    /**
     * Zone chosen by the last refreshView; the pulse listeners read it to decide whether to keep
     * looping, so it must be updated before a chain is started.
     */
    private State state;

    /**
     * Length of each half pulse in ms, 300 until a heart rate arrives and setAnimationRate
     * replaces it; only the burst chain applies it, through setDuration before each start.
     */
    private long animDuration;
    private AnimatorSet burnAnimator;
    private AnimatorSet burstAnimator;
    private AnimatorSet burnPulseAnimator;
    private AnimatorSet burstPulseAnimator;
    /**
     * True while detached from a window; every end listener checks it so that a cancelled chain
     * does not restart itself.
     */
    private boolean pulsePaused;

    /**
     * NONE also covers a missing heart rate or a negative threshold.
     */
    private enum State {BURN, BURST, NONE}

    public BurnBurstWorkoutWidget(@NonNull Context context) {
        super(context);
        // Each constructor starts in NONE so the first refreshView counts entering any zone as a
        // change and starts that zone's pulse.
        this.state = State.NONE;
        this.animDuration = 300;
        init(null, 0);
    }

    public BurnBurstWorkoutWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.state = State.NONE;
        this.animDuration = 300;
        init(attrs, 0);
    }

    public BurnBurstWorkoutWidget(@NonNull Context context,
                                  @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.state = State.NONE;
        this.animDuration = 300;
        init(attrs, defStyle);
    }

    private void init(@Nullable AttributeSet attrs, int defStyle) {
        initLayout(attrs, defStyle, R.layout.burnburst_workout_widget);
    }

    /**
     * Inflates the layout into this view, reads the title attributes, then wires the animators and
     * only afterwards calls refreshView, because refreshView may start burnAnimator or
     * burstAnimator and needs them set.
     */
    private void initLayout(@Nullable AttributeSet attrs, int defStyle, int resourceId) {
        Context context = this.getContext();
        assert (context != null);
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        assert (layoutInflater != null);
        View view = layoutInflater.inflate(resourceId, this, true);
        assert (view != null);

        vh = new ViewHelper(this);

        // Styleable index 6 supplies the title text and index 4 its background color, transparent
        // when unset.
        final TypedArray a = context.obtainStyledAttributes(
                attrs, FitnessRes.styleable.BurnBurstWorkoutWidget, defStyle, 0);

        assert (a != null);

        vh.setAlpha(0, R.id.bbww_burn_bg, R.id.bbww_burst_bg);

        TextView title = (TextView) vh.getView(R.id.bbww_title);
        title.setText(a.getString(6));
        title.setBackgroundColor(a.getColor(4,
                android.graphics.Color.TRANSPARENT));

        // Recycled once both values are read; the TypedArray must not be used after this.
        a.recycle();


        final View burnIcon = vh.getView(R.id.bbww_burnicon);
        burnAnimator = new AnimatorSet();
        final AnimatorSet burnPulse = new AnimatorSet();
        burnPulseAnimator = burnPulse;

        burnAnimator.playTogether(
                ObjectAnimator.ofFloat(burnIcon, "scaleX", MIN_SCALE),
                ObjectAnimator.ofFloat(burnIcon, "scaleY", MIN_SCALE)
        );

        // When the shrink ends, the grow half starts unless paused; the grow's listener then
        // restarts the shrink only while state is still BURN, so the loop stops after a grow once
        // the zone is left, leaving the icon at full size.
        burnAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!pulsePaused) {
                    burnPulse.start();
                }
            }
        });

        burnPulse.playTogether(
                ObjectAnimator.ofFloat(burnIcon, "scaleX", 1f),
                ObjectAnimator.ofFloat(burnIcon, "scaleY", 1f)
        );

        burnPulse.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (state == State.BURN && !pulsePaused) {
                    burnAnimator.start();
                }
            }
        });

        final View burstIcon = vh.getView(R.id.bbww_bursticon);
        burstAnimator = new AnimatorSet();
        final AnimatorSet burstPulse = new AnimatorSet();
        burstPulseAnimator = burstPulse;

        burstAnimator.playTogether(
                ObjectAnimator.ofFloat(burstIcon, "scaleX", MIN_SCALE),
                ObjectAnimator.ofFloat(burstIcon, "scaleY", MIN_SCALE)
        );
        // Mirrors the burn chain, but each half gets animDuration before it starts, so the burst
        // pulse follows the latest heart rate: at 150 bpm each half takes 200 ms.
        burstAnimator.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (pulsePaused) {
                    return;
                }
                AnimatorSet as = burstPulse.setDuration(animDuration);
                if (null != as) {
                    as.start();
                } else {
                    log.error("onAnimationEnd", "AnimatorSet is null");
                }
            }
        });

        burstPulse.playTogether(
                ObjectAnimator.ofFloat(burstIcon, "scaleX", 1f),
                ObjectAnimator.ofFloat(burstIcon, "scaleY", 1f)
        );
        burstPulse.addListener(new EmptyAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (state == State.BURST && !pulsePaused) {
                    AnimatorSet as = burstAnimator.setDuration(animDuration);
                    if (null != as) {
                        as.start();
                    } else {
                        log.error("onAnimationEnd", "AnimatorSet is null");
                    }
                }
            }
        });

        refreshView();
        com.ralrevio.support.view.ViewStyler.apply(this);
    }

    /**
     * Recomputes the zone from the latest values and updates colors, texts and animations; vh must
     * already be set, which initLayout does before its own call.
     */
    public void refreshView() {
        assert (vh != null);

        final View burnAnim = vh.getView(R.id.bbww_burn_bg);
        final View burstAnim = vh.getView(R.id.bbww_burst_bg);
        final TextView burnTime = (TextView) vh.getView(R.id.bbww_burntime);
        final TextView burstTime = (TextView) vh.getView(R.id.bbww_bursttime);
        final TextView burnRate = (TextView) vh.getView(R.id.bbww_burnrate);
        final TextView burstRate = (TextView) vh.getView(R.id.bbww_burstrate);
        final TextView hrText = (TextView) vh.getView(R.id.bbww_heartrate);

        final StdCfgManager stdCfgMgr = StdCfgManager.get();

        // Heart rate is read as an instant value; getValue may be null when no reading exists,
        // which keeps the state at NONE.
        final StdValue hrStdValue = com.ralrevio.support.managers.StdValueManager.get(CruxDefn.instant(CruxDataType.HEARTRATE));
        final Double hrValue = hrStdValue.getValue();
        final int burnHr = stdCfgMgr.getBurnHeartrate();
        final int burstHr = stdCfgMgr.getBurstHeartrate();

        final State state;

        // A negative burn or burst threshold disables zone classification; zero still allows it
        // here, though the threshold texts below show -- for zero.
        if (hrValue != null && burnHr >= 0 && burstHr >= 0) {
            // The value is multiplied by 60 to give beats per minute, e.g. 2.5 becomes 150 bpm,
            // which sets each half pulse to 60000 / 150 / 2 = 200 ms.
            Double bpm = hrValue * 60;
            setAnimationRate(bpm);
            // Truncated toward zero, so 149.9 bpm is tested as 149.
            final int hr = (int) bpm.doubleValue();
            // Burn is tested first, so if both zone checks would accept the rate, BURN wins.
            if (com.ralrevio.fitness.data.zones.HrZones.isBurn(hr, burnHr)) {
                state = State.BURN;
            } else if (com.ralrevio.fitness.data.zones.HrZones.isBurst(hr, burstHr)) {
                state = State.BURST;
            } else {
                state = State.NONE;
            }
        } else {
            state = State.NONE;
        }

        // Compared before the field is overwritten, so a chain starts only on entering a zone;
        // repeated refreshes in one zone leave the running loop alone, and a loop for a zone just
        // left ends through the state check in its own listener.
        final boolean hasChanged = state != this.state;
        this.state = state;
        // BURN fades in the burn background and BURST the burst background, each hiding the other;
        // NONE hides both and turns the texts black instead of white.
        switch (this.state) {
            case BURN:
                ObjectAnimator animB = ObjectAnimator.ofFloat(burnAnim, "alpha", 1);
                if (null != animB) {
                    animB.start();
                } else {
                    log.error("refreshView", "BurnAnim is null");
                }

                ObjectAnimator animBud = ObjectAnimator.ofFloat(burstAnim, "alpha", 0);
                if (null != animBud) {
                    animBud.start();
                } else {
                    log.error("refreshView", "BurstAnim is null");
                }

                burnTime.setTextColor(android.graphics.Color.WHITE);
                burstTime.setTextColor(android.graphics.Color.WHITE);
                hrText.setTextColor(android.graphics.Color.WHITE);
                if (hasChanged) {
                    assert (burnAnimator != null);
                    burnAnimator.start();
                }
                break;
            case BURST:
                ObjectAnimator animA = ObjectAnimator.ofFloat(burnAnim, "alpha", 0);
                if (null != animA) {
                    animA.start();
                } else {
                    log.error("refreshView", "BurnAnim is null");
                }

                ObjectAnimator animAud = ObjectAnimator.ofFloat(burstAnim, "alpha", 1);
                if (null != animAud) {
                    animAud.start();
                } else {
                    log.error("refreshView", "BurstAnim is null");
                }

                burnTime.setTextColor(android.graphics.Color.WHITE);
                burstTime.setTextColor(android.graphics.Color.WHITE);
                hrText.setTextColor(android.graphics.Color.WHITE);
                if (hasChanged) {
                    assert (burstAnimator != null);
                    burstAnimator.start();
                }
                break;
            case NONE:
                ObjectAnimator animC = ObjectAnimator.ofFloat(burnAnim, "alpha", 0);
                if (null != animC) {
                    animC.start();
                } else {
                    log.error("refreshView", "BurnAnim is null");
                }

                ObjectAnimator animCud = ObjectAnimator.ofFloat(burstAnim, "alpha", 0);
                if (null != animCud) {
                    animCud.start();
                } else {
                    log.error("refreshView", "BurstAnim is null");
                }
                burnTime.setTextColor(android.graphics.Color.BLACK);
                burstTime.setTextColor(android.graphics.Color.BLACK);
                hrText.setTextColor(android.graphics.Color.BLACK);
                break;
            default:
                throw new AssertionError("Unexpected state " + this.state);
        }

        // A formatted value of "n/a" is shown as -- instead.
        final String hrSVStr = hrStdValue.format(StdWorkoutFormatter.getDefault());
        if (!"n/a".equals(hrSVStr)) {
            hrText.setText(hrSVStr);
        } else {
            hrText.setText("--");
        }

        // Time in each zone is the value accumulated over the whole workout, formatted with the
        // default formatter.
        StdValue burnTizStdValue = com.ralrevio.support.managers.StdValueManager.get(CruxDefn.accumOverWorkout(CruxDataType.TIZ_HR_BURN));
        burnTime.setText(burnTizStdValue.format(StdWorkoutFormatter.getDefault()));

        StdValue burstTizStdValue = com.ralrevio.support.managers.StdValueManager.get(CruxDefn.accumOverWorkout(CruxDataType.TIZ_HR_BURST));
        burstTime.setText(burstTizStdValue.format(StdWorkoutFormatter.getDefault()));

        // Only thresholds above zero are shown as numbers; zero or less shows --.
        if (burnHr > 0) {
            burnRate.setText(String.valueOf(burnHr));
        } else {
            burnRate.setText("--");
        }

        if (burstHr > 0) {
            burstRate.setText(String.valueOf(burstHr));
        } else {
            burstRate.setText("--");
        }
    }

    /**
     * One shrink plus one grow therefore takes one beat: at 120 bpm each half is 250 ms.
     */
    private void setAnimationRate(double bpm) {
        // half of one beat, in milliseconds
        this.animDuration = (long) (60000.0 / bpm / 2.0);
    }

    /**
     * Resumes only when a detach paused the loop, so the first attach does nothing here; it
     * restarts the chain for the current zone, with the burst chain again given animDuration.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pulsePaused) {
            pulsePaused = false;
            if (state == State.BURN) {
                burnAnimator.start();
            } else if (state == State.BURST) {
                burstAnimator.setDuration(animDuration).start();
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Set before cancelling because cancel also fires onAnimationEnd, and without the flag the
        // listeners would start the next half at once.
        pulsePaused = true;
        burnAnimator.cancel();
        burnPulseAnimator.cancel();
        burstAnimator.cancel();
        burstPulseAnimator.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * No-op base listener, so the anonymous listeners above override only onAnimationEnd.
     */
    private static class EmptyAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
