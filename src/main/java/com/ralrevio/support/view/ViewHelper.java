/*
 * Wraps one root view, either the given view or an activity's decor view, and gives id-based
 * access to its descendants. Lookups go through find, which caches each result in a SparseArray
 * keyed by id. The typed setters and getters check the found view's class and throw
 * ClassCastException naming the class, or "null" when nothing was found. Animation methods build
 * their AnimatorSet through AnimationHelper and pass it through register. When tracking is on,
 * register adds it to a set that resetAnimations later ends and empties. Static helpers act on
 * views passed in directly, with no lookup or cache.
 */
package com.ralrevio.support.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.log.ToString;

import java.util.HashSet;
import java.util.Set;

/**
 * Helper class that caches View's, simplifies setting view values, and tracks animations.
 */
public class ViewHelper {

    private static final String TAG = "ViewHelper";

    @NonNull
    private final View mView;

    /**
     * Holds every id looked up so far. Cached views are reused for the helper's lifetime, so a
     * view later replaced under the same id is still returned as the old instance.
     */
    @NonNull
    private final SparseArray<View> mViews = new SparseArray<>();

    /**
     * Null when tracking is off; then register passes sets through untouched and resetAnimations
     * only logs an error.
     */
    @Nullable
    private final Set<AnimatorSet> mAnimatorSets;

    /**
     * Using the decor view lets ids anywhere in the activity's window be found.
     */
    public ViewHelper(@NonNull Activity activity) {
        mView = activity.getWindow().getDecorView();
        mAnimatorSets = null;
    }

    public ViewHelper(@NonNull Activity activity, boolean animationTracking) {
        mView = activity.getWindow().getDecorView();
        mAnimatorSets = animationTracking ? new HashSet<>() : null;
    }

    public ViewHelper(@NonNull View view) {
        mView = view;
        mAnimatorSets = null;
    }

    public ViewHelper(@NonNull View view, boolean animationTracking) {
        mView = view;
        mAnimatorSets = animationTracking ? new HashSet<>() : null;
    }

    /**
     * Does not register here; the View overload it delegates to does.
     */
    public AnimatorSet fade(float toAlpha, int... viewIds) {
        return fade(toAlpha, findMany(viewIds));
    }

    public AnimatorSet fade(float toAlpha, View... views) {
        return register(AnimationHelper.fade(toAlpha, views));
    }

    public AnimatorSet fadeIn(boolean in, int... viewIds) {
        return register(AnimationHelper.fadeIn(in, findMany(viewIds)));
    }

    public AnimatorSet fadeIn(int... viewIds) {
        return fadeIn(findMany(viewIds));
    }

    public AnimatorSet fadeIn(@NonNull View... views) {
        return register(AnimationHelper.fadeIn(views));
    }

    public AnimatorSet fadeInOutGone(boolean in, boolean duration, int... viewIds) {
        return register(AnimationHelper.fadeInOutGone(in, duration, findMany(viewIds)));
    }

    public AnimatorSet fadeInOutInvisible(boolean in, boolean duration, int... viewIds) {
        return register(AnimationHelper.fadeInOutInvisible(in, duration, findMany(viewIds)));
    }

    public AnimatorSet fadeOutGone(int... viewIds) {
        // The inner call already registers the set; adding the same instance again leaves the
        // HashSet unchanged.
        return register(fadeOutGone(true, viewIds));
    }

    public AnimatorSet fadeOutGone(@NonNull View... views) {
        return fadeOutGone(true, views);
    }

    public AnimatorSet fadeOutGone(boolean animate, int... viewIds) {
        return fadeOutGone(animate, findMany(viewIds));
    }

    public AnimatorSet fadeOutGone(boolean animate, @NonNull View... views) {
        return register(AnimationHelper.fadeOutGone(animate, views));
    }

    public AnimatorSet fadeOutInvisible(int... viewIds) {
        return register(AnimationHelper.fadeOutInvisible(findMany(viewIds)));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T extends View> T find(int viewId) {
        View view = mViews.get(viewId);
        // SparseArray.get returns null both for an absent key and for a stored null, so an id that
        // was not found is searched again on every call rather than served from the cache.
        if (view == null) {
            view = mView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        // The cast is unchecked, so a wrong type argument fails at the caller's assignment, not
        // here.
        return (T) view;
    }

    @NonNull
    public <T extends View> T findNonNull(int viewId) {
        // Same lookup and cache as find, with no extra check; callers use it for ids they expect
        // under the root.
        return find(viewId);
    }

    @NonNull
    public Context getContext() {
        return mView.getContext();
    }

    @Nullable
    public Object getTag(int viewId) {
        View view = findNonNull(viewId);
        return view.getTag();
    }

    public String getText(int textViewId) {
        View view = find(textViewId);
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        } else {
            // A missing view also lands here, since null is never an instance of TextView, and the
            // message then reads "Unexpected class null".
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    @NonNull
    public View getView() {
        return mView;
    }

    @NonNull
    public View getView(int viewId) {
        return findNonNull(viewId);
    }

    public boolean isChecked(int checkableId) {
        View view = find(checkableId);
        if (view instanceof CompoundButton) {
            return ((CompoundButton) view).isChecked();
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    /**
     * Only GONE counts; an INVISIBLE view returns false.
     */
    public boolean isGone(int viewId) {
        View view = findNonNull(viewId);
        int visibility = view.getVisibility();
        return visibility == View.GONE;
    }

    @NonNull
    public ObjectAnimator objectAnimator_ofFloat(int viewId, @NonNull String propertyName, float... values) {
        View view = findNonNull(viewId);
        // Returned unstarted and not registered, so resetAnimations never ends it; with a single
        // value, ObjectAnimator animates from the property's current value.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, propertyName, values);
        return objectAnimator;
    }

    public void removeAllViews(int... viewGroupIds) {
        for (View view : findMany(viewGroupIds)) {
            if (view instanceof ViewGroup) {
                ((ViewGroup) view).removeAllViews();
            } else {
                throw new ClassCastException("Unexpected class " + getSimpleName(view));
            }
        }
    }

    public void resetAnimations() {
        if (mAnimatorSets == null) {
            // Nothing is ended in this case; tracking must be enabled through a constructor taking
            // animationTracking.
            Log.e(TAG, "resetAnimations forgot to enable animation tracking");
        } else {
            for (AnimatorSet animatorSet : mAnimatorSets) {
                // end() jumps each animation to its final values, and clear() then drops them, so
                // a second call does nothing.
                animatorSet.end();
            }
            mAnimatorSets.clear();
        }
    }

    /**
     * Scale all views by the same scale factor.
     */
    public AnimatorSet scale(float scaleFactor, @NonNull AnimationHelper.AnimationSettings animationSettings, int... viewIds) {
        return register(AnimationHelper.scale(scaleFactor, animationSettings, findMany(viewIds)));
    }

    /**
     * Scale all views by the same scale factor.
     */
    public AnimatorSet scale(float scaleFactor, int... viewIds) {
        // Same as the overload above but with a LinearInterpolator in place of explicit animation
        // settings.
        return register(AnimationHelper.scale(scaleFactor, new LinearInterpolator(), findMany(viewIds)));
    }

    public void scaleX(int viewId, float scale) {
        objectAnimator_ofFloat(viewId, "scaleX", scale).start();
    }

    public void scaleY(int viewId, float scale) {
        objectAnimator_ofFloat(viewId, "scaleY", scale).start();
    }

    public void setAlpha(float alpha, int... viewIds) {
        setAlpha(alpha, findMany(viewIds));
    }

    public void setBackgroundColor(int viewId, int color) {
        findNonNull(viewId).setBackgroundColor(color);
    }

    public void setChecked(int viewId, boolean checked) {
        setChecked(findNonNull(viewId), checked);
    }

    public void setChecked(@NonNull View view, boolean checked) {
        if (view instanceof CompoundButton) {
            CompoundButton cb = (CompoundButton) view;
            // setChecked is called only when the state differs, so an unchanged state leaves the
            // button alone.
            boolean origChecked = cb.isChecked();
            if (origChecked != checked) {
                cb.setChecked(checked);
            }
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public void setDisabled(int... viewIds) {
        // An id with no view yields a null element here, and calling setEnabled on it throws
        // NullPointerException.
        View[] views = findMany(viewIds);
        for (View v : views) {
            v.setEnabled(false);
        }
    }

    public void setEnabled(int... viewIds) {
        View[] views = findMany(viewIds);
        for (View v : views) {
            v.setEnabled(true);
        }
    }

    public void setGone(int... viewIds) {
        setGone(findMany(viewIds));
    }

    public void show(int... viewIds) {
        setVisible(viewIds);
    }

    public void show(@NonNull View... views) {
        setVisible(views);
    }

    public void hide(int... viewIds) {
        setGone(viewIds);
    }

    public void hide(@NonNull View... views) {
        setGone(views);
    }

    public void enable(int... viewIds) {
        setEnabled(viewIds);
    }

    public void disable(int... viewIds) {
        setDisabled(viewIds);
    }

    @Nullable
    public <T extends View> T findView(int viewId) {
        return find(viewId);
    }

    /**
     * Ends the tracked animations, so the views stand at their final values.
     */
    public void reset() {
        resetAnimations();
    }

    public void setImageDrawable(int imageViewId, Drawable d) {
        View view = find(imageViewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(d);
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public void setImageResource(int imageViewId, int imageResourceId) {
        View view = find(imageViewId);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(imageResourceId);
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public void setInvisible(int... viewIds) {
        setInvisible(findMany(viewIds));
    }

    public void setOnClickListener(int viewId, @Nullable View.OnClickListener onClickListener) {
        findNonNull(viewId).setOnClickListener(onClickListener);
    }

    /**
     * A null progress switches the bar to indeterminate; a value makes it determinate and sets it,
     * in that order.
     */
    public void setProgress(int progressBarId, @Nullable Integer progress) {
        ProgressBar progressBar = (ProgressBar) findNonNull(progressBarId);
        if (progress != null) {
            progressBar.setIndeterminate(false);
            progressBar.setProgress(progress);
        } else {
            progressBar.setIndeterminate(true);
        }
    }

    public void setTag(int viewId, @Nullable Object tag) {
        findNonNull(viewId).setTag(tag);
    }

    public void setText(int textViewId, @Nullable Object text) {
        setText(find(textViewId), text);
    }

    public void setTextTypeFace(int textViewId, Typeface typeface) {
        View view = find(textViewId);
        if (view instanceof TextView) {
            Context context = view.getContext();
            // Returns without changing the typeface when the view has no context.
            if (context == null) {
                return;
            }
            ((TextView) view).setTypeface(typeface);
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public void setTextColor(int textViewId,
                             @ColorInt int textColor) {
        View view = find(textViewId);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(textColor);
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public void setVisibility(int visibility, int... viewIds) {
        for (View view : findMany(viewIds)) {
            view.setVisibility(visibility);
        }
    }

    public void setVisible(int... viewIds) {
        setVisibility(View.VISIBLE, viewIds);
    }

    public AnimatorSet shrinkIn(int... viewIds) {
        return register(AnimationHelper.shrinkIn(findMany(viewIds)));
    }

    public AnimatorSet shrinkOutGone(int... viewIds) {
        return register(AnimationHelper.shrinkOutGone(findMany(viewIds)));
    }

    @NonNull
    private View[] findMany(int... viewIds) {
        // The result has the same length and order as the ids, with null for each id that was not
        // found.
        View[] ans = new View[viewIds.length];
        for (int i = 0; i < viewIds.length; i++) {
            int id = viewIds[i];
            ans[i] = find(id);
        }
        return ans;
    }

    @NonNull
    private AnimatorSet register(@NonNull AnimatorSet animatorSet) {
        // Returns the same instance either way so callers can chain or start it.
        if (mAnimatorSets != null) {
            mAnimatorSets.add(animatorSet);
        }
        return animatorSet;
    }

    private void setAlpha(float alpha, @NonNull View... views) {
        for (View view : views) {
            view.setAlpha(alpha);
        }
    }

    public void setAlphaAllViews(float alpha) {
        // Covers only views cached by earlier lookups; ids never looked up through this helper are
        // not touched, and cached nulls are skipped.
        int n = mViews.size();
        for (int i = 0; i < n; i++) {
            int viewId = mViews.keyAt(i);
            View view = mViews.get(viewId);
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }

    public void setAlphaAllViewsExcept(float alpha, int alphaIgnoreViewId) {
        int n = mViews.size();
        for (int i = 0; i < n; i++) {
            int viewId = mViews.keyAt(i);
            // Compares ids, so only the one view cached under alphaIgnoreViewId keeps its alpha.
            if (viewId != alphaIgnoreViewId) {
                View view = mViews.get(viewId);
                if (view != null) {
                    view.setAlpha(alpha);
                }
            }
        }
    }

    /**
     * Static so it can be used without a helper; the instance setGone(int...) resolves ids and
     * delegates here.
     */
    public static void setGone(@NonNull View... views) {
        for (View view : views) {
            view.setVisibility(View.GONE);
        }
    }

    public static void setInvisible(@NonNull View... views) {
        for (View view : views) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    public static void setText(@NonNull View view, @Nullable Object text) {
        if (view instanceof TextView) {
            // The text object is converted by ToString.fromStrOrId with the view's own context
            // before it is set.
            Context context = view.getContext();
            ((TextView) view).setText(ToString.fromStrOrId(context, text));
        } else {
            throw new ClassCastException("Unexpected class " + getSimpleName(view));
        }
    }

    public static void setVisible(@NonNull View... views) {
        for (View view : views) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private static String getSimpleName(@Nullable View view) {
        // Lets the exception messages report a failed lookup without throwing NullPointerException
        // themselves.
        if (view == null) {
            return "null";
        } else {
            return view.getClass().getSimpleName();
        }
    }

}
