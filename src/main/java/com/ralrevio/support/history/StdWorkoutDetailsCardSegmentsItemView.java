/*
 * Shows one segment row: a name line, a line of formatted times, a trophy icon, and a launch icon
 * that appears only when stravaPresent is true. setSegmentData fills the whole row at once. It
 * builds the time line as HTML with each time wrapped in a red font tag, and then picks the
 * trophy. With stravaPresent the trophy comes from the given ranks; without it, from comparing the
 * duration with the PR, KOM or QOM, and custom goal times.
 */
package com.ralrevio.support.history;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevio.common.helpers.StringHelper;
import com.ralrevio.support.R;
import com.ralrevio.support.database.StdCfgManager;
import com.ralrevio.support.stdworkout.StdWorkoutFormatter;
import com.ralrevio.support.view.ViewHelper;

public class StdWorkoutDetailsCardSegmentsItemView extends RelativeLayout {

    @NonNull private final ViewHelper viewHelper = new ViewHelper(this);

    public StdWorkoutDetailsCardSegmentsItemView(Context context) {
        super(context);
        inflateLayout(null, 0);
    }

    public StdWorkoutDetailsCardSegmentsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(attrs, 0);
    }

    public StdWorkoutDetailsCardSegmentsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(attrs, defStyle);
    }

    public void setSegmentData(@NonNull String line1, boolean stravaPresent, int durationSeconds,
            @Nullable Integer komRank, @Nullable Integer prRank, @Nullable Integer pr, @Nullable Integer kom, @Nullable Integer custom) {

        // When stravaPresent is false, the launch icon is hidden and the row stops taking clicks.
        if (stravaPresent) {
            viewHelper.setVisible(R.id.swdcsegiv_launch_strava);
            setClickable(true);
        } else {
            viewHelper.setInvisible(R.id.swdcsegiv_launch_strava);
            setClickable(false);
        }

        viewHelper.setText(R.id.swdcsegiv_line1, line1);

        StringBuilder sb = new StringBuilder();
        StdWorkoutFormatter swFormatter = StdWorkoutFormatter.get();
        final Context context = getContext();
        assert context != null;

        // Times arrive in seconds and are multiplied by 1000 for formatDuration, so 95 seconds is
        // passed as 95000.
        String time = swFormatter.formatDuration(durationSeconds * 1000);

        // Each part is a label, a space, the red time and a trailing space; a part whose value is
        // null is left out.
        sb.append(StringHelper.getString(context, R.string.history_segment_card_time));
        sb.append(" ");
        sb.append("<font color='red'>");
        sb.append(time);
        sb.append("</font>");
        sb.append(" ");

        if (pr != null) {
            String prTime = swFormatter.formatDuration(pr * 1000);

            sb.append(StringHelper.getString(context, R.string.history_segment_card_pr));
            sb.append(" ");
            sb.append("<font color='red'>");
            sb.append(prTime);
            sb.append("</font>");
            sb.append(" ");
        }

        if (kom != null) {
            String komTime = swFormatter.formatDuration(kom * 1000);

            // The label follows the configured gender, with the KOM string for male and the QOM
            // string otherwise; the time shown is the same kom value either way.
            if (StdCfgManager.get().isMale()) {
                sb.append(StringHelper.getString(context, R.string.history_segment_card_kom));
            } else {
                sb.append(StringHelper.getString(context, R.string.history_segment_card_qom));
            }
            sb.append(" ");
            sb.append("<font color='red'>");
            sb.append(komTime);
            sb.append("</font>");
            sb.append(" ");
        }

        if (custom != null) {
            String customTime = swFormatter.formatDuration(custom * 1000);

            sb.append(StringHelper.getString(context, R.string.history_segment_card_custom));
            sb.append(" ");
            sb.append("<font color='red'>");
            sb.append(customTime);
            sb.append("</font>");
            sb.append(" ");
        }

        TextView line2 = (TextView) viewHelper.getView(R.id.swdcsegiv_line2);
        // Collapsing double spaces and trimming removes the trailing space of the last part,
        // before Html.fromHtml turns the font tags into colored spans.
        line2.setText(Html.fromHtml(sb.toString().replaceAll("  ", " ").trim()), TextView.BufferType.SPANNABLE);

        ImageView icon = (ImageView) viewHelper.getView(R.id.swdcsegiv_trophy_icon);
        if (stravaPresent) {
            // With stravaPresent, a KOM rank takes precedence over a PR rank. A rank without an
            // icon gives resource 0, which leaves the icon empty.
            if (komRank != null) {
                icon.setImageResource(getKomIconRes(komRank));

            } else if (prRank != null) {
                icon.setImageResource(getPrIconRes(prRank));

            } else {
                icon.setImageResource(0);
            }
        } else {

            // Without stravaPresent, the first goal the duration beats wins, and a custom goal
            // tighter than the KOM is checked first. A 290 s time with kom 300 and custom 295
            // shows the custom icon, while 298 s fails that test and gets the KOM icon.
            if (custom != null && kom != null && custom < kom && durationSeconds < custom) {
                icon.setImageResource(R.drawable.ic_strava_customgoal);

            } else if (kom != null && durationSeconds < kom) {
                icon.setImageResource(R.drawable.ic_strava_kom_1);

            } else if (custom != null && durationSeconds < custom) {
                icon.setImageResource(R.drawable.ic_strava_customgoal);

            } else if (pr != null && durationSeconds < pr) {
                icon.setImageResource(R.drawable.ic_strava_pr_1);

            } else {
                icon.setImageResource(0);
            }
        }
    }

    private void inflateLayout(@Nullable AttributeSet attrs, int defStyle) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        assert inflater != null;

        // Attaches the row layout to this view, so viewHelper can find the swdcsegiv ids.
        inflater.inflate(R.layout.std_workout_details_card_segments_item_view, this, true);
    }

    /**
     * Only ranks 1 to 3 have a PR icon; any other rank returns 0.
     */
    private static int getPrIconRes(int rank) {
        switch (rank) {
            case 1:
                return R.drawable.ic_strava_pr_1;
            case 2:
                return R.drawable.ic_strava_pr_2;
            case 3:
                return R.drawable.ic_strava_pr_3;
        }

        return 0;
    }

    /**
     * Ranks 1 to 10 have a KOM icon; any other rank returns 0.
     */
    private static int getKomIconRes(int rank) {
        switch (rank) {
            case 1:
                return R.drawable.ic_strava_kom_1;
            case 2:
                return R.drawable.ic_strava_kom_2;
            case 3:
                return R.drawable.ic_strava_kom_3;
            case 4:
                return R.drawable.ic_strava_kom_4;
            case 5:
                return R.drawable.ic_strava_kom_5;
            case 6:
                return R.drawable.ic_strava_kom_6;
            case 7:
                return R.drawable.ic_strava_kom_7;
            case 8:
                return R.drawable.ic_strava_kom_8;
            case 9:
                return R.drawable.ic_strava_kom_9;
            case 10:
                return R.drawable.ic_strava_kom_10;
        }

        return 0;
    }
}
