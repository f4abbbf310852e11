/*
 * Completes a plugin call with a preset success flag when run.
 */
package com.ralrevio.kotlin_common.plugin

internal class SelectRouteResult(
    private val call: KPluginCall,
    private val ok: Boolean
) {
    fun run() {
        call.resolveCompleted(ok)
    }
}
