package com.ralrevio.fitness.ui.view

/**
 * Details for a prompt which shows the user multiple emails associated with a contact and allows
 * them to select one.
 *
 * @property displayName The contact's name.
 * @property emails All the contact's emails.
 */
internal data class SelectContactEmailPromptInfo(
    val displayName: String,
    val emails: List<ContactEmailInfo>,
)
