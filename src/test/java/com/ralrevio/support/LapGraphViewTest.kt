/*
 * Drives the workout details lap graph with fake laps, built as dynamic proxies that answer only
 * distance. It checks which layout shows: a fixed row of item views for a few laps, a dynamic row
 * for more, and neither for a single lap. Bar heights are checked in pixels after scaling by the
 * screen density.
 */
package com.ralrevio.support

import android.view.View
import android.widget.LinearLayout
import com.ralrevio.crux.track.CruxDataType
import com.ralrevio.support.history.StdWorkoutDetailsCardLapGraphItemView
import com.ralrevio.support.history.StdWorkoutDetailsCardLapGraphView
import com.ralrevio.support.stdworkout.StdPeriod
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LapGraphViewTest {

    /** A lap whose distance is the given metres (the only value the graph reads here). */
    private fun lap(distance: Double): StdPeriod = Proxy.newProxyInstance(
        StdPeriod::class.java.classLoader, arrayOf(StdPeriod::class.java)
    ) { _, method, args ->
        if (method.name == "getValue" && args?.size == 3) (if (args[0] == CruxDataType.DISTANCE) distance else 0.0) else null
    } as StdPeriod

    /**
     * Finds a child view by id and throws NullPointerException if it is missing, so a wrong layout
     * fails at the lookup.
     */
    private fun View.v(id: Int): View = findViewById(id)!!

    /** Up to five laps fill the fixed row, with bars sized to the longest lap; more fill the scroller; one lap shows none. */
    @Test
    fun lapsFillTheRowOrTheScrollerWithScaledBars() {
        val context = RuntimeEnvironment.getApplication()
        val graph = StdWorkoutDetailsCardLapGraphView(context)
        // Density converts the expected dp heights to pixels, with the same +0.5 rounding used in
        // the assertion below.
        val density = context.resources.displayMetrics.density

        graph.setLaps(listOf(lap(500.0), lap(1000.0), lap(250.0)))
        // The fixed-row checks follow a setLapDataType call, while the seven-lap check relies on
        // setLaps alone.
        graph.setLapDataType(1, 1)
        assertEquals(View.VISIBLE, graph.v(R.id.lap_graph_static).visibility)
        assertEquals(View.GONE, graph.v(R.id.lap_graph_static_item3).visibility)
        val bars = listOf(R.id.lap_graph_static_item0, R.id.lap_graph_static_item1, R.id.lap_graph_static_item2)
            .map { graph.v(it).v(R.id.lap_graph_item_bar).layoutParams.height }
        // The longest lap, 1000 m, gets 80 dp and the others scale to it: 500 m gives 40 dp and
        // 250 m gives 20 dp, each rounded to whole pixels.
        assertEquals(listOf((40 * density + 0.5).toInt(), (80 * density + 0.5).toInt(), (20 * density + 0.5).toInt()), bars)

        // These are seven laps of 0, 100 and so on up to 600 m, enough that the fixed row is
        // hidden and the dynamic layout is used.
        graph.setLaps(List(7) { lap(100.0 * it) })
        assertEquals(View.GONE, graph.v(R.id.lap_graph_static).visibility)
        val row = graph.v(R.id.lap_graph_dynamic_layout) as LinearLayout
        // Of the 13 children, 7 are lap items, so the row holds 6 other views besides them.
        assertEquals(13, row.childCount)
        assertEquals(7, (0 until row.childCount).count { row.getChildAt(it) is StdWorkoutDetailsCardLapGraphItemView })

        // A single lap is expected to hide the fixed row even after the data type is set again.
        graph.setLaps(listOf(lap(500.0)))
        graph.setLapDataType(1, 1)
        assertEquals(View.GONE, graph.v(R.id.lap_graph_static).visibility)
    }
}
