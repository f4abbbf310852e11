package com.ralrevio.compose.util

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.LifecycleOwner
import com.ralrevio.compose.manager.WFComposeViewModelManager
import com.ralrevio.compose.viewModel.WFComposeViewModel

/**
 * A utility routine to synchronise a compose screen's lifecycle with its view models. Use this
 * routine in place of [WFLifecycleHandler] by Composable screens that reference a view model.
 *
 * @param owner the compose [LifecycleOwner] (defaults to [LocalLifecycleOwner.current])
 * @param viewModels one or more [WFComposeViewModel] which are registered with the compose
 * lifecycle.
 *
 * @param onCreate optional creation lambda.
 * @param onResume optional resume lambda. Note that [WFComposeViewModel.onResume] is invoked
 * BEFORE [onResume].
 * @param onPause optional pause lambda. Note that [WFComposeViewModel.onPause] is invoked
 * BEFORE [onPause].
 * @param onDestroy optional destroy lambda. Note that [WFComposeViewModel.onDestroy] is invoked
 * BEFORE [onDestroy].
 * @param onStart optional start lambda. Note that [WFComposeViewModel.onStart] is invoked
 * BEFORE [onStart].
 * @param onStop optional stop lambda. Note that [WFComposeViewModel.onStop] is invoked
 * BEFORE [onStop].
 *
 */
@Composable
fun WFViewModelLifecycleHandler(
    owner: LifecycleOwner = LocalLifecycleOwner.current,
    viewModels: List<WFComposeViewModel>,
    onCreate: () -> Unit = {},
    onResume: () -> Unit = {},
    onPause: () -> Unit = {},
    onDestroy: () -> Unit = {},
    onStart: () -> Unit = {},
    onStop: () -> Unit = {},
) {
    // Read during composition so that every lifecycle lambda below uses the same context.
    val context = LocalContext.current

    // View models are registered with the manager before their onResume runs, and deregistered
    // before their onPause runs. If the manager's opt() returns null, registration is skipped but
    // the view-model callbacks still run. onCreate is remembered and keyed on the caller's lambda,
    // so the same wrapper is passed until onCreate changes. The other lambdas are rebuilt on every
    // recomposition.
    WFLifecycleHandler(
        owner = owner,
        onCreate = remember(onCreate) { { onCreate() } },
        onResume = {
            WFComposeViewModelManager.opt()?.register(viewModels)
            viewModels.forEach { vm -> vm.onResume(context) }
            onResume()
        },
        onPause = {
            WFComposeViewModelManager.opt()?.deregister(viewModels)
            viewModels.forEach { vm -> vm.onPause(context) }
            onPause()
        },
        onDestroy = {
            viewModels.forEach { vm -> vm.onDestroy(context) }
            onDestroy()
        },
        onStart = {
            viewModels.forEach { vm -> vm.onStart(context) }
            onStart()
        },
        onStop = {
            viewModels.forEach { vm -> vm.onStop(context) }
            onStop()
        }
    )
}
