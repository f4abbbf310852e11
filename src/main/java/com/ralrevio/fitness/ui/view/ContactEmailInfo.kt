package com.ralrevio.fitness.ui.view

/**
 * Details for a contact email, used to let the user select one from several emails.
 *
 * @property type The type of email.
 * @property email The contact's email address.
 */
internal data class ContactEmailInfo(
    val type: String,
    val email: String,
)
