// MPAndroidChart (com.github.mikephil.charting), not served by any registry: a plain stand-in
// written from the app's callers. A series drawn as bars.
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    private int barBorderColor = 0xFF000000;
    private float barBorderWidth;
    private int highLightAlpha = 120;

    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }

    public void setBarBorderColor(int barBorderColor) {
        this.barBorderColor = barBorderColor;
    }

    public void setBarBorderWidth(float barBorderWidth) {
        this.barBorderWidth = barBorderWidth;
    }

    public void setHighLightAlpha(int highLightAlpha) {
        this.highLightAlpha = highLightAlpha;
    }
}
