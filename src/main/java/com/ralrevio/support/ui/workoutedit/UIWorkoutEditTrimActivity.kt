/*
 * Opens the trim editor for a standard workout. The launch method writes the StdWorkoutParams into
 * the intent under the "stdWorkoutId" key and starts this activity for a result. createFragment
 * reads the params back from the launch arguments with the same key and builds the trim fragment
 * from them.
 */
package com.ralrevio.support.ui.workoutedit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ralrevio.common.log.Logger
import com.ralrevio.support.stdworkout.StdWorkoutParams
import com.ralrevio.support.ui.R
import com.ralrevio.support.ui.common.BaseActivity
import kotlin.jvm.JvmStatic

class UIWorkoutEditTrimActivity : BaseActivity() {

    companion object {

        private val TAG = "UIWorkoutEditTrimActivity"

        @JvmStatic
        fun launch(activity: Activity, stdWorkoutId: StdWorkoutParams) {
            Logger.logArgs(TAG, "launch", stdWorkoutId)
            val intent = Intent(activity, UIWorkoutEditTrimActivity::class.java)
            stdWorkoutId.putTo(intent, "stdWorkoutId")
            activity.startActivityForResult(intent, 0)
        }
    }

    /**
     * Null until createFragment runs, and it stays null if the launch arguments held no readable
     * params.
     */
    private var stdWorkoutId: StdWorkoutParams? = null

    override fun getLogTag(): String = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.l0(ContextCompat.i(this, R.drawable.ic_action_bar_back))
    }

    override fun createFragment(): Fragment? {
        // If the params cannot be read, the error is logged and no fragment is returned.
        stdWorkoutId = StdWorkoutParams.from(getLaunchArgs(), "stdWorkoutId")

        return stdWorkoutId?.let {
            UIWorkoutEditTrimFragment.newInstance(it)
        } ?: run {
            Logger.logError(TAG, "createFragment invalid args")

            null
        }
    }
}
