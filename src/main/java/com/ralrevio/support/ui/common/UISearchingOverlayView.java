/*
 * An overlay with an icon, a line of text and four rings that plays a searching animation: the
 * icon pulses in alpha while each ring grows and fades on a shared 2-second cycle. The icon and
 * text come from the layout, from the styled icon and text attributes, or from the setIcon and
 * setText overloads. startAnimations creates five endless ValueAnimators and keeps them in
 * animators. Detaching from the window cancels and drops them and records in resumeOnAttach
 * whether they were running; the next attach then builds a new set from scratch.
 */
package com.ralrevio.support.ui.common;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.ralrevio.common.android.Screen;

import java.util.ArrayList;
import java.util.List;

public class UISearchingOverlayView extends ConstraintLayout {

    @Nullable
    private ImageView iconView;
    @Nullable
    private ImageView innerRing;
    @Nullable
    private ImageView middleRing;
    @Nullable
    private ImageView outerRing;
    @Nullable
    private ImageView outermostRing;
    @Nullable
    private TextView titleView;
    /**
     * True while the animators held in animators are running; it guards startAnimations against
     * starting a second set.
     */
    private boolean animationStarted;
    /**
     * Holds every started animator so onDetachedFromWindow can cancel them all.
     */
    private final List<ValueAnimator> animators = new ArrayList<>();
    /**
     * Set on detach when animations were running, so the next attach restarts them; cleared once
     * it does.
     */
    private boolean resumeOnAttach;

    public UISearchingOverlayView(@NonNull Context context) {
        this(context, null);
    }

    private void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // Merges the layout into this ConstraintLayout, so the lookups below find the ring, icon
        // and text views among its children.
        inflate(context, com.ralrevio.support.ui.R.layout.ui_searching_overlay_view, this);

        setBackgroundResource(com.ralrevio.support.ui.R.color.searching_overlay_background);

        iconView = findViewById(com.ralrevio.support.ui.R.id.searching_overlay_icon);
        innerRing = findViewById(com.ralrevio.support.ui.R.id.searching_overlay_ring_inner);
        middleRing = findViewById(com.ralrevio.support.ui.R.id.searching_overlay_ring_middle);
        outerRing = findViewById(com.ralrevio.support.ui.R.id.searching_overlay_ring_outer);
        outermostRing = findViewById(com.ralrevio.support.ui.R.id.searching_overlay_ring_outermost);
        titleView = findViewById(com.ralrevio.support.ui.R.id.searching_overlay_text);
        
        if (attrs != null) {
            // defStyleAttr lets a theme attribute supply the icon and text when the layout XML
            // sets neither.
            TypedArray array = context.obtainStyledAttributes(attrs, com.ralrevio.support.ui.R.styleable.UISearchingOverlayView, defStyleAttr, 0);
            getResources();

            // An absent icon or text attribute is skipped, so the image or text set in the layout
            // stays.
            if (array.hasValue(com.ralrevio.support.ui.R.styleable.UISearchingOverlayView_icon)) {
                setIcon(array.getDrawable(com.ralrevio.support.ui.R.styleable.UISearchingOverlayView_icon));
            }
            if (array.hasValue(com.ralrevio.support.ui.R.styleable.UISearchingOverlayView_text)) {
                setText(array.getText(com.ralrevio.support.ui.R.styleable.UISearchingOverlayView_text));
            }

            // Returned once both values are read; the array must not be used after this.
            array.recycle();
        }
    }

    /** Starts the pulsing icon and expanding ring animations; only the first call has an effect. */
    public void startAnimations() {
        if (animationStarted) return;

        // Alpha goes from 1.0 down to 0.4 and back within each 2000 ms cycle, so the icon ends
        // where it began and shows no jump when the cycle restarts.
        ValueAnimator iconAnimation = ValueAnimator.ofFloat(1.0f, 0.4f, 1.0f);
        iconAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue != null) {
                    float alpha = (float)animatedValue;
                    iconView.setAlpha(alpha);
                }
            }
        });
        iconAnimation.setDuration(2000);
        iconAnimation.setRepeatCount(ValueAnimator.INFINITE);
        iconAnimation.start();
        animators.add(iconAnimation);

        Context c = getContext();

        // Each ring grows by its own amount: 120 to 160 dp here, then 150 to 220, 180 to 280 and
        // 210 to 340 dp for the other three. All values are converted to pixels for the current
        // screen.
        int startDiameter = Screen.dpToPx(c, 120);
        int endDiameter = startDiameter + Screen.dpToPx(c, 40);

        ValueAnimator innerAnimation = ValueAnimator.ofInt(startDiameter, endDiameter);
        innerAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue != null) {
                    int dim = (int)animatedValue;
                    // Width and height come from one value so the ring keeps equal sides;
                    // setLayoutParams requests a new layout on every frame.
                    ViewGroup.LayoutParams params = innerRing.getLayoutParams();
                    params.height = dim;
                    params.width = dim;
                    innerRing.setLayoutParams(params);
                }
            }
        });
        innerAnimation.setDuration(2000);
        innerAnimation.setRepeatCount(ValueAnimator.INFINITE);
        innerAnimation.start();
        animators.add(innerAnimation);

        startDiameter = Screen.dpToPx(c, 150);
        endDiameter = startDiameter + Screen.dpToPx(c, 70);

        ValueAnimator middleAnimation = ValueAnimator.ofInt(startDiameter, endDiameter);
        middleAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue != null) {
                    int dim = (int)animatedValue;
                    ViewGroup.LayoutParams params = middleRing.getLayoutParams();
                    params.height = dim;
                    params.width = dim;
                    middleRing.setLayoutParams(params);
                }
            }
        });
        middleAnimation.setDuration(2000);
        middleAnimation.setRepeatCount(ValueAnimator.INFINITE);
        middleAnimation.start();
        animators.add(middleAnimation);

        startDiameter = Screen.dpToPx(c, 180);
        endDiameter = startDiameter + Screen.dpToPx(c, 100);

        ValueAnimator outerAnimation = ValueAnimator.ofInt(startDiameter, endDiameter);
        outerAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue != null) {
                    int dim = (int)animatedValue;
                    ViewGroup.LayoutParams params = outerRing.getLayoutParams();
                    params.height = dim;
                    params.width = dim;
                    outerRing.setLayoutParams(params);
                }
            }
        });
        outerAnimation.setDuration(2000);
        outerAnimation.setRepeatCount(ValueAnimator.INFINITE);
        outerAnimation.start();
        animators.add(outerAnimation);

        startDiameter = Screen.dpToPx(c, 210);
        endDiameter = startDiameter + Screen.dpToPx(c, 130);

        ValueAnimator outermostAnimation = ValueAnimator.ofInt(startDiameter, endDiameter);
        outermostAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue != null) {
                    int dim = (int)animatedValue;
                    ViewGroup.LayoutParams params = outermostRing.getLayoutParams();
                    params.height = dim;
                    params.width = dim;
                    outermostRing.setLayoutParams(params);
                }
            }
        });
        outermostAnimation.setDuration(2000);
        outermostAnimation.setRepeatCount(ValueAnimator.INFINITE);
        outermostAnimation.start();
        animators.add(outermostAnimation);

        // One alpha animator drives all four rings, scaled by 1, 0.6, 0.4 and 0.2 from the inside
        // out. For example, at the midpoint of a cycle the alpha is 0.5 and the outermost ring
        // shows at 0.1.
        ValueAnimator ringAlphaAnimation = ValueAnimator.ofFloat(1.0f, 0.0f);
        ringAlphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                Object animatedValue = animation.getAnimatedValue();
                if (animatedValue != null) {
                    float alpha = (float)animatedValue;
                    innerRing.setAlpha(alpha);
                    middleRing.setAlpha(0.6f * alpha);
                    outerRing.setAlpha(0.4f * alpha);
                    outermostRing.setAlpha(alpha * 0.2f);
                }
            }
        });
        // Same 2000 ms duration as the size animators, and all are started together. Each ring
        // therefore fades out as it reaches its largest diameter, then jumps back to full size and
        // alpha when the cycle restarts.
        ringAlphaAnimation.setDuration(2000);
        ringAlphaAnimation.setRepeatCount(ValueAnimator.INFINITE);
        ringAlphaAnimation.start();
        animators.add(ringAlphaAnimation);

        // Set only after all five animators are running and recorded.
        animationStarted = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Cleared before the call, so a later attach with no detach in between does not start the
        // animations again.
        if (resumeOnAttach) {
            resumeOnAttach = false;
            startAnimations();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // cancel stops each animator where it is, so ring sizes and alphas keep the values of the
        // last frame until the animations restart.
        for (ValueAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
        // Records whether animations were running so onAttachedToWindow can restart them, and
        // resets animationStarted so the guard in startAnimations does not block that restart.
        resumeOnAttach = animationStarted;
        animationStarted = false;
    }

    public UISearchingOverlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UISearchingOverlayView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Each setter does nothing while its target view is null, for example when the layout has no
     * view with the matching id.
     */
    public void setIcon(@androidx.annotation.DrawableRes int resId) {
        if (iconView != null) {
            iconView.setImageResource(resId);
        }
    }

    public void setIcon(@Nullable Drawable drawable) {
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    public void setText(@StringRes int resid) {
        if (titleView != null) {
            titleView.setText(resid);
        }
    }

    public void setText(@Nullable CharSequence text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }
}
