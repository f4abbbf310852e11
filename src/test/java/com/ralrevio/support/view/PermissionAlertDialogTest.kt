/*
 * Shows a PermissionAlertDialog in a plain Activity that Robolectric creates and resumes. The
 * builder gets only text: a message and two button labels. The test checks that the dialog
 * returned by show is showing.
 */
package com.ralrevio.support.view

import android.app.Activity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PermissionAlertDialogTest {

    /** A dialog built as in the class example, with no icon or message color set, shows. */
    @Test
    fun dialogWithoutColorsShows() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        val dialog = PermissionAlertDialog.Builder()
            .setMessage("This is the default text.")
            .setNegativeButton("Later")
            .setPositiveButton("Settings")
            .show(activity)

        assertTrue(dialog.isShowing)
    }
}
