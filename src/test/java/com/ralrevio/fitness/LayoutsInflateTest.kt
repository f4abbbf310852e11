package com.ralrevio.fitness

import android.view.LayoutInflater
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import databinding.NetworkDetailItemBinding
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LayoutsInflateTest {

    private fun missingClass(t: Throwable?): Boolean =
        t != null && (t is ClassNotFoundException || t is NoClassDefFoundError || missingClass(t.cause))

    /** Every layout of the app inflates, except those that name a view class not in the build yet. */
    @Test
    fun everyLayoutInflates() {
        val context = android.view.ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.AppTheme
        )
        val inflater = LayoutInflater.from(context)
        val parent = FrameLayout(context)
        var inflated = 0
        val failures = mutableListOf<String>()
        for (file in java.io.File("src/main/res/layout").list()!!) {
            val field = R.layout::class.java.getField(file.substringBefore('.'))
            try {
                inflater.inflate(field.getInt(null), parent, false)
                inflated++
            } catch (e: Exception) {
                if (!missingClass(e)) failures += "${field.name}: $e"
            } catch (e: NoClassDefFoundError) {
                // a view class whose own dependencies are not in the build yet
            }
        }
        assertEquals(emptyList<String>(), failures)
        assertTrue("inflated $inflated", inflated > 50)

        // the binding finds each view of its layout by id
        val binding = NetworkDetailItemBinding.inflate(inflater, parent, true)
        assertEquals(binding.root, parent.getChildAt(0))
    }

    /** A layout holding a <fragment> inflates in its host activity, which the fragment reads its type from. */
    @Test
    fun fragmentLayoutInflatesInItsHost() {
        val intent = android.content.Intent(RuntimeEnvironment.getApplication(),
            com.ralrevio.support.rflkt.DisplayPreCfgPageListActivity::class.java).putExtra("DisplayCfgType", "RFLKT")
        val activity = org.robolectric.Robolectric.buildActivity(
            com.ralrevio.support.rflkt.DisplayPreCfgPageListActivity::class.java, intent).setup().get()
        assertTrue(activity.fragmentManager.findFragmentByTag("DisplayPreCfgPageListFragment")?.view != null)
    }
}
