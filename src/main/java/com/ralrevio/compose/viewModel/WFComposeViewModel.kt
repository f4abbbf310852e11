/*
 * Abstract view model base: subclasses must supply a tag string and may override any of the empty
 * polling and lifecycle hooks, each of which receives a Context.
 */
package com.ralrevio.compose.viewModel

import android.content.Context
import androidx.lifecycle.ViewModel

/**
 * Base class for the Compose view models
 */
abstract class WFComposeViewModel : ViewModel() {

    abstract fun TAG(): String

    open fun onPoll(pollCountSec: Long, context: Context) {
    }

    open fun onStart(context: Context) {}
    open fun onStop(context: Context) {}

    open fun onResume(context: Context) {
    }

    open fun onPause(context: Context) {
    }

    open fun onDestroy(context: Context) {
    }

}
