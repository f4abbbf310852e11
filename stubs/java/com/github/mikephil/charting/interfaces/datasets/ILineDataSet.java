// MPAndroidChart (com.github.mikephil.charting), not served by any registry: a plain stand-in
// written from the app's callers. A series that a line chart draws.
package com.github.mikephil.charting.interfaces.datasets;

public interface ILineDataSet {
}
