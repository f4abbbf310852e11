/*
 * Holds ready-made composable blocks for the bike shifting explanation screen: one snackbar host,
 * four top bar variants and the body that explains each shifting control. Each block is built
 * once, when the object is first used, and is stored in a field, so callers reuse the same
 * instance rather than creating a new lambda on each composition. None of the blocks reads outside
 * state. Their text comes from string resources and their spacing from the theme, so the result
 * depends only on resources and on the snackbar state passed in.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFDivider
import com.ralrevio.compose.ui.WFSnackBarHost
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.WFTopNav
import com.ralrevio.fitness.R

/**
 * The suppressions cover the backtick field names and the casts below. Each cast turns a
 * composableLambdaInstance result into a plain function type, which the compiler cannot check.
 */
@Suppress("FunctionName", "UNCHECKED_CAST")
internal object `ComposableSingletons$WFKickrBikeShiftingExplainedViewKt` {

    /**
     * Receives a SnackbarHostState and draws WFSnackBarHost bound to it. The Composer and Int in
     * the function type are extra arguments that whoever invokes the block passes along.
     */
    internal val `lambda-1`: Function3<SnackbarHostState, Composer, Int, Unit> =
            composableLambdaInstance(
                key = -265602785,
                tracked = false,
                block = @Composable { it: SnackbarHostState ->
                    WFSnackBarHost(hostState = it)
                }
            ) as Function3<SnackbarHostState, Composer, Int, Unit>

    /**
     * This is the plainest top bar: a title only, so WFTopNav keeps its own defaults for leading
     * text and the close flag.
     */
    internal val `lambda-2`: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                key = 369824668,
                tracked = false,
                block = @Composable {
                    WFTopNav(
                        title = stringResource(id = R.string.shifting_options_title),
                    )
                }
            ) as Function2<Composer, Int, Unit>

    /**
     * Same title with isCloseButton set. No click handler is passed here, so the close control's
     * behaviour is left entirely to WFTopNav.
     */
    internal val `lambda-3`: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                key = -681884710,
                tracked = false,
                block = @Composable {
                    WFTopNav(
                        title = stringResource(id = R.string.shifting_options_title),
                        isCloseButton = true,
                    )
                }
            ) as Function2<Composer, Int, Unit>

    /**
     * Adds the Back string as leading text beside the title, without the close flag.
     */
    internal val `lambda-4`: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                key = -733492968,
                tracked = false,
                block = @Composable {
                    WFTopNav(
                        leadingText = stringResource(id = R.string.Back),
                        title = stringResource(id = R.string.shifting_options_title),
                    )
                }
            ) as Function2<Composer, Int, Unit>

    /**
     * Sets both the Back leading text and the close flag. With the three blocks above, this covers
     * all four combinations of those two options.
     */
    internal val `lambda-5`: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                key = 1163289001,
                tracked = false,
                block = @Composable {
                    WFTopNav(
                        leadingText = stringResource(id = R.string.Back),
                        title = stringResource(id = R.string.shifting_options_title),
                        isCloseButton = true,
                    )
                }
            ) as Function2<Composer, Int, Unit>

    /**
     * Body content of the explanation: a top-aligned, start-aligned column of four ImageListItem
     * rows followed by a closing text note.
     */
    internal val `lambda-6`: Function2<Composer, Int, Unit> =
            composableLambdaInstance(
                key = -1126672633,
                tracked = false,
                block = @Composable {
                    // The order is fixed. The first two rows set leftImage and the next two set
                    // rightImage. A WFDivider comes before every entry after the first, so the
                    // five entries get four dividers. The closing WFText formats one string
                    // resource with a second resource as its argument. It is padded on all four
                    // sides by the theme's horizontal and vertical padding.
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        content = {
                            ImageListItem(
                                leftImage = R.drawable.shifting_left_12_blue,
                                topText = stringResource(id = R.string.bike_config_shifting_type_either_left_paddle_title),
                                bottomText = stringResource(id = R.string.bike_config_shifting_type_left_paddle_1_description),
                            )

                            WFDivider()
                            ImageListItem(
                                leftImage = R.drawable.shifting_left_campy_blue,
                                topText = stringResource(id = R.string.bike_config_shifting_type_campagnolo_left_thumb_title),
                                bottomText = stringResource(id = R.string.bike_config_shifting_type_left_paddle_2_description),
                            )

                            WFDivider()
                            ImageListItem(
                                rightImage = R.drawable.shifting_right_12_blue,
                                topText = stringResource(id = R.string.bike_config_shifting_type_either_right_paddle_title),
                                bottomText = stringResource(id = R.string.bike_config_shifting_type_right_paddle_1_description),
                            )

                            WFDivider()
                            ImageListItem(
                                rightImage = R.drawable.shifting_right_campy_blue,
                                topText = stringResource(id = R.string.bike_config_shifting_type_campagnolo_right_thumb_title),
                                bottomText = stringResource(id = R.string.bike_config_shifting_type_right_paddle_2_description),
                            )

                            WFDivider()
                            WFText(
                                text = stringResource(id = R.string.bike_config_shifting_type_campagnolo_descriptionX_android, stringResource(id = R.string.Zwift)),
                                modifier = Modifier.padding(start = WahooTheme.dimens.horizontalPadding, top = WahooTheme.dimens.verticalPadding, end = WahooTheme.dimens.horizontalPadding, bottom = WahooTheme.dimens.verticalPadding),
                            )

                        }
                    )
                }
            ) as Function2<Composer, Int, Unit>
}
