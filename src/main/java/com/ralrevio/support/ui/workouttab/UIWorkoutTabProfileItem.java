/*
 * A list item that shows a user's activity profile for a workout type: its name in upper case, an
 * icon chosen from the profile's own workout type, and a fixed action icon. inflateContent
 * inflates the item layout and keeps references to its three views, and the overridden getters
 * return those references. bindProfile reads the profile from the UserDatabase singleton and sets
 * the title and icons through setTitle, setIcon and setActionIcon.
 */
package com.ralrevio.support.ui.workouttab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.crux.track.CruxWorkoutTypeUtils;
import com.ralrevio.support.database.UserDatabase;
import com.ralrevio.support.ui.R;
import com.ralrevio.support.ui.common.UIItemBase;

public class UIWorkoutTabProfileItem extends UIItemBase {

    @Nullable
    private ImageButton actionButton;
    @Nullable
    private ImageView iconView;
    @Nullable
    private TextView titleView;

    public UIWorkoutTabProfileItem(@NonNull Context context) {
        super(context);
        init(context, null, 0);
    }

    public UIWorkoutTabProfileItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public UIWorkoutTabProfileItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * The icon comes from the workout type stored for the profile (type), not from the workoutType
     * argument. The argument is only used to look up the profile and its name.
     */
    public void bindProfile(@Nullable String userId, int workoutType) {
        UserDatabase db = UserDatabase.getInstance();

        int type = db.getProfileWorkoutType(userId, workoutType);

        String name = db.getProfileName(userId, workoutType);
        setTitle(name.toUpperCase(), false);
        setIcon(CruxWorkoutTypeUtils.getIconId(type));
        setActionIcon(R.drawable.ic_workout_tab_profile_action);
    }

    @Nullable
    @Override
    protected ImageButton getActionImageButton() {
        return actionButton;
    }

    @Nullable
    @Override
    protected ImageView getIconImageView() {
        return iconView;
    }

    /**
     * The action button is made neither focusable nor clickable, so it does not take focus or
     * consume touches, and taps on it go to the item itself.
     */
    @Override
    protected void inflateContent(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_workout_tab_profile_item, this, true);

        this.titleView = findViewById(R.id.ui_workout_tab_profile__title);
        this.actionButton = findViewById(R.id.ui_workout_tab_profile__button);
        this.iconView = findViewById(R.id.ui_workout_tab_profile__icon);
        this.actionButton.setFocusable(false);
        this.actionButton.setClickable(false);
    }

    @Nullable
    @Override
    protected TextView getTitleTextView() {
        return titleView;
    }
}
