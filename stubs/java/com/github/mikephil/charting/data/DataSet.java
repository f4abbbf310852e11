// MPAndroidChart (com.github.mikephil.charting), not served by any registry: a plain stand-in
// written from the app's callers. A labelled series of entries with its colours and settings; it keeps its y range.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;

import java.util.List;

public abstract class DataSet<T extends Entry> {

    protected final List<T> entries;
    protected final String label;
    protected int[] colors = {0xFF8CEAFF};
    protected YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    protected boolean highlightEnabled = true;
    protected int highLightColor = 0xFFBB73;
    private float yMin = Float.MAX_VALUE;
    private float yMax = -Float.MAX_VALUE;

    public DataSet(List<T> entries, String label) {
        this.entries = entries;
        this.label = label;
        notifyDataSetChanged();
    }

    /**
     * A null entry throws here, where MPAndroidChart returns false, and only the y range is
     * updated, while the library also tracks x bounds.
     */
    public boolean addEntry(T entry) {
        entries.add(entry);
        yMin = Math.min(yMin, entry.getY());
        yMax = Math.max(yMax, entry.getY());
        return true;
    }

    public T getEntryForIndex(int index) {
        return entries.get(index);
    }

    /** Call after changing entries in place. */
    public void notifyDataSetChanged() {
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (T entry : entries) {
            yMin = Math.min(yMin, entry.getY());
            yMax = Math.max(yMax, entry.getY());
        }
    }

    public float getYMin() {
        return yMin;
    }

    public void setColor(int color) {
        colors = new int[]{color};
    }

    public void setColors(int... colors) {
        this.colors = colors.clone();
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    public void setHighlightEnabled(boolean highlightEnabled) {
        this.highlightEnabled = highlightEnabled;
    }

    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }
}
