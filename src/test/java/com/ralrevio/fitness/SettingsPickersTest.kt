/*
 * Robolectric tests of two settings widgets, each built in one themed context: the weight picker
 * is inflated from its dialog layout and its labels are checked before and after a unit switch,
 * and a display cell's value and units views are read back by id.
 */
package com.ralrevio.fitness

import android.view.LayoutInflater
import android.view.View
import android.view.ContextThemeWrapper
import android.widget.TextView
import com.ralrevio.fitness.ui.settings.WeightUnit
import com.ralrevio.fitness.ui.settings.dialog.PreferenceNumberPicker
import com.ralrevio.fitness.widget.DisplayCellView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsPickersTest {
    /**
     * Views are built under AppTheme rather than the bare application theme.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)

    /** The weight dialog's picker shows one label per value of its unit's range, and a unit change re-ranges it. */
    @Test
    fun weightPickerLabelsFollowItsUnit() {
        val root = LayoutInflater.from(context).inflate(R.layout.dialog_weight_number_picker, null)
        val picker = root!!.findViewById<PreferenceNumberPicker.WeightNumberPicker>(R.id.pref_num_picker)!!
        // One label per whole value from min to max inclusive, hence the +1; a range of 30..200
        // would give 171 labels.
        assertEquals(WeightUnit.KILOGRAMS.max - WeightUnit.KILOGRAMS.min + 1, picker.displayedValues.size)
        // Labels are indexed from minValue, so value 70 sits at index 70 - minValue.
        assertEquals("70 kg", picker.displayedValues[70 - picker.minValue])

        // setFormat re-ranges the picker, so the lookup below uses the new pound minimum.
        picker.setFormat(WeightUnit.POUNDS)
        assertEquals(WeightUnit.POUNDS.min, picker.minValue)
        assertEquals("154 lb", picker.displayedValues[154 - picker.minValue])
        // This formatter takes inches: 71 = 5*12 + 11.
        assertEquals("5' 11\"", WeightUnit.IMPERIAL_HEIGHT.format.format(71))
    }

    /** A display cell shows its title and value; its units keep their place while hidden. */
    @Test
    fun displayCellShowsUnitsOnlyWhenAsked() {
        val cell = DisplayCellView(context)
        cell.setTitle("Time")
        cell.setValue(42)
        cell.setUnits("hrs")
        assertEquals("42", cell.findViewById<TextView>(R.id.dcv_main)!!.text.toString())
        val units = cell.findViewById<TextView>(R.id.dcv_units)!!
        // Units stay INVISIBLE, keeping their space unlike GONE, even after setUnits.
        assertEquals(View.INVISIBLE, units.visibility)
        cell.setShowUnits(true)
        assertEquals(View.VISIBLE, units.visibility)
        assertEquals("hrs", units.text.toString())
    }
}
