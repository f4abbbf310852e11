/*
 * Shows a table of up to five entries, each with a title, a formatted duration, a percentage and a
 * coloured bar scaled to that entry's share of a total. setWorkout and setZones fill five parallel
 * arrays through setTitles, setColors and setValues. refresh then pushes those arrays into the
 * inflated views, so it has to be called after either setter before changes appear. Entries
 * without data are hidden: a null text hides its text view, and a negative scale hides its bar.
 */
package com.ralrevio.fitness.ui.history;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ZonePalette;
import com.ralrevio.fitness.analysis.series.MetricType;
import com.ralrevio.fitness.analysis.series.ZoneSeries;
import com.ralrevio.fitness.model.entity.Workout;
import com.ralrevio.fitness.ui.TimeFormatter;

public class GraphViewZoneTable extends RelativeLayout
{
	private View tableView;
	
    /**
     * Parallel arrays indexed by slot; slot i feeds child i of each row in the layout.
     */
    private final String titles[] = new String[5];
    private final String values[] = new String[5];
    private final String percentages[] = new String[5];
    
    private final float barScales[] = new float[5];
	private final int   colors[] = new int[5];
	
	public GraphViewZoneTable(Context context)
	{
		super(context);
		inflateLayout();
	}

	public GraphViewZoneTable(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		inflateLayout();
	}

	public GraphViewZoneTable(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		inflateLayout();
	}
	
	public GraphViewZoneTable(Context context, AttributeSet attrs, int defStyle, int res)
	{
		super(context, attrs, defStyle, res);
		inflateLayout();
	}
	
    private void inflateLayout()
    {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated with no parent, so the root's XML layout params are not applied
        // and WRAP_CONTENT is set explicitly instead.
        tableView = inflater.inflate(R.layout.graph_view_zone_table, null);
        tableView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        addView(tableView);
    }
    
    private static void fillRow(LinearLayout ll, String texts[])
    {
    	// The loop bound is the row's child count, so each row needs at most five children, and
    	// every child must be a TextView for the cast.
    	for (int i = 0; i < ll.getChildCount(); i++)
		{
			TextView textView = (TextView) ll.getChildAt(i);
			
			String text = texts[i];
			if (text != null)
			{
				textView.setText(text);
				textView.setVisibility(VISIBLE);
			}
			else
			{
				// GONE rather than INVISIBLE lets the remaining entries close up the space.
				textView.setVisibility(GONE);
			}
		}
    }
    
	public void refresh()
	{
		LinearLayout ll;
		ll = (LinearLayout) tableView.findViewById(R.id.gvz_titles);
		fillRow(ll, titles);
		
		ll = (LinearLayout) tableView.findViewById(R.id.gvz_values);
		fillRow(ll, values);
		
		ll = (LinearLayout) tableView.findViewById(R.id.gvz_percs);
		fillRow(ll, percentages);

		ll = (LinearLayout) tableView.findViewById(R.id.gvz_views);
		for (int i = 0; i < ll.getChildCount(); i++)
		{
			View view = ll.getChildAt(i);
			
			// A negative scale marks an unused bar
			if (barScales[i] >= 0)
			{
				view.setVisibility(VISIBLE);
				view.setBackgroundColor(colors[i]);
				// With the pivot on the left edge the bar grows rightward from its start instead
				// of from its centre.
				view.setPivotX(0);
				
	            // Every refresh replays the growth from zero; a scale of 0.25 ends at a quarter of
	            // the view's width.
	            ObjectAnimator xScale = ObjectAnimator.ofFloat(view, View.SCALE_X, 0f, barScales[i]);
	            xScale.start();
	            
			}
			else
			{
				view.setVisibility(GONE);
			}
		}
	}
	
	private void setTitles(String... _titles)
	{
	    // All slots are cleared first so titles from an earlier call with more entries don't
	    // linger; more than five arguments would index past the array.
	    for (int i = 0; i < titles.length; i++) titles[i] = null;
	    for (int i = 0; i < _titles.length; i++) titles[i] = _titles[i];
	}
	
	private void setColors(int... _colors)
	{
	    // The bound uses titles.length, which matches colors at five.
	    for (int i = 0; i < titles.length; i++) colors[i] = 0;
	    for (int i = 0; i < _colors.length; i++) colors[i] = _colors[i];
	}
	
	private void setValues(long total, long... _values)
    {	    
	    for (int i = 0; i < values.length; i++)
	    {
	    	values[i] = null;
	    	// -1 marks the bar as unused until a value fills the slot.
	    	barScales[i] = -1;
	    	percentages[i] = null;
	    }
	    
	    for (int i = 0; i < _values.length; i++)
	    {
	    	values[i] = TimeFormatter.format(_values[i]);
	    	// Float division gives the share: 15 minutes active out of 60 minutes total gives
	    	// scale 0.25.
	    	barScales[i] = (float)_values[i] / total;
	    	// Rounds to a whole percent: a third of the total shows as "33%".
	    	percentages[i] = Math.round(_values[i] * 100.0f / total) + "%";
	    }
	}

	public void setWorkout(Workout workout)
	{
		setTitles("ACTIVE", "PAUSED");
		setColors(Color.RED, Color.GRAY);
		// The total period is the denominator, active and paused fill the first two slots, and the
		// other three stay hidden.
		setValues(workout.getTotalPeriod().getDuration().getMs(), workout.getActivePeriod().getDuration().getMs(), workout.getPausedPeriod().getDuration().getMs());
	}
	
	public void setZones(ZoneSeries zoneSeries, MetricType metricType)
	{
		// Only heart-rate zones are filled; any other metric leaves the arrays as they were.
		if (metricType == MetricType.HEARTRATE_BPM)
		{
			// Zones are listed from the highest, index 4, down to 0, so the first slot is zone 4.
			setTitles("Spd/Pwr", "Anaerobic", "Aerobic", "Fat burn", "Warm up");
			setColors(ZonePalette.ZONE_COLORS[4], ZonePalette.ZONE_COLORS[3], ZonePalette.ZONE_COLORS[2], ZonePalette.ZONE_COLORS[1], ZonePalette.ZONE_COLORS[0]);
			
			setValues(
					zoneSeries.getTotalTime(), 
					zoneSeries.getTimeInZone(4), 
					zoneSeries.getTimeInZone(3), 
					zoneSeries.getTimeInZone(2), 
					zoneSeries.getTimeInZone(1), 
					zoneSeries.getTimeInZone(0));		
		}
	}
}
