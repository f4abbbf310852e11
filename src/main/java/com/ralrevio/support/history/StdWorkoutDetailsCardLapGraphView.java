/*
 * Shows one tappable bar per workout lap and reports taps by lap index. setLaps fills laps and
 * lapItemViews. For two to five laps it uses a fixed five-slot row from the inflated layout, for
 * more it builds a scrollable row in code, and for one lap or none it hides both rows.
 * setLapDataType must come after setLaps, since it walks those two arrays in step to highlight one
 * item and size each bar against the largest lap value. scrollToLap assumes the item and spacer
 * widths that setLaps gives the scrollable row.
 */
package com.ralrevio.support.history;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.common.util.Array;
import com.ralrevio.crux.track.CruxAvgType;
import com.ralrevio.crux.track.CruxDataType;
import com.ralrevio.support.R;
import com.ralrevio.support.stdworkout.StdPeriod;
import com.ralrevio.support.view.ViewHelper;

import java.util.List;

public class StdWorkoutDetailsCardLapGraphView extends FrameLayout {

    @NonNull private static final Logger2 logger = new Logger2("StdWorkoutDetailsCardLapGraphView");

    /**
     * Callback for a tapped lap; the index is the zero-based position in the list last passed to
     * setLaps.
     */
    public interface LapSelectionListener {
        public void onLapSelected(int lapIdx);
    }

    /**
     * Null until setOnLapSelectionListener is called; taps are ignored while it is null.
     */
    @Nullable private LapSelectionListener lapSelectionListener;

    @Nullable private final ViewHelper viewHelper = new ViewHelper(this);

    /**
     * Item views in lap order, rebuilt by each setLaps call, so index i holds the view for lap i.
     * For the fixed row it holds all five slot views even when there are fewer laps.
     */
    @NonNull private final Array<StdWorkoutDetailsCardLapGraphItemView> lapItemViews = new Array<>();

    /**
     * Laps from the last setLaps call; setLapDataType skips any null entry.
     */
    @NonNull private final Array<StdPeriod> laps = new Array<>();

    public StdWorkoutDetailsCardLapGraphView(@NonNull Context context) {
        super(context);
        init();
    }

    public StdWorkoutDetailsCardLapGraphView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StdWorkoutDetailsCardLapGraphView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @NonNull
    private final OnClickListener lapClickListener = new OnClickListener() {
        @Override
        public void onClick(@NonNull View v) {
            // The tag is the lap index stored by bindLapItem, so every item view that uses this
            // listener must have gone through bindLapItem.
            Integer tag = (Integer) v.getTag();
            assert tag != null;

            if (lapSelectionListener != null) {
                lapSelectionListener.onLapSelected(tag);
            }
        }
    };

    public void scrollToLap(@NonNull Context context, int idx) {
        assert viewHelper != null;
        
        HorizontalScrollView scrollView = (HorizontalScrollView) viewHelper.getView(R.id.lap_graph_dynamic);
        // An item is the default padding wide and its spacer a third of that, so item plus spacer
        // is four thirds; at density 2 the padding is 60 px and each lap takes 80 px.
        final int defaultPaddingPx = getDefaultPaddingPx(context) * 4 / 3;
        // Aims to bring lap idx near the middle of this view: for idx 10, 80 px per lap and a 400
        // px wide view, 800 - 200 = 600. Early laps give a negative value, which is clamped to 0
        // below.
        final int scrollTo = defaultPaddingPx * idx - getWidth() / 2;
        if (scrollTo > 0) {
            scrollView.smoothScrollTo(scrollTo, 0);
        } else {
            scrollView.smoothScrollTo(0, 0);
        }
    }

    public void setLaps(@NonNull List<StdPeriod> laps) {
        assert viewHelper != null;
        
        final Context cx = getContext();
        assert cx != null;

        // Clearing both arrays first keeps lap and view indices tied to this call alone.
        this.laps.clear();
        this.laps.addAll(laps);

        final int lapCount = this.laps.size();

        lapItemViews.clear();

        // Zero or one lap hides both rows and leaves lapItemViews empty, so a later setLapDataType
        // only logs and returns.
        if (lapCount <= 1) {
            logger.warn("populateView unexpected lapCount", lapCount);
            viewHelper.setGone(R.id.lap_graph_dynamic);
            viewHelper.setGone(R.id.lap_graph_static);
            return;

        } else if (lapCount <= 5) {
            // Two to five laps use the five fixed slots from the layout. All five are bound and
            // added so each slot index matches its lap index, and the visibility calls below hide
            // the slots and spacers past lapCount.
            viewHelper.setGone(R.id.lap_graph_dynamic);
            viewHelper.setVisible(R.id.lap_graph_static);

            StdWorkoutDetailsCardLapGraphItemView item0View = (StdWorkoutDetailsCardLapGraphItemView) viewHelper.getView(R.id.lap_graph_static_item0);
            bindLapItem(item0View, 0);
            lapItemViews.add(item0View);

            StdWorkoutDetailsCardLapGraphItemView item1View = (StdWorkoutDetailsCardLapGraphItemView) viewHelper.getView(R.id.lap_graph_static_item1);
            bindLapItem(item1View, 1);
            lapItemViews.add(item1View);

            StdWorkoutDetailsCardLapGraphItemView item2View = (StdWorkoutDetailsCardLapGraphItemView) viewHelper.getView(R.id.lap_graph_static_item2);
            bindLapItem(item2View, 2);
            lapItemViews.add(item2View);

            StdWorkoutDetailsCardLapGraphItemView item3View = (StdWorkoutDetailsCardLapGraphItemView) viewHelper.getView(R.id.lap_graph_static_item3);
            bindLapItem(item3View, 3);
            lapItemViews.add(item3View);

            StdWorkoutDetailsCardLapGraphItemView item4View = (StdWorkoutDetailsCardLapGraphItemView) viewHelper.getView(R.id.lap_graph_static_item4);
            bindLapItem(item4View, 4);
            lapItemViews.add(item4View);

            // Spacer k sits before item k+1 and shows only with it; three laps show items 0 to 2
            // and spacers 0 and 1. The first test always passes here, since lapCount is at least
            // 2.
            viewHelper.setVisibility((lapCount >= 1) ? VISIBLE : GONE, R.id.lap_graph_static_item0);
            viewHelper.setVisibility((lapCount >= 2) ? VISIBLE : GONE, R.id.lap_graph_static_spacer0, R.id.lap_graph_static_item1);
            viewHelper.setVisibility((lapCount >= 3) ? VISIBLE : GONE, R.id.lap_graph_static_spacer1, R.id.lap_graph_static_item2);
            viewHelper.setVisibility((lapCount >= 4) ? VISIBLE : GONE, R.id.lap_graph_static_spacer2, R.id.lap_graph_static_item3);
            viewHelper.setVisibility((lapCount >= 5) ? VISIBLE : GONE, R.id.lap_graph_static_spacer3, R.id.lap_graph_static_item4);

        } else {
            // More than five laps: items are created in code inside the horizontal scroller, and
            // removeAllViews first drops the items from the previous call.
            viewHelper.setVisible(R.id.lap_graph_dynamic);
            viewHelper.setGone(R.id.lap_graph_static);

            LinearLayout linearLayout = (LinearLayout) viewHelper.getView(R.id.lap_graph_dynamic_layout);
            linearLayout.removeAllViews();

            int defaultPaddingPx = getDefaultPaddingPx(cx);

            for (int i = 0; i < lapCount; i++) {
                StdWorkoutDetailsCardLapGraphItemView itemView = new StdWorkoutDetailsCardLapGraphItemView(cx);
                View spacerView = new View(cx);
                // Each item is defaultPaddingPx wide and each spacer a third of that, the widths
                // scrollToLap counts on.
                itemView.setLayoutParams(new FrameLayout.LayoutParams(defaultPaddingPx, LayoutParams.MATCH_PARENT));

                bindLapItem(itemView, i);
                spacerView.setLayoutParams(new FrameLayout.LayoutParams(defaultPaddingPx / 3, LayoutParams.MATCH_PARENT));

                linearLayout.addView(itemView);
                // There is no spacer after the last item, so n laps give n items and n - 1
                // spacers.
                if (i < lapCount-1) {
                    linearLayout.addView(spacerView);
                }

                lapItemViews.add(itemView);
            }
        }
    }

    private int getDefaultPaddingPx(@NonNull Context cx) {
        Resources resources = cx.getResources();
        assert resources != null;

        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        assert displayMetrics != null;

        // Converts 30 dp to pixels rounded to the nearest whole pixel: density 2.625 gives 78.75 +
        // 0.5, which casts to 79.
        return (int) (30*displayMetrics.density + 0.5f);
    }

    /**
     * 0 = Duration
     * 1 = Distance
     * 2 = Speed
     * 3 = Cadence
     * 4 = Heartrate
     * 5 = Power
     */
    public void setLapDataType(int selectedIdx, int dataTypeIdx) {
        // Highlighting runs before the empty check, so it applies whenever item views exist. A
        // selectedIdx outside 0 to size - 1 leaves every item unhighlighted.
        for (int idx = 0, ns = lapItemViews.size(); idx < ns; idx++) {
            StdWorkoutDetailsCardLapGraphItemView itemView = lapItemViews.get(idx);

            assert itemView != null;

            itemView.setHighlighted(idx == selectedIdx);
        }

        if (laps.isEmpty() || lapItemViews.isEmpty()) {
            logger.warn("setLapDataType no laps", dataTypeIdx);
            return;
        }

        final int lapCount = laps.size();

        StdPeriod lap;
        double lapValue;
        // Starts at -1, the value getLapValue returns for an unknown dataTypeIdx, so -1 after the
        // loop means no usable value was found.
        double maxValue = -1;

        for (int i = 0; i < lapCount; i++) {
            lap = laps.get(i);
            if (lap == null)
                continue;

            lapValue = getLapValue(dataTypeIdx, lap);

            if (lapValue > maxValue)
                maxValue = lapValue;
        }

        for (int i = 0; i < lapCount; i++) {
            lap = laps.get(i);
            if (lap == null)
                continue;

            lapValue = getLapValue(dataTypeIdx, lap);

            // Index i is in range because setLaps added one view per lap, or five views for the
            // fixed row, which never holds more than five laps.
            StdWorkoutDetailsCardLapGraphItemView lapView = lapItemViews.get(i);

            assert lapView != null;

            // Each bar is sized from lapValue against the largest lap, so laps of 120, 300 and 240
            // give bars relative to 300. If no maximum was found, every bar gets 1 of 1.
            if (maxValue != -1) {
                lapView.setBarHeight(lapValue, maxValue);
            } else {
                logger.warn("setLapDataType no max");
                lapView.setBarHeight(1, 1);
            }
        }
    }

    private double getLapValue(int dataTypeIdx, @NonNull StdPeriod lap) {
        switch (dataTypeIdx) {
            case 0:
                return lap.getValue(CruxDataType.DURATION_ACTIVE, CruxAvgType.ACCUM, 0);
            case 1:
                return lap.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM, 0);
            case 2:
                return lap.getValue(CruxDataType.DISTANCE, CruxAvgType.ACCUM_OVER_TIME, 0);
            case 3:
                return lap.getValue(CruxDataType.REVS, CruxAvgType.ACCUM_OVER_TIME, 0);
            case 4:
                // Heart rate is the only value scaled, by 60. Bars are drawn relative to the
                // largest lap, so the factor does not change their heights.
                return 60*lap.getValue(CruxDataType.HEART_BEATS, CruxAvgType.ACCUM_OVER_TIME, 0);
            case 5:
                return lap.getValue(CruxDataType.WORK, CruxAvgType.ACCUM_OVER_TIME, 0);
        }

        // An index outside 0 to 5 yields -1 for every lap, which leaves maxValue at -1 and sends
        // setLapDataType to its fallback bar height.
        return -1;
    }

    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Attaches the inflated layout to this view, so the viewHelper lookups of the lap_graph
        // ids resolve inside it.
        inflater.inflate(R.layout.std_workout_details_card_lap_graph_view, this, true);
    }

    private void bindLapItem(@NonNull StdWorkoutDetailsCardLapGraphItemView v, int lapIdx) {
        // The label is one-based, while the tag, and so the index passed to the listener, stays
        // zero-based.
        v.setText(lapIdx + 1);
        v.setTag(lapIdx);
        v.setOnClickListener(lapClickListener);
    }

    public void setOnLapSelectionListener(@Nullable LapSelectionListener lapSelectionListener) {
        this.lapSelectionListener = lapSelectionListener;
    }
}
