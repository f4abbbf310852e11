/*
 * Puts the given activity into picture-in-picture mode with default parameters when invoked.
 */
package com.ralrevio.fitness.ui.activity

import android.app.PictureInPictureParams

class EnterPictureInPictureAction(private val activity: WFPlayrActivity) : () -> Unit {
    override fun invoke() {
        activity.enterPictureInPictureMode(
            PictureInPictureParams.Builder().build()
        )
    }
}
