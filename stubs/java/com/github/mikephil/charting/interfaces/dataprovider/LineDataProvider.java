// MPAndroidChart (com.github.mikephil.charting), not served by any registry: a plain stand-in
// written from the app's callers. The chart that draws line data.
package com.github.mikephil.charting.interfaces.dataprovider;

public interface LineDataProvider {
}
