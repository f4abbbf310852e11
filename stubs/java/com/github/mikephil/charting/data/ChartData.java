// MPAndroidChart (com.github.mikephil.charting), not served by any registry: a plain stand-in
// written from the app's callers. The data sets of one chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T> {

    protected final List<T> dataSets;
    private boolean drawValues = true;

    protected ChartData(List<T> dataSets) {
        this.dataSets = new ArrayList<>(dataSets);
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }
}
