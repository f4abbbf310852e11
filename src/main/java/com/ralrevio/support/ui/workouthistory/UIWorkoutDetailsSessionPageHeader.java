/*
 * A header bar for a workout's session pages that shows up to three icons and turns taps on its
 * two image buttons into calls on one registered SessionChangeCallback. Every constructor ends in
 * initView, which inflates the fixed layout, looks up the child views and attaches both click
 * listeners once. setIcons then picks which icons, and which of their paired buttons, are shown.
 * The callback can be set at any time after construction; a tap that comes before it is set does
 * nothing, because each listener checks it for null.
 */
package com.ralrevio.support.ui.workouthistory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrevio.support.ui.R;

public class UIWorkoutDetailsSessionPageHeader extends ConstraintLayout {

    /**
     * Holds one listener at a time, replaced by setSessionChangeCallback; it stays null until that
     * is called.
     */
    @Nullable private SessionChangeCallback sessionChangeCallback;

    @Nullable private ImageView primaryIcon;
    @Nullable private ImageView secondaryIcon;
    @Nullable private ImageView tertiaryIcon;

    @Nullable private ImageButton primaryButton;
    @Nullable private ImageButton secondaryButton;

    /**
     * Receives the two taps: the down button calls onPreviousSession and the up button calls
     * onNextSession.
     */
    public interface SessionChangeCallback {
        void onNextSession();

        void onPreviousSession();
    }

    public UIWorkoutDetailsSessionPageHeader(@NonNull Context context) {
        super(context);
        initView(context, null, 0);
    }

    public UIWorkoutDetailsSessionPageHeader(@NonNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public UIWorkoutDetailsSessionPageHeader(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * attrs and defStyleAttr are taken but not read; the views come only from the inflated layout.
     * Passing this with attachToRoot true puts the layout's children inside this view, so
     * findViewById on this view finds them.
     */
    private void initView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.ui_layout_workout_details_session_page_header, this, true);

        primaryIcon = findViewById(R.id.ui_workout_details_session_page_header_swim);
        secondaryIcon = findViewById(R.id.ui_workout_details_session_page_header_bike);
        tertiaryIcon = findViewById(R.id.ui_workout_details_session_page_header_transition);

        primaryButton = findViewById(R.id.ui_workout_details_session_page_header_down_button);
        secondaryButton = findViewById(R.id.ui_workout_details_session_page_header_up_button);

        // The primary (down) button moves to the previous session.
        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionChangeCallback != null) {
                    sessionChangeCallback.onPreviousSession();
                }
            }
        });

        // The secondary (up) button moves to the next session.
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sessionChangeCallback != null) {
                    sessionChangeCallback.onNextSession();
                }
            }
        });
    }

    /**
     * Each argument is a drawable resource id, or -1 to hide that slot. For example, setIcons(a,
     * -1, b) shows icon a with the down button, hides the second icon and the up button, and shows
     * icon b. INVISIBLE keeps each hidden view's space in the layout, so the other views do not
     * move.
     */
    public void setIcons(@DrawableRes int primaryIcon, @DrawableRes int secondaryIcon, @DrawableRes int tertiaryIcon) {
        Context context = getContext();
        // Returns without changing any view when there is no context to load drawables from.
        if (context == null) {
            return;
        }

        // The parameters have the same names as the fields, so this. is needed to reach the views;
        // the bare name is the resource id.
        if (primaryIcon == -1) {
            this.primaryIcon.setVisibility(INVISIBLE);
            primaryButton.setVisibility(INVISIBLE);
        } else {
            this.primaryIcon.setVisibility(VISIBLE);
            primaryButton.setVisibility(VISIBLE);
            this.primaryIcon.setImageDrawable(context.getDrawable(primaryIcon));
        }

        if (secondaryIcon == -1) {
            this.secondaryIcon.setVisibility(INVISIBLE);
            secondaryButton.setVisibility(INVISIBLE);
        } else {
            this.secondaryIcon.setVisibility(VISIBLE);
            secondaryButton.setVisibility(VISIBLE);
            this.secondaryIcon.setImageDrawable(context.getDrawable(secondaryIcon));
        }

        // A tertiary value of -1 hides only that icon; there is no button paired with it.
        if (tertiaryIcon == -1) {
            this.tertiaryIcon.setVisibility(INVISIBLE);
        } else {
            this.tertiaryIcon.setVisibility(VISIBLE);
            this.tertiaryIcon.setImageDrawable(context.getDrawable(tertiaryIcon));
        }
    }

    /**
     * Replaces any earlier callback, so only the last one set receives taps.
     */
    public void setSessionChangeCallback(@NonNull SessionChangeCallback callback) {
        this.sessionChangeCallback = callback;
    }
}
