/*
 * Starts an activity, with or without a request code, then calls overridePendingTransition so the
 * given enter and exit animations replace the default transition.
 */
package com.ralrevio.compose.extensions

import android.app.Activity
import android.content.Intent

fun Activity.startActivity(intent: Intent, enterAnim: Int, exitAnim: Int) {
    startActivity(intent)
    overridePendingTransition(enterAnim, exitAnim)
}

fun Activity.startActivityForResult(intent: Intent, requestCode: Int, enterAnim: Int, exitAnim: Int) {
    startActivityForResult(intent, requestCode)
    overridePendingTransition(enterAnim, exitAnim)
}
