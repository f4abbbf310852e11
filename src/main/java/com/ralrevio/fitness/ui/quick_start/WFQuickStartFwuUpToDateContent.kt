/*
 * Shows the end state of a quick-start firmware check, choosing between an up-to-date result and a
 * failed-check result by whether the network is reachable. The firmware version comes from the
 * view model's info as observed state. The product type decides both the product name in the
 * messages and where the Continue button leads.
 */
package com.ralrevio.fitness.ui.quick_start

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import com.ralrevio.common.net.NetworkChecker
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFText
import com.ralrevio.compose.util.LocalActivity
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.ui.fwu.WFFwuStatusImageTextContent
import com.ralrevio.fitness.ui.navigation.WFNavHostDestination
import com.ralrevio.fitness.ui.navigation.WFNavHostDestinationArgs
import com.ralrevio.fitness.ui.navigation.navigate
import com.ralrevio.fitness.viewmodel.WFQuickStartActivityViewModel
import com.ralrevio.support.resources.ProductTypeResources

/**
 * Needs a ComponentActivity from LocalActivity, because the Continue button may finish that
 * activity.
 */
@Composable
fun WFQuickStartFwuUpToDateContent(
    modifier: Modifier = Modifier,
    viewModel: WFQuickStartActivityViewModel,
    navController: NavHostController
) {
    val activity: ComponentActivity = LocalActivity.current
    // collectAsState recomposes this content whenever the firmware version changes, so the version
    // label updates without further calls.
    val fwVersion by viewModel.info.firmwareVersion.collectAsState()
    val context: Context = activity
    // The network state is read during composition rather than observed. The screen shows the
    // value taken at the last recomposition, such as one triggered by a new firmware version.
    val networkAvailable = NetworkChecker.isNetworkAvailable(context)
    Column(
        modifier = modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // One flag drives the icon, colour and message together, so the success and failure states
        // cannot mix. isLoading is fixed to false because this content only shows a finished
        // result.
        WFFwuStatusImageTextContent(
            icon = if (networkAvailable) R.drawable.ic_checkmark else R.drawable.ic_close,
            color = if (networkAvailable) WahooTheme.colors.successMain else WahooTheme.colors.errorMain,
            text = if (networkAvailable) stringResource(
                id = R.string.Your_product_is_up_to_date_android,
                ProductTypeResources.getName(
                    context, viewModel.sensor.productType
                )
            ) else stringResource(
                id = R.string.Failed_to_check_for_update,
            ),
            isLoading = false,
        )
        WFText(
            modifier = Modifier.padding(top = WahooTheme.dimens.verticalPaddingMd),
            text = if (networkAvailable) {
                // An empty version gives empty text, not a bare "v". For example, "1.2.3" becomes
                // "v1.2.3".
                if (fwVersion.isNotEmpty()) "v$fwVersion" else ""
            } else {
                // When offline, the secondary text names the product instead of showing a version.
                stringResource(
                    id = R.string.Quick_start_fwu_network_offline_android,
                    ProductTypeResources.getName(
                        context, viewModel.sensor.productType
                    )
                )
            },
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
        )
        // The weighted spacer pushes the button to the bottom when the Column has a bounded
        // height.
        Spacer(modifier = Modifier.weight(1f))
        WFButton(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(id = R.string.Continue),
            shape = RoundedCornerShape(50),
            onClick = {
                // Treadmills continue to the pace display setup; other products close the flow
                if (viewModel.sensor.productType == ProductType.WAHOO_TREADMILL) {
                    // The pace display step takes no arguments.
                    navController.navigate(
                        destination = WFNavHostDestination.QuickStartPaceDisplay,
                        args = WFNavHostDestinationArgs.None,
                    )
                } else {
                    // Finishing the host activity closes the whole quick-start flow, not only this
                    // screen.
                    activity.finish()
                }
            },
        )
    }
}
