/*
 * Inflates a layout with four text fields and fills them with four integer values from the current
 * cloud account's first biking profile. Every constructor calls initViews, which inflates the
 * layout, binds the four fields and then calls refreshView. refreshView returns without touching
 * the fields when there is no current account; otherwise it requests the profiles and writes the
 * values only inside the result callback. The fields keep whatever text the layout gives them
 * until a non-empty result arrives.
 */
package com.ralrevio.support.ui.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ralrevio.common.log.Logger;
import com.ralrevio.support.cloud.CloudAccount;
import com.ralrevio.support.cloud.CloudBikingProfileDao;
import com.ralrevio.support.ui.R;

import java.util.List;

public class UIProfileTabLayout_4dp extends ConstraintLayout {
    @NonNull
    private static final String logTag = "UIProfileTabLayout_4dp";

    private TextView firstValueView;
    private TextView secondValueView;
    private TextView thirdValueView;
    private TextView fourthValueView;

    public UIProfileTabLayout_4dp(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Inflating with attachToRoot true makes the layout's children children of this view, so the
     * findViewById calls below only find the fields after this line has run.
     */
    private void initViews(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.ui_profile_tab_layout_4dp, this, true);
        firstValueView = findViewById(R.id.profile_4dp_first_value);
        secondValueView = findViewById(R.id.profile_4dp_second_value);
        thirdValueView = findViewById(R.id.profile_4dp_third_value);
        fourthValueView = findViewById(R.id.profile_4dp_fourth_value);

        refreshView();
    }

    @SuppressLint("SetTextI18n")
    public void refreshView() {
        // With no current account the method only logs a warning, and the fields keep their
        // previous text.
        CloudAccount account = CloudAccount.getCurrent();
        if (account==null) {
            Logger.warning(logTag, "refreshView no cloudId");
            return;
        }

        CloudBikingProfileDao.getProfiles(account, new CloudBikingProfileDao.ResultCallback() {
            @Override
            public void onResult(@NonNull List<CloudBikingProfileDao> daos) {
                if (daos.isEmpty()) {
                    Logger.warning(logTag, "refreshView no results");
                    return;
                }

                // Only the first profile in the list is shown; a null first entry is skipped
                // silently.
                CloudBikingProfileDao cloudBikingPLatformDao = daos.get(0);
                if (cloudBikingPLatformDao==null) return;

                int first = cloudBikingPLatformDao.getFirstValue();
                int second = cloudBikingPLatformDao.getSecondValue();
                int third = cloudBikingPLatformDao.getThirdValue();
                int fourth = cloudBikingPLatformDao.getFourthValue();

                // The values are logged in reverse order, fourth first.
                Logger.logWithValues(logTag, "refreshView results", fourth, third, second, first);

                // Concatenating with an empty string turns each int into its decimal text, e.g. 72
                // becomes "72"; the null checks skip any field the layout did not provide.
                if (firstValueView != null) firstValueView.setText("" + first);
                if (secondValueView != null) secondValueView.setText("" + second);
                if (thirdValueView != null) thirdValueView.setText("" + third);
                if (fourthValueView != null) fourthValueView.setText("" + fourth);
            }
        });
    }

    public UIProfileTabLayout_4dp(@NonNull Context context,
                                  @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UIProfileTabLayout_4dp(@NonNull Context context,
                                  @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }
}
