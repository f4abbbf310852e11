/*
 * Base for platform lifecycle listeners, holding the app and protected-data state. Both states
 * start as FOREGROUNDED and AVAILABLE, can be read publicly and can be set only inside the module.
 */
package com.ralrevio.kotlin_common.platform

import com.ralrevio.kotlin_common.KApplicationProtectedDataState
import com.ralrevio.kotlin_common.KApplicationState

abstract class KAppLifecycleListener() {

    companion object {
        const val TAG = "KAppLifecycleListener"
    }

    var appProtectedDataState: KApplicationProtectedDataState = KApplicationProtectedDataState.AVAILABLE
        internal set

    var appState: KApplicationState = KApplicationState.FOREGROUNDED
        internal set

    abstract fun startListening()

    abstract fun stopListening()
}
