package com.ralrevio.fitness.ui.view

/**
 * Dismisses the prompt with the contact's display name and no email.
 */
internal class DismissWithoutEmail(
    private val onDismiss: (String, String?) -> Unit,
    private val promptInfo: SelectContactEmailPromptInfo
) : () -> Unit {
    /**
     * A null email means no address was chosen. The name is still passed.
     */
    override fun invoke() = onDismiss(promptInfo.displayName, null)
}
