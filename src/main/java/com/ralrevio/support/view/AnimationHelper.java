package com.ralrevio.support.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

/**
 * Collection of static functions to animate View objects.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class AnimationHelper {

    /**
     * Animation parameters.
     */
    public static class AnimationSettings {

        /**
         * Null keeps the AnimatorSet's own default duration; scale(float, AnimationSettings,
         * View...) applies it only when non-null.
         */
        public Integer duration = null;

        /**
         * Null leaves visibility unchanged after the animation. Otherwise it is passed to
         * View.setVisibility, so it should be View.VISIBLE, View.INVISIBLE or View.GONE.
         */
        public Integer postAnimationVisibility = null;

        public TimeInterpolator interpolator = null;

        /**
         * Null means nothing runs at the end. The field is read when the animation ends, not when
         * it starts.
         */
        public Runnable runAtEnd;

        /**
         * Gets the animation duration in milliseconds.
         */
        public Integer getDuration() {
            return duration;
        }

        /**
         * Sets the animation duration.
         */
        public AnimationSettings setDuration(Integer duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Returns the runnable that should be executed when the animation is over.
         */
        public Runnable getRunAtEnd() {
            return runAtEnd;
        }

        /**
         * Sets the runnable that should be executed when the animation is over
         */
        public AnimationSettings setRunAtEnd(Runnable runAtEnd) {
            this.runAtEnd = runAtEnd;
            return this;
        }

        /**
         * Gets the time interpolator that should be used for the animation.
         */
        public TimeInterpolator getInterpolator() {
            return interpolator;
        }

        /**
         * Sets the time interpolator that should be used for the animation.
         */
        public AnimationSettings setInterpolator(TimeInterpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /**
         * Gets the visibility after the animation is over.
         */
        public Integer getPostAnimationVisibility() {
            return postAnimationVisibility;
        }

        /**
         * Sets the visibility after the animation is over. Options are {@link View#INVISIBLE}, {@link View#VISIBLE} or
         * {@link View#GONE}.
         */
        public AnimationSettings setPostAnimationVisibility(Integer postAnimationVisibility) {
            this.postAnimationVisibility = postAnimationVisibility;
            return this;
        }
    }

    /**
     * AnimatorListener convenience wrapper.
     */
    public static class AnimListener implements Animator.AnimatorListener {

        /**
         * Does nothing.
         */
        @Override
        public void onAnimationCancel(Animator animator) {

        }

        /**
         * Does nothing.
         */
        @Override
        public void onAnimationEnd(Animator animator) {

        }

        /**
         * Does nothing.
         */
        @Override
        public void onAnimationRepeat(Animator animator) {

        }

        /**
         * Does nothing.
         */
        @Override
        public void onAnimationStart(Animator animator) {

        }

    }

    /**
     * Fade the alpha content of the given views.
     *
     * @param alpha                   between 0 (completely transparent) and 1 (no transparency)
     * @param postAnimationVisibility {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}
     * @param duration                in milliseconds or -1 to use the system default duration
     * @param views                   to animate
     * @return a reference to the animation
     */
    public static AnimatorSet fade(float alpha, final Integer postAnimationVisibility, int duration, final View... views) {
        // One animator per view. A single target value animates from the view's current alpha, so
        // calling again mid-fade continues from wherever it is.
        final Animator[] animators = new Animator[views.length];
        for (int i = 0; i < views.length; i++) {
            animators[i] = ObjectAnimator.ofFloat(views[i], View.ALPHA, alpha);
        }

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // Any negative value keeps the default duration. Zero jumps to the target, but the end
        // listener still runs only when the set ends, not inside this call.
        if (duration >= 0) {
            set.setDuration(duration);
        }
        // The new visibility is applied in onAnimationEnd. Animator.cancel() also ends the set, so
        // a cancelled fade still applies it.
        if (postAnimationVisibility != null) {
            set.addListener(new AnimListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    for (final View view : views) {
                        view.setVisibility(postAnimationVisibility);
                    }
                }
            });
        }
        set.start();
        return set;
    }

    /**
     * Unhide and fade in the given views.
     *
     * @return a reference to the animation
     */
    public static AnimatorSet fadeIn(View... views) {
        return fadeIn(true, views);
    }

    /**
     * Unhide and optionally fade in the given views.
     *
     * @param show  if true unhide and fade in. If false simply shows the views immediately.
     * @return a reference to the animation
     */
    public static AnimatorSet fadeIn(boolean show, View... views) {
        for (final View view : views) {
            view.setVisibility(View.VISIBLE); // make visible so the fade can be seen
        }
        // With show false the views end up VISIBLE at alpha 1 without a visible fade.
        final int duration = show ? -1 : 0; // -1 = use system default duration, 0 = change immediately
        return fade(1f, View.VISIBLE, duration, views);
    }

    /**
     * Iff show is true then fade-in otherwise fade out to GONE.
     *
     * @param show  if true then fade-in otherwise fade out
     * @param anim  if true then animate otherwise just change visibility
     * @return a reference to the animation
     */
    public static AnimatorSet fadeInOutGone(boolean show, boolean anim, View... views) {
        return show ? fadeIn(anim, views) : fadeOutGone(anim, views);
    }

    /**
     * Iff show is true then fade-in otherwise fade out to INVISIBLE.
     *
     * @param show  if true then fade-in otherwise fade out
     * @param anim  if true then animate otherwise just change visibility
     * @return a reference to the animation
     */
    public static AnimatorSet fadeInOutInvisible(boolean show, boolean anim, View... views) {
        return show ? fadeIn(anim, views) : fadeOutInvisible(anim, views);
    }

    /**
     * Fade the alpha content of the given views.
     *
     * @param alpha between 0 (completely transparent) and 1 (no transparency)
     * @param views to animate
     * @return a reference to the animation
     */
    public static AnimatorSet fade(float alpha, View... views) {
        // Null visibility and -1 duration: alpha changes at the default duration, and visibility
        // is never touched.
        return fade(alpha, null, -1, views);
    }

    /**
     * @return a reference to the animation
     * @see #fadeOutGone(boolean, View...)
     */
    public static AnimatorSet fadeOutGone(View... views) {
        return fadeOutGone(true, views);
    }

    /**
     * If anim is true then fade-out view. Finally set visibility to GONE.
     *
     * @param anim  if true then animate otherwise just change visibility
     * @return a reference to the animation
     */
    public static AnimatorSet fadeOutGone(boolean anim, View... views) {
        final int duration = anim ? -1 : 0; // -1 = use system default duration, 0 = change immediately
        return fade(0f, View.GONE, duration, views);
    }

    /**
     * Runs the animation then calls runInBetween then re-animates back again.
     *
     * @return a reference to the animation
     */
    public static AnimatorSet fadeOutIn(Runnable runInBetween, View... views) {
        // Alpha goes to 0, runInBetween runs, then alpha goes back to 1. This is the same call as
        // flash().
        return animRunAnim(runInBetween, "alpha", 0f, 1f, views);
    }

    /**
     * @return a reference to the animation
     * @see #fadeOutInvisible(boolean, View...)
     */
    public static AnimatorSet fadeOutInvisible(View... views) {
        return fadeOutInvisible(true, views);
    }

    /**
     * If anim is true then fade-out view. Finally set visibility to INVISIBLE.
     *
     * @param anim  if true then animate otherwise just change visibility
     * @return a reference to the animation
     */
    public static AnimatorSet fadeOutInvisible(boolean anim, View... views) {
        final int duration = anim ? -1 : 0; // -1 = use system default duration, 0 = change immediately
        return fade(0f, View.INVISIBLE, duration, views);
    }

    /**
     * Runs the animation then calls inBetween then re-animates back again.
     *
     * @return a reference to the animation
     */
    public static AnimatorSet flash(Runnable runInBetween, View... views) {
        // Identical to fadeOutIn(): alpha 0, run, then alpha 1.
        return animRunAnim(runInBetween, "alpha", 0f, 1f, views);
    }

    /**
     * Scale the given views.
     *
     * @return a reference to the animation
     */
    public static AnimatorSet scale(float scale, AnimationSettings parameters, View... views) {
        // Two animators per view (X and Y), so ix advances by 2 per view and ends at views.length
        // * 2.
        final Animator[] animators = new Animator[views.length * 2];

        int ix = 0;
        for (View view : views) {
            final ObjectAnimator sxAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, scale);
            final ObjectAnimator syAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, scale);
            animators[ix++] = sxAnim;
            animators[ix++] = syAnim;
        }

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // parameters must be non-null. Its fields are read directly rather than through the
        // getters, and interpolator is applied only when non-null.
        if (parameters.duration != null) {
            set.setDuration(parameters.duration);
        }
        if (parameters.interpolator != null) {
            set.setInterpolator(parameters.interpolator);
        }
        if (parameters.runAtEnd != null) {
            // The end listeners read parameters when the set ends, so changes made to the settings
            // after this call still take effect.
            set.addListener(new AnimListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    parameters.runAtEnd.run();
                }
            });
        }
        if (parameters.postAnimationVisibility != null) {
            set.addListener(new AnimListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    for (final View view : views) {
                        view.setVisibility(parameters.postAnimationVisibility);
                    }
                }
            });
        }
        set.start();
        return set;
    }

    /**
     * Scale the given views.
     *
     * @param scale   to scale
     * @param visible  {@link View#VISIBLE}, {@link View#INVISIBLE}, or {@link View#GONE}
     * @param duration in milliseconds or -1 to use the system default duration
     * @param views    to animate
     * @return a reference to the animation
     */
    public static AnimatorSet scale(float scale, final Integer visible, int duration, final View... views) {
        final Animator[] animators = new Animator[views.length * 2];

        int ix = 0;
        for (View view : views) {
            final ObjectAnimator sxAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, scale);
            final ObjectAnimator syAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, scale);
            animators[ix++] = sxAnim;
            animators[ix++] = syAnim;
        }

        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // Only exactly -1 keeps the default. Any other negative reaches AnimatorSet.setDuration,
        // which throws IllegalArgumentException.
        if (duration != -1) {
            set.setDuration(duration);
        }
        set.addListener(new AnimListener() {
            @Override
            public void onAnimationEnd(Animator animator) {

            }
        });
        if (visible != null) {
            set.addListener(new AnimListener() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    for (final View view : views) {
                        view.setVisibility(visible);
                    }
                }
            });
        }
        set.start();
        return set;
    }

    /**
     * Scale up to given scale.
     *
     * @return a reference to the animation
     */
    public static AnimatorSet scale(float scale, TimeInterpolator interpolator, View... views) {
        final Animator[] animators = new Animator[views.length * 2];

        int ix = 0;
        for (View view : views) {
            // Views are made VISIBLE before scaling so the change can be seen; nothing ever hides
            // them here.
            view.setVisibility(View.VISIBLE);
            final ObjectAnimator sxAnim = ObjectAnimator.ofFloat(view, View.SCALE_X, scale);
            final ObjectAnimator syAnim = ObjectAnimator.ofFloat(view, View.SCALE_Y, scale);
            animators[ix++] = sxAnim;
            animators[ix++] = syAnim;
        }

        final AnimatorSet set = new AnimatorSet();
        // A null interpolator means duration 0, so views jump to the target scale. A non-null one
        // keeps the default duration.
        if (interpolator != null) {
            set.setInterpolator(interpolator);
        } else {
            set.setDuration(0);
        }
        set.playTogether(animators);
        set.start();
        return set;
    }

    /**
     * @see #scale(float, TimeInterpolator, View...)
     */
    public static void scaleIn(TimeInterpolator interpolator, View... views) {
        scale(1.0f, interpolator, views);
    }

    /**
     * @param bounce true for bounce
     * @see #scale(float, TimeInterpolator, View...)
     */
    public static void scaleInBounce(boolean bounce, View... views) {
        if (bounce)
            scaleIn(new BounceInterpolator(), views);
        else
            scaleIn(null, views);
    }

    /**
     * Sets the given text on the TextView. if animate = true then the current text is faded out then new text is faded
     * in. Call is ignored if the text is already shown.
     *
     * @param animate true to animate, false to change immediately
     * @return a reference to the animation
     */
    public static AnimatorSet setText(final TextView view, final CharSequence text, boolean animate) {
        if (animate) {
            // The text swap is skipped only when the current text equals text.toString(). With
            // animate true, text must be non-null.
            CharSequence cur = view.getText();
            if (cur == null) {
                cur = "";
            }
            if (cur.equals(text.toString())) {
                // Ignore if not changing text
                return null;
            } else {
                // The new text is set in runInBetween, i.e. while alpha is 0, and then the view
                // fades back in.
                return fadeOutIn(new Runnable() {
                    @Override
                    public void run() {
                        view.setText(text);
                    }
                }, view);
            }
        } else {
            view.setText(text);
            // Returns null both here and when the text is unchanged, so callers must null-check
            // the result.
            return null;
        }
    }

    /**
     * Show and scale in the given views.
     *
     * @return a reference to the animation
     */
    public static AnimatorSet shrinkIn(View... views) {
        for (final View view : views) {
            view.setVisibility(View.VISIBLE); // make visible so the scaling can be seen
        }
        // Scales from the view's current scale to 1 at the default duration. No starting scale is
        // set, so a view already at 1 does not move.
        return scale(1f, null, -1, views);
    }

    /**
     * Scale and hide out the given views.
     *
     * @return a reference to the animation
     */
    public static AnimatorSet shrinkOutGone(View... views) {
        // GONE is set only after the scale reaches 0, so the view keeps its layout space during
        // the shrink.
        return scale(0f, View.GONE, -1, views);
    }

    /**
     * Shrinks, runs then expands the views.
     *
     * @return a reference to the animation
     */
    public static AnimatorSet spinX(Runnable runInBetween, View... views) {
        // scaleX goes to 0 and back to 1 around runInBetween, which looks like a flip about the
        // vertical axis.
        return animRunAnim(runInBetween, "scaleX", 0f, 1f, views);
    }

    /**
     * Animate the given views to the given target value. Then run the runnable and re-animate the views from targetValue
     * to endValue.
     *
     * @return a reference to the first animation
     */
    private static AnimatorSet animRunAnim(final Runnable runInBetween, final String property, final float targetValue,
                                           final float endValue, final View... views) {
        // First animate to the target value
        final Animator[] animators1 = new Animator[views.length];
        // The property is given by name, so ObjectAnimator looks up the matching setter (e.g.
        // "alpha" → setAlpha) on each view.
        for (int i = 0; i < views.length; i++) {
            animators1[i] = ObjectAnimator.ofFloat(views[i], property, targetValue);
        }
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animators1);
        // The second phase is built only when the first ends, so it starts from the values the
        // first phase reached. Cancelling the returned set also ends it, which still runs
        // runInBetween and starts the second phase.
        set.addListener(new AnimListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // Run the callback
                if (runInBetween != null)
                    runInBetween.run();
                // Animate to the end value
                final Animator[] animators2 = new Animator[views.length];
                for (int i = 0; i < views.length; i++) {
                    animators2[i] = ObjectAnimator.ofFloat(views[i], property, endValue);
                }
                // set2 is never returned, so the return-to-endValue phase cannot be cancelled
                // through the result of this method.
                final AnimatorSet set2 = new AnimatorSet();
                set2.playTogether(animators2);
                set2.start();
            }
        });
        set.start();
        return set;
    }

    /**
     * Swaps the alpha value of the views.
     *
     * @param fadeToTransparent view to fade to transparent
     * @param fadeToOpaque      view to fade to opaque
     */
    public static void swapAlpha(View fadeToTransparent, View fadeToOpaque) {
        // Both fades run together at the default duration. Nothing is returned, so the animation
        // cannot be cancelled by the caller.
        final Animator[] animators = {
                ObjectAnimator.ofFloat(fadeToTransparent, View.ALPHA.getName(), 0),
                ObjectAnimator.ofFloat(fadeToOpaque, View.ALPHA.getName(), 1)
        };
        final AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.start();
    }
}
