package com.ralrevio.fitness.ui.kickr

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import com.ralrevio.support.ui.common.BaseActivity

/**
 * Hosts the power meter selection screen for the sensor passed in the "sensorId" extra.
 */
class WFPowerMeterSelectActivity : BaseActivity() {

    companion object {
        private const val TAG = "WFPowerMeterSelectAct"

        fun launch(context: Context, sensorId: Int) {
            val intent = Intent(context, WFPowerMeterSelectActivity::class.java).apply {
                // The "sensorId" key must match the one read in createFragment.
                putExtra("sensorId", sensorId)
            }
            context.startActivity(intent)
        }
    }

    override fun getLogTag(): String {
        return TAG
    }

    override fun createFragment(): WFPowerMeterSelectFragment {
        // A missing extra, or no intent at all, reaches the fragment as -1.
        return WFPowerMeterSelectFragment.newInstance(intent?.getIntExtra("sensorId", -1) ?: -1)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Only finish when the content has not handled the back navigation itself
            if (!getContentFragment().handleBackPressed())
                getActivity().finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
