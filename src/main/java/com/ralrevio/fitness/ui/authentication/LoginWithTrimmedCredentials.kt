/*
 * SUSPENDS FOR A SHORT PAUSE, THEN PASSES THE CURRENT CREDENTIALS TO THE VIEW MODEL'S LOGIN.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState
import com.ralrevio.fitness.viewmodel.WFAuthenticationViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// PAUSE ON IO THREAD BEFORE LOGIN ATTEMPT
@Suppress("ktlint:standard:function-naming")
internal suspend fun loginWithTrimmedCredentials(
    viewModel: WFAuthenticationViewModel,
    email: MutableState<String>,
    password: MutableState<String>,
) {
    withContext(Dispatchers.IO) {
        delay(150)
    }
    // FIELDS ARE READ AFTER THE PAUSE, SO LATE EDITS COUNT, AND TRIMMING DROPS EDGE SPACES.
    viewModel.login(email.value.trim(), password.value.trim(), true)
}
