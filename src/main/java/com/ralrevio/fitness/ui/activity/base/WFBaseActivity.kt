/*
 * Base activity that applies the app theme and edge-to-edge layout before super.onCreate, picks an
 * exit animation in finish, and locks or frees the screen orientation. checkOrientation runs once
 * at creation and again whenever the system auto-rotate setting changes while the activity is
 * started, because the observer is registered in onStart and removed in onStop. Subclasses
 * override getNavigationDirection and isLandscapeOnly to change these choices.
 */
package com.ralrevio.fitness.ui.activity.base

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.database.ContentObserver
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.activity.enableEdgeToEdge
import com.ralrevio.fitness.R
import com.ralrevio.support.managers.StdActivity

abstract class WFBaseActivity: StdActivity() {

    companion object {
        /** Exit animation: slide current activity from top to bottom */
        const val NAV_DIRECTION_TOP_BOTTOM = 0
        /** Exit animation: slide current activity from left to right */
        const val NAV_DIRECTION_LEFT_RIGHT = 1
    }

    private val mRotationObserver =
        object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean) {
                checkOrientation()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it is in effect when the window is
        // created.
        setTheme(R.style.AppTheme_NoActionBar)
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        checkOrientation()
    }

    override fun finish() {
        super.finish()
        // Calling overridePendingTransition right after finish sets the exit animation; any value
        // other than NAV_DIRECTION_TOP_BOTTOM falls through to the horizontal slide.
        if (getNavigationDirection() == NAV_DIRECTION_TOP_BOTTOM) {
            overridePendingTransition(R.anim.slide_top_to_bottom_in, R.anim.slide_top_to_bottom_out)
        } else {
            overridePendingTransition(R.anim.slide_left_to_right_in, R.anim.slide_right_to_left_out)
        }
    }

    override fun onStart() {
        super.onStart()
        // Register orientation content observer.
        contentResolver.registerContentObserver(
            Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION),
            true,
            mRotationObserver
        )
    }

    override fun onStop() {
        super.onStop()
        // Unregister orientation content observer.
        contentResolver.unregisterContentObserver(mRotationObserver)
    }

    open fun getNavigationDirection() = NAV_DIRECTION_LEFT_RIGHT

    open fun isLandscapeOnly() = false

    open fun checkOrientation() {
        // Auto-rotate counts as on only when the setting is exactly 1; a missing setting reads as
        // 0, which means off.
        val isAutoRotate = Settings.System.getInt(
            contentResolver,
            Settings.System.ACCELEROMETER_ROTATION,
            0
        ) == 1
        val orientation = resources.configuration.orientation
        // Precedence runs in this order: landscape-only subclasses first, then tablets, then
        // phones.
        if (isLandscapeOnly()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else if (resources.getBoolean(R.bool.isTablet)) {
            if (isAutoRotate) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            } else {
                // With auto-rotate off, a tablet held in landscape locks to landscape and one held
                // in portrait locks to portrait, so the current orientation is frozen.
                requestedOrientation =
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    else
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        } else {
            // always portrait on phones
            if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }
}
