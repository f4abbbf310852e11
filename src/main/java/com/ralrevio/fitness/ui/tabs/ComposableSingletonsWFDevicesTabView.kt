/*
 * Creates each composable UI fragment once and returns that same lambda instance on every later
 * read, so callers passing these as content parameters never get a fresh lambda. Each internal
 * property's getter checks its private nullable backing field. On first access it stores a new
 * lambda there, and on later reads it returns the stored one. The fragments are a tinted
 * add-sensor icon, an icon-plus-label row, a minimum-height no-Bluetooth block, a full-width card
 * wrapping that block, and a header. The card reads lambda_4 while it composes, so the
 * no-Bluetooth lambda gets created then if it does not exist yet.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.extensions.applyHorizontalPadding
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCard
import com.ralrevio.compose.ui.WFHeader
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.ui.wfHeaderPadding
import com.ralrevio.fitness.R

// Helper object to access stable references to composables
@kotlin.Suppress("FunctionName")
internal object ComposableSingletonsWFDevicesTabView {
    // Private variables to store the stable references
    private var iconLambda: (@Composable () -> Unit)? = null
    /**
     * The backing fields start null and are filled only by their own getter on first read. Nothing
     * resets them, so each getter hands out one instance for the life of the object.
     */
    private var textLambda: (@Composable () -> Unit)? = null
    private var buttonLambda: (@Composable () -> Unit)? = null
    private var noBluetoothLambda: (@Composable () -> Unit)? = null
    /**
     * These last two fields take an AnimatedVisibilityScope receiver, so their lambdas can only
     * run as content inside an animated-visibility block.
     */
    private var loadingLambda: (@Composable AnimatedVisibilityScope.() -> Unit)? = null
    private var contentLambda: (@Composable AnimatedVisibilityScope.() -> Unit)? = null

    /**
     * Icon sized by the theme's icon dimension and tinted with the primary text colour. The
     * Pair_new string doubles as its content description.
     */
    internal val lambda_1: @Composable () -> Unit
        @kotlin.Suppress("unused")
        get() {
            if (iconLambda == null) {
                iconLambda = {
                    Image(
                        painter = painterResource(R.drawable.ic_add_sensor),
                        contentDescription = stringResource(R.string.Pair_new),
                        modifier = Modifier.size(WahooTheme.dimens.iconSize),
                        colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)
                    )
                }
            }
            // The non-null assertion cannot fail here, because the branch above has just assigned
            // the field whenever it was null.
            return iconLambda!!
        }

    /**
     * Builds the same tinted icon as lambda_1 but caches it in its own field, so the two
     * properties return distinct instances.
     */
    internal val lambda_2: @Composable () -> Unit
        @kotlin.Suppress("unused")
        get() {
            if (textLambda == null) {
                textLambda = {
                    Image(
                        painter = painterResource(R.drawable.ic_add_sensor),
                        contentDescription = stringResource(R.string.Pair_new),
                        modifier = Modifier.size(WahooTheme.dimens.iconSize),
                        colorFilter = ColorFilter.tint(WahooTheme.colors.textPrimary)
                    )
                }
            }
            return textLambda!!
        }

    internal val lambda_3: @Composable () -> Unit
        @kotlin.Suppress("unused")
        get() {
            if (buttonLambda == null) {
                buttonLambda = {
                    Row(
                        verticalAlignment = androidx.compose.ui.Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(WahooTheme.dimens.listItemSpacing),
                    ) {
                        // Icon and label sit vertically centred, spaced by the theme's list-item
                        // spacing. Both use primaryContrast rather than the textPrimary tint of
                        // the standalone icons.
                        Image(
                            painter = painterResource(R.drawable.ic_add_sensor),
                            contentDescription = stringResource(R.string.Pair_new),
                            modifier = Modifier.size(WahooTheme.dimens.iconSize),
                            colorFilter = ColorFilter.tint(WahooTheme.colors.primaryContrast)
                        )
                        // The label shows the same Pair_new string that the icon uses as its
                        // content description.
                        WFText(
                            text = stringResource(R.string.Pair_new),
                            color = WahooTheme.colors.primaryContrast,
                            fontWeight = WahooTheme.font.weight.fontWeightsMedium,
                        )
                    }
                }
            }
            return buttonLambda!!
        }

    internal val lambda_4: @Composable () -> Unit
        @kotlin.Suppress("unused")
        get() {
            if (noBluetoothLambda == null) {
                // defaultMinSize sets only a floor: the block is at least 200 dp tall but can grow
                // if its content needs more.
                noBluetoothLambda = {
                    NoBluetoothContent(
                        Modifier.defaultMinSize(minHeight = 200.dp),
                    )
                }
            }
            return noBluetoothLambda!!
        }

    internal val lambda_5: @Composable AnimatedVisibilityScope.() -> Unit
        @kotlin.Suppress("unused")
        get() {
            if (loadingLambda == null) {
                // The card fills the width, takes horizontal padding derived from the screen width
                // in dp, and takes the theme's vertical padding. Its content is whatever lambda_4
                // returns, the cached no-Bluetooth lambda.
                loadingLambda = {
                    WFCard(
                        Modifier
                            .fillMaxWidth()
                            .applyHorizontalPadding(WahooTheme.deviceSettings.screenWidthDp)
                            .padding(
                                vertical = WahooTheme.dimens.verticalPadding,
                            ),
                        content = lambda_4,
                    )
                }
            }
            return loadingLambda!!
        }

    internal val lambda_6: @Composable AnimatedVisibilityScope.() -> Unit
        @kotlin.Suppress("unused")
        get() {
            if (contentLambda == null) {
                // The header text comes from the ELEMNT string resource, and its padding is built
                // by wfHeaderPadding from the theme's vertical padding.
                contentLambda = {
                    WFHeader(
                        text = stringResource(R.string.ELEMNT),
                        paddingValues = wfHeaderPadding(WahooTheme.dimens.verticalPadding),
                    )
                }
            }
            return contentLambda!!
        }
}
