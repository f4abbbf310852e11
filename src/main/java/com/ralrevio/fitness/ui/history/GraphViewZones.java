/*
 * Draws full-height coloured bands along the time axis of a GraphView. setWorkoutIntervals draws a
 * workout's active and paused stretches, and setZones draws heart-rate zone entries using
 * ZonePalette colours. Each setter clears the graph, adds its bands, fits the view to the data and
 * invalidates it. initGraph shows two placeholder bands until one of the setters is called, and
 * animateIn stretches the whole graph horizontally from zero width.
 */
package com.ralrevio.fitness.ui.history;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrevio.common.collections.ItemList;
import com.ralrevio.fitness.ZonePalette;
import com.ralrevio.fitness.analysis.summary.ZoneEntry;
import com.ralrevio.fitness.analysis.series.MetricType;
import com.ralrevio.fitness.analysis.series.ZoneSeries;
import com.ralrevio.fitness.model.entity.Interval;
import com.ralrevio.fitness.model.entity.Workout;
import com.ralrevio.support.graph.Band;
import com.ralrevio.support.graph.GraphView;
import com.ralrevio.support.graph.Marker;
import com.ralrevio.support.graph.Point2;

public class GraphViewZones extends RelativeLayout
{
	private GraphView graphView;

	public GraphViewZones(Context context)
	{
		super(context);
		initGraph();
	}

	public GraphViewZones(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGraph();
	}

	public GraphViewZones(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initGraph();
	}
	
	public GraphViewZones(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initGraph();
	}

	public void setWorkoutIntervals(Workout workout)
	{
		graphView.clear();
		
		// Band x positions are milliseconds from the workout start.
		long t0 = workout.getStartTimeMs();
		long t1 = 0;
		long t2 = 0;
		// null means no interval seen yet; otherwise it holds the state of the current run.
		Boolean active = null;
		
		// Merge consecutive intervals of the same state into one band
		for (Interval interval : workout.getIntervals(true))
		{
			// On a state change the previous run is written as one band. Active 0–10 s, active
			// 10–20 s and paused 20–25 s give a red band 0–20000 and a gray band 20000–25000.
			if ((active == null) || (active.booleanValue() != interval.isActive()))
			{
				if (active != null)
				{
					int color = active ? Color.RED : Color.GRAY;
					Band band = new Band(t1, t2, 0.0f, 1.0f, color);
					graphView.addBand(band);
				}	
				
				// The new run starts at this interval's own start, so any gap before it stays
				// unbanded.
				t1 = interval.getStartTimeMs() - t0;
			}
			
			// Each interval pushes the run's end out to its own end.
			t2 = interval.getEndTimeMs() - t0;
			active = interval.isActive();
		}
		
		// Writes the final run. With no intervals, active stays null and no band is written.
		if (active != null)
		{
			int color = active ? Color.RED : Color.GRAY;
			Band band = new Band(t1, t2, 0.0f, 1.0f, color);
			graphView.addBand(band);
		}
		
		graphView.fitToData();
		graphView.invalidate();
	}
	
	public void setZones(ZoneSeries zoneSeries, MetricType metricType)
	{
		graphView.clear();
		
		if (metricType == MetricType.HEARTRATE_BPM)
		{
			ItemList<ZoneEntry> zoneEntries = zoneSeries.getEntries();
			
			Marker zeroMarker = new Marker(new Point2(0, 0), 0, 1);
			graphView.addMarker(zeroMarker);
			
			for (ZoneEntry zoneEntry : zoneEntries)
			{
				// Zone entry times are used as given, with no workout-start offset subtracted.
				long t0 = zoneEntry.getStartTime();
				long t1 = zoneEntry.getEndTime();
				
				int zoneIndex = zoneEntry.getZone();
				// The zone index indexes the palette directly, so it must lie within ZONE_COLORS.
				int color = ZonePalette.ZONE_COLORS[zoneIndex];
				
				Band band = new Band(t0, t1, 0.0f, 1.0f, color);
				
				graphView.addBand(band);
			}
		}
		
		// This fit runs for every metric, so a call with a metric other than heart rate leaves a
		// cleared graph.
		graphView.fitToDataWithMargins(0.03f, 0.0f);
		graphView.invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		graphView.setViewSize(w, h);
		graphView.invalidate();
	}

	private void initGraph()
	{
		// Placeholder bands shown until a setter replaces them.
		graphView = new GraphView(getContext(), 0, 0, null);
		
		Band b1 = new Band(0.0f, 1.0f, 0.0f, 1.0f, Color.RED);
		graphView.addBand(b1);
		
		Band b2 = new Band(3.0f, 5.0f, 0.0f, 1.0f, Color.GREEN);
		graphView.addBand(b2);
		
		removeAllViews();
		addView(graphView);
		
		graphView.fitToData();
		graphView.invalidate();
		invalidate();
	}
	
	public void animateIn()
	{
        // No pivot is set, so the view's default centre pivot makes the graph grow outward from
        // the middle.
        ObjectAnimator xScale = ObjectAnimator.ofFloat(graphView, View.SCALE_X, 0f, 1f);

        xScale.start();
	}
}
