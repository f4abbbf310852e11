/*
 * Plots one metric of a SampleSeries inside a GraphView held by this layout. Each value is
 * smoothed, converted to display units and drawn as red polylines that break wherever a sample has
 * no value, with an optional blue average line and black markers at the lowest and highest points.
 * Construction shows a placeholder zigzag line, which plotData clears before rebuilding the graph
 * and fitting it to the new data. onSizeChanged passes the layout's size on to the graph so that
 * it redraws at the new dimensions.
 */
package com.ralrevio.fitness.ui.history;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ralrevio.common.math.Smoother;
import com.ralrevio.fitness.analysis.series.MetricType;
import com.ralrevio.fitness.analysis.series.MinMaxTracker;
import com.ralrevio.fitness.analysis.series.Sample;
import com.ralrevio.fitness.analysis.series.SampleSeries;
import com.ralrevio.fitness.analysis.series.SummaryType;
import com.ralrevio.support.graph.DataLimits;
import com.ralrevio.support.graph.GraphView;
import com.ralrevio.support.graph.Marker;
import com.ralrevio.support.graph.Point2;
import com.ralrevio.support.graph.Polyline;

public class GraphViewAMM extends RelativeLayout
{
	/**
	 * Sets the stride so the loop visits fewer than 400 samples: 1000 samples give stride 5 and
	 * 200 points, while 399 samples give stride 1 and all 399 points.
	 */
	private static final int SAMPLE_DIVISOR = 200;
	
	/**
	 * Created once in initGraph and reused; every plot clears and refills it.
	 */
	private GraphView graphView;

	/**
	 * Every constructor ends in initGraph, so graphView is set once construction returns.
	 */
	public GraphViewAMM(Context context)
	{
		super(context);
		initGraph();
	}

	public GraphViewAMM(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initGraph();
	}

	public GraphViewAMM(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initGraph();
	}
	
	public GraphViewAMM(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		initGraph();
	}

	public void reset()
	{
	}
	
	/**
	 * Plots the given metric of the samples, optionally with an average line.
	 * 
	 * @return Number of samples displayed
	 */
	public int plotData(final SampleSeries samples, final MetricType metric, final boolean plotAverage)
	{
		// Clearing first drops the placeholder line from initGraph or the lines from the previous
		// plot.
		graphView.clear();
		
		int displayed = 0;
		
		int ns = samples.size();
		// Integer division gives 0 for fewer than 200 samples, so the max keeps the stride at 1
		// and the loop still advances.
		int stride = Math.max(ns / SAMPLE_DIVISOR, 1);
		
		double value;
		float f;
		
		// One Smoother instance is fed every non-null value in order, including values on either
		// side of a gap.
		Smoother smoother = new Smoother(0.2);
		MinMaxTracker tracker = new MinMaxTracker();
		
		Polyline graphLine = null;
		for (int i = 0; i < ns; i += stride)
		{
			Sample sample = samples.get(i);
			Double d = sample.getValue(metric);
						
			if (d != null)
			{
				long time = sample.getTimeMs();
				value = d;
				// Smoothing runs on the raw metric value before display conversion, so the line
				// and the tracker both get the smoothed, converted value.
				value = smoother.smooth((float) value);
				f = (float) metric.toDisplayValue((float) value);
				
				// The tracker sees the same values that are drawn, so the min and max markers sit
				// on the line.
				tracker.add(time, f);
				
				// A gap in the data starts a new line
				if (graphLine == null)
				{
					graphLine = new Polyline(Color.RED, 5);
					graphView.addPolyline(graphLine);
				}
				
				graphLine.addPoint(new Point2(time, f));
				displayed++;
			}
			else
			{
				// Dropping the reference makes the next non-null sample open a fresh polyline; the
				// finished one stays in graphView.
				graphLine = null;
			}
		}
		
		// The fit runs before the average line and markers are added, so the limits read next come
		// from the sample lines alone.
		graphView.fitToDataWithMargins(0.03f, 0.1f);
		
		DataLimits dataLimits = graphView.getDataLimits();
		if (plotAverage)
		{
			Double avg = samples.getSummary().getValue(metric, SummaryType.AVG);
			
			// The average line spans the fitted time range from its first to its last x value.
			final float time0 = dataLimits.getMinX();
			final float time1 = dataLimits.getMaxX();
			
			if (avg != null)
			{
				final float avgValue = (float) metric.toDisplayValue(avg.floatValue());
				final float y = dataLimits.getMinY() + (dataLimits.getRangeY() / 2);
				// Offset of the second point: one hundredth of the x range, but at least 1; a
				// 60000 ms range gives 600.
				final float x = Math.max(dataLimits.getRangeX() / 100.0f, 1.0f);
				
				Polyline avgLine = new Polyline(Color.BLUE, 3);
				avgLine.addPoint(new Point2(time0, avgValue));
				avgLine.addPoint(new Point2(time0 + x, avgValue));
				avgLine.addPoint(new Point2(time1, avgValue));
				
				graphView.addPolyline(avgLine);
				
				Polyline lower = new Polyline(Color.GRAY, 3);
				lower.addPoint(new Point2(time0, y));
			}
		}
		
		Double maxValue;
		
		// Max and min markers use the tracker's times and smoothed display values.
		maxValue = tracker.getMax();
		if (maxValue != null)
		{			
			final float x = tracker.getMaxTime().floatValue();
			final float y = maxValue.floatValue();
			
			Marker markerMax = new Marker(x, y, Color.BLACK, 10);
			graphView.addMarker(markerMax);
		}

		maxValue = tracker.getMin();
		if (maxValue != null)
		{			
			final float x = tracker.getMinTime().floatValue();
			final float y = maxValue.floatValue();

			Marker markerMin = new Marker(x, y, Color.BLACK, 10);
			graphView.addMarker(markerMin);
		}
		
		graphView.invalidate();
		
		// Counts only visited samples that had a value: 1000 samples at stride 5 with 10 null
		// visits return 190.
		return displayed;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Hands the new size to the graph, which keeps no reference to this layout.
		graphView.setViewSize(w, h);
		graphView.invalidate();
	}

	private void initGraph()
	{
		// Placeholder square wave, shown until plotData replaces it.
		final Polyline timeLine = new Polyline(Color.RED, 5);
		
		timeLine.addPoints(new Point2(0, 0), new Point2(0, 10),
				new Point2(5, 10), new Point2(5, 0),
				new Point2(10, 0), new Point2(10, 10));
		
		graphView = new GraphView(getContext(), 0, 0, null);
		graphView.addPolyline(timeLine);
		
		// Clearing first leaves graphView as the only child.
		removeAllViews();
		addView(graphView);
		
		graphView.fitToDataWithMargins(0.03f, 0.1f);
		graphView.invalidate();
		invalidate();
	}
}
