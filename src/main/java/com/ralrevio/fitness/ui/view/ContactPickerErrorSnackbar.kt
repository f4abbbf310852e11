/*
 * Shows a short error-type snackbar on the scaffold's snackbar host. Its title depends on whether
 * the given email list is empty.
 */
package com.ralrevio.fitness.ui.view

import android.content.Context
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.R

internal class ContactPickerErrorSnackbar(
    private val scaffoldState: ScaffoldState,
    private val context: Context,
    private val emails: List<ContactEmailInfo>,
) {

    /**
     * An empty list gives the invalid-email string. Any entries, even just one, give the
     * empty-name title instead. This is a suspend call, so it must run from a coroutine.
     */
    suspend fun show() = scaffoldState.snackbarHostState.showSnackbar(
        title = if (emails.isEmpty()) context.getString(R.string.Invalid_email)
        else context.getString(R.string.display_dlg_err_empty_name_title),
        type = WFSnackBarType.ERROR,
        duration = SnackbarDuration.Short
    )
}
