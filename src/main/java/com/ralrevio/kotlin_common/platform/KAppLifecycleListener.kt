package com.ralrevio.kotlin_common.platform

import com.ralrevio.kotlin_common.KApplicationProtectedDataState
import com.ralrevio.kotlin_common.KApplicationState

actual abstract class KAppLifecycleListener actual constructor() {

    companion object {
        const val TAG = "KAppLifecycleListener"
    }

    /**
     * These defaults stay until a subclass in this module updates them, because the setters are
     * internal.
     */
    actual var appProtectedDataState: KApplicationProtectedDataState = KApplicationProtectedDataState.AVAILABLE
        internal set

    actual var appState: KApplicationState = KApplicationState.FOREGROUNDED
        internal set

    actual abstract fun startListening()

    actual abstract fun stopListening()
}
