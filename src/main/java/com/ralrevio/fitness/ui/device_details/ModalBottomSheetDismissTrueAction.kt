/*
 * Dismiss action that reports a delete request by calling onDismissRequest(true).
 */
package com.ralrevio.fitness.ui.device_details

internal class ModalBottomSheetDismissTrueAction(private val onDismissRequest: (delete: Boolean) -> Unit) : Function0<Unit> {
    override fun invoke() = onDismissRequest(true)
}
