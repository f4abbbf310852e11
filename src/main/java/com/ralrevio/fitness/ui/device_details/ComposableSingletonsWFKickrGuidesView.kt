/*
 * Stores shared composable blocks for the guides screen: a snackbar host bound to a given
 * SnackbarHostState and three list items, each showing one guide title from string resources. Each
 * block is built once, when the object is first used, and then reused. None of them takes any
 * input besides the snackbar state.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.res.stringResource

import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.fitness.R

@Suppress("FunctionName", "UNCHECKED_CAST")
internal object `ComposableSingletons$WFKickrGuidesViewKt` {

    /**
     * Receives the SnackbarHostState and draws WFSnackBarHost for it. The Composer and Int in its
     * type are passed through by whoever invokes it.
     */
    internal val `lambda-1`: Function3<SnackbarHostState, Composer, Int, Unit> =
            composableLambdaInstance(
                key = -543243080,
                tracked = false,
                block = @Composable { it: SnackbarHostState ->
                    WFSnackBarHost(hostState = it)
                }
            ) as Function3<SnackbarHostState, Composer, Int, Unit>

    /**
     * Entry for the auto calibration guide. It sets only the title and adjustIcon, so every other
     * WFIconTitleDetailItem parameter keeps its default.
     */
    internal val `lambda-2`: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                key = 136138902,
                tracked = false,
                block = @Composable {
                    WFIconTitleDetailItem(
                        title = stringResource(id = R.string.Auto_calibration),
                        adjustIcon = true,
                    )
                }
            ) as Function2<Composer, Int, Unit>

    /**
     * Same item shape, with its title taken from Understanding_modes.
     */
    internal val `lambda-3`: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                key = 2070851775,
                tracked = false,
                block = @Composable {
                    WFIconTitleDetailItem(
                        title = stringResource(id = R.string.Understanding_modes),
                        adjustIcon = true,
                    )
                }
            ) as Function2<Composer, Int, Unit>

    /**
     * Last of the three entries, with its title taken from Tuning_your_derailleur_for_KICKR. The
     * three differ only in their title resource.
     */
    internal val `lambda-4`: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                key = -105064546,
                tracked = false,
                block = @Composable {
                    WFIconTitleDetailItem(
                        title = stringResource(id = R.string.Tuning_your_derailleur_for_KICKR),
                        adjustIcon = true,
                    )
                }
            ) as Function2<Composer, Int, Unit>
}
