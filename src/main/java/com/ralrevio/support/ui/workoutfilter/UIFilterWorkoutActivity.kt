/*
 * Hosts the workout filter screen, started for a result with no extras. createFragment builds a
 * new UIFilterWorkoutFragment with no arguments on each call, and the toolbar home button just
 * closes the activity.
 */
package com.ralrevio.support.ui.workoutfilter

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ralrevio.common.log.Logger
import com.ralrevio.support.ui.R
import com.ralrevio.support.ui.common.BaseActivity
import kotlin.jvm.JvmStatic

class UIFilterWorkoutActivity : BaseActivity() {

    companion object {

        private val TAG = "UIFilterWorkoutActivity"

        @JvmStatic
        fun launch(activity: Activity) {
            Logger.log(TAG, "launch")
            val intent = Intent(activity, UIFilterWorkoutActivity::class.java)
            // Request code 0 is the same code the trim editor's launch uses.
            activity.startActivityForResult(intent, 0)
        }
    }

    override fun getLogTag(): String = TAG

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.l0(ContextCompat.i(this, R.drawable.ic_action_bar_back))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            // Home finishes at once and never asks the fragment to handle back navigation first,
            // unlike the power meter screen.
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun createFragment(): Fragment {
        return UIFilterWorkoutFragment()
    }
}
