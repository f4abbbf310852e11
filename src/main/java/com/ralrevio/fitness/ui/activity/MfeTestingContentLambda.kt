/*
 * Renders a developer form of five URL text fields as a composable lambda object, so the activity
 * can pass an instance wherever a @Composable () -> Unit is expected. Each field reads its text
 * from one MutableState through a WFDeveloperActivity text helper, and sends edits to a *Changed
 * handler built on that same state. Pressing the keyboard's Done key runs a *Done handler that
 * gets the shared keyboard controller, focus manager and context plus that field's state. The
 * caller owns all five states, and this class only reads them and passes them on.
 */
package com.ralrevio.fitness.ui.activity

import android.content.Context

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFTextField

/**
 * Composable content of the MFE testing section of WFDeveloperActivity:
 * one text field per MFE URL, each committed when the Done action is pressed.
 */

internal class MfeTestingContentLambda(
    private val lobbyUrl: MutableState<String>,
    private val keyboardController: SoftwareKeyboardController?,
    private val focusManager: FocusManager,
    private val context: Context,
    private val historyUrl: MutableState<String>,
    private val kickrBikeFitUrl: MutableState<String>,
    private val setupNowUrl: MutableState<String>,
    private val setupGuidesUrl: MutableState<String>
) : @Composable () -> Unit {

    /**
     * Compose calls this on every composition and recomposition, so the whole body reruns each
     * time; only values wrapped in remember outlive a single run.
     */
    @Composable
    override fun invoke() {

        // Padding uses the theme's horizontal inset at start and end and its vertical inset at top
        // and bottom; with no height modifier, the Column is only as tall as its stacked children.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = WahooTheme.dimens.horizontalPadding,
                    top = WahooTheme.dimens.verticalPadding,
                    end = WahooTheme.dimens.horizontalPadding,
                    bottom = WahooTheme.dimens.verticalPadding
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // remember has no key, so the change handler built on first composition is kept across
            // recompositions and stays bound to the state passed at that time, while the Done
            // handler is rebuilt on every run. ImeAction.Done shows a Done key on the soft
            // keyboard, and pressing it calls onDone.
            WFTextField(
                modifier = Modifier.fillMaxWidth(),
                value = WFDeveloperActivity.lobbyUrlText(lobbyUrl),
                onValueChange = remember { LobbyUrlChanged(lobbyUrl) },
                label = "Lobby URL",
                keyboardOptions = KeyboardOptions( imeAction = ImeAction.Done ),
                keyboardActions = KeyboardActions( onDone = LobbyUrlDone(keyboardController, focusManager, context, lobbyUrl)),
                )

            // The Spacer is sized in both dimensions, but inside a Column only its height matters,
            // so the gap between fields equals the outer top and bottom padding.
            Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))

            // Same wiring as the lobby field, but every handler and the text helper use
            // historyUrl, so edits here never touch the other URLs.
            WFTextField(
                modifier = Modifier.fillMaxWidth(),
                value = WFDeveloperActivity.historyUrlText(historyUrl),
                onValueChange = remember { HistoryUrlChanged(historyUrl) },
                label = "H&A URL",
                keyboardOptions = KeyboardOptions( imeAction = ImeAction.Done ),
                keyboardActions = KeyboardActions( onDone = HistoryUrlDone(keyboardController, focusManager, context, historyUrl))
            )

            Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))

            WFTextField(
                modifier = Modifier.fillMaxWidth(),
                value = WFDeveloperActivity.kickrBikeFitUrlText(kickrBikeFitUrl),
                onValueChange = remember { KickrBikeFitUrlChanged(kickrBikeFitUrl) },
                label = "KICKR BIKE Fit URL",
                keyboardOptions = KeyboardOptions( imeAction = ImeAction.Done ),
                keyboardActions = KeyboardActions( onDone = KickrBikeFitUrlDone(keyboardController, focusManager, context, kickrBikeFitUrl) )
            )

            Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))

            WFTextField(
                modifier = Modifier.fillMaxWidth(),
                value = WFDeveloperActivity.setupNowUrlText(setupNowUrl),
                onValueChange = remember { SetupNowUrlChanged(setupNowUrl) },
                label = "Set Up Now URL",
                keyboardOptions = KeyboardOptions( imeAction = ImeAction.Done ),
                keyboardActions = KeyboardActions( onDone = SetupNowUrlDone(keyboardController, focusManager, context, setupNowUrl) )
            )

            Spacer(Modifier.size(WahooTheme.dimens.verticalPadding))

            // No Spacer follows the last field, so only the Column's bottom padding separates it
            // from the edge.
            WFTextField(
                modifier = Modifier.fillMaxWidth(),
                value = WFDeveloperActivity.setupGuidesUrlText(setupGuidesUrl),
                onValueChange = remember { SetupGuidesUrlChanged(setupGuidesUrl) },
                label = "Setup Guides URL",
                keyboardOptions = KeyboardOptions( imeAction = ImeAction.Done ),
                keyboardActions = KeyboardActions( onDone = SetupGuidesUrlDone(keyboardController, focusManager, context, setupGuidesUrl) )
            )
        }
    }
}
