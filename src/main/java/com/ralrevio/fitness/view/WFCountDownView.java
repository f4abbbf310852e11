/*
 * Runs an animated spoken countdown. show zooms the view in from five times its size, and as that
 * animation starts a CountdownTimer ticks once a second, showing the remaining number and speaking
 * the last five. At zero the timer speaks and shows the GO string, tells the parent listener, then
 * fades the view back out. Ticks fire on a java.util.Timer thread but are posted to the main
 * looper, so all view and listener work runs on the UI thread. The timer field is shared by
 * startCountdown and finish, and each new countdown cancels the one before it.
 */
package com.ralrevio.fitness.view;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Logger;
import com.ralrevio.fitness.R;
import com.ralrevio.support.audio.StdTextToSpeechManager;

import java.util.Timer;
import java.util.TimerTask;

public class WFCountDownView extends FrameLayout {

    private static final String TAG = "WFCountDownView";

    public interface ParentListener {
        void onFinished();
    }

    @NonNull
    private StdTextToSpeechManager speaker = StdTextToSpeechManager.get();

    @Nullable
    private CountdownTimer timer;

    private TextView countText;

    private ParentListener parentListener;

    /**
     * @param parentListener can be null
     */
    public void setParent(@Nullable ParentListener parentListener) {
        this.parentListener = parentListener;
    }

    /**
     * @return the parent listener, or a no-op listener when none is set
     */
    @NonNull
    private ParentListener getParentListener() {
        // When no listener is set, a fresh no-op listener is built on each call, so tick can call
        // onFinished without a null check.
        if (parentListener != null) {
            return parentListener;
        }
        return new ParentListener() {
            @Override
            public void onFinished() {
                // noop
            }
        };
    }

    public WFCountDownView(@NonNull Context context) {
        this(context, null);
    }

    public WFCountDownView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WFCountDownView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateView();
    }

    private void inflateView() {
        inflate(getContext(), R.layout.wf_countdown_view, this);
        countText = findViewById(R.id.wfcv_text);
        resetViews();
    }

    private void resetViews() {
        if (countText == null) {
            Logger.warn(TAG, "reset text is null");
            return;
        }
        // Restores the start state that show animates from: gone, fully transparent and five times
        // its size, with the text itself opaque.
        countText.setAlpha(1f);
        setVisibility(View.GONE);
        setAlpha(0f);
        setScaleX(5f);
        setScaleY(5f);
    }

    private void speak2(@NonNull String text) {
        try {
            // Any Throwable from the speech manager is only logged, so a speech failure never
            // stops the tick that called it.
            speaker.speak(text, true);
        } catch (Throwable e) {
            Logger.error(TAG, "speak(String)", e);
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // COUNT DOWN TIMER
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private class CountdownTimer extends Timer {

        /**
         * Counts down to zero and then one below it. A start of 3 shows 3, 2 and 1 on successive
         * ticks, then GO on the fourth.
         */
        private int remainingSeconds;

        CountdownTimer(int math) {
            remainingSeconds = math;
        }

        private void tick() {
            if (countText == null) {
                Logger.warn(TAG, "run text is null");
                return;
            }
            String counter = String.valueOf(remainingSeconds);
            // Only 5 down to 1 are spoken, and zero is announced by the GO string instead. For a
            // start of 10, the numbers 10 to 6 are shown silently.
            if (remainingSeconds <= 5 && remainingSeconds != 0) {
                speak2(counter);
            }
            if (remainingSeconds != 0) {
                countText.setText(counter);
            } else {
                // Zero ends the run. The timer is cancelled first so nothing more is scheduled,
                // then the listener gets onFinished before GO is spoken and shown, and finish
                // starts the fade-out.
                cancel();

                getParentListener().onFinished();

                Context context = getContext();
                if (context != null) {
                    String goString = context.getString(R.string.GO);
                    speak2(goString);

                    countText.setText(goString);
                    finish();
                } else {
                    Logger.warn(TAG, "run context is null");
                }

            }
            // The decrement also runs on the zero tick, leaving -1 after GO.
            remainingSeconds--;
        }

        public void startTicking() {
    
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask.run executes on the Timer's background thread, so tick is posted
                    // to the main looper rather than called directly, because views must be
                    // changed on the UI thread.
                    final Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            tick();
                        }
                    };
            
                    new Handler(Looper.getMainLooper()).post(r);
                }
            };
        
            int initDelay = 0;
            int period = 1000;
            // At a fixed rate with zero delay, the first tick, which shows the full count, fires
            // at once, and later ticks follow every 1000 ms.
            scheduleAtFixedRate(task, initDelay, period);
        }

    }

    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ANIMATION
    // ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    private void fadeOut() {
        // Reverses show, returning to five times the size and zero alpha over one second.
        // setListener replaces the ShowAnimationListener left on the view's animator, so the fade
        // does not restart the countdown; HideAnimationListener sets the view GONE when the fade
        // ends.
        animate()
                .scaleX(5f)
                .scaleY(5f)
                .alpha(0f)
            .setDuration(1000)
                .setListener(new HideAnimationListener())
                .start();
    }

    /**
     * A no-op base lets the show and hide listeners override only the one callback each needs.
     */
    class EmptyAnimatorListener implements Animator.AnimatorListener {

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

    class HideAnimationListener extends EmptyAnimatorListener {

        @Override
        public void onAnimationEnd(Animator animator) {
            setVisibility(View.GONE);
        }

    }

    class ShowAnimationListener extends EmptyAnimatorListener {

        private final int seconds;

        ShowAnimationListener(int seconds) {
            this.seconds = seconds;
        }

        /**
         * Makes the view visible and starts the countdown as the show animation begins.
         */
        @Override
        public void onAnimationStart(Animator animation) {
            // The countdown starts together with the zoom-in rather than after it, so the first
            // number appears while the view is still growing.
            setVisibility(View.VISIBLE);

            startCountdown(seconds);
        }
    }


    final void startCountdown(int countDownSeconds) {
        // A cancelled java.util.Timer cannot schedule again, so each countdown gets a new
        // CountdownTimer. Cancelling the old one first stops two timers from writing into the same
        // text.
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountdownTimer(countDownSeconds);
        timer.startTicking();
    }

    public void show(final int seconds) {
        // Resetting first makes every show start from the same gone, transparent, enlarged state
        // and animate to full size using the animator's default duration.
        resetViews();
        animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setListener(new ShowAnimationListener(seconds))
                .start();
    }

    public void start2(ParentListener listener, int seconds) {
        // setParent replaces any earlier listener, including with null.
        setParent(listener);
        show(seconds);
    }

    public void finish() {
        // This stops a countdown that is still running when finish is called from outside before
        // zero. When tick itself calls finish at zero, the timer has already been cancelled.
        if (timer != null) {
            timer.cancel();
        }

        if (!isAttachedToWindow()) {
            // a detached view is not animated
            return;
        }

        fadeOut();
    }

}
