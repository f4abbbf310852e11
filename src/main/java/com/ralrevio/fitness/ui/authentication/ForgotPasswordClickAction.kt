/*
 * Click handler for the forgot-password link that hides the soft keyboard and navigates to the
 * forgot-password destination, passing along the email currently entered.
 */
package com.ralrevio.fitness.ui.authentication

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.navigation.NavHostController

import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate

class ForgotPasswordClickAction(
    private val keyboardController: SoftwareKeyboardController?,
    private val navController: NavHostController,
    private val email: MutableState<String>
) : () -> Unit {

    override fun invoke() {
        // The controller is nullable, so hiding is skipped when no keyboard controller exists.
        keyboardController?.hide()
        // The email goes through exactly as typed, with no trimming, unlike the login actions.
        navController.navigate(
            WFNavHostDestination.ForgotPassword,
            WFNavHostDestinationArgs.EmailArg(email.value)
        )
    }

}
