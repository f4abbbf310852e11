// MPAndroidChart (com.github.mikephil.charting), not served by any registry: a plain stand-in
// written from the app's callers. A chart's y axis.
package com.github.mikephil.charting.components;

public class YAxis {

    /** The axis a data set is plotted against. */
    public enum AxisDependency {
        LEFT, RIGHT
    }
}
