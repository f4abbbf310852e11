package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ScaffoldState
import androidx.compose.material.SnackbarDuration
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFSnackBarType
import com.ralrevio.compose.ui.WFTitleDetailSwitchItem
import com.ralrevio.compose.ui.showSnackbar
import com.ralrevio.fitness.utils.WFExperimentalFeature
import kotlinx.coroutines.launch

@Composable
fun WFExperimentalFeatureView(
    modifier: Modifier = Modifier,
    scaffoldState: ScaffoldState,
    feature: WFExperimentalFeature,
    showToast: Boolean = true,
) {
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Read once when this view enters the composition, with no key, so a change made elsewhere, or
    // a different feature passed in later, shows only after the next toggle here.
    var isEnabled by remember { mutableStateOf(feature.isEnabled(context)) }

    // Clicking anywhere on the row toggles the feature the same way the switch does.
    WFButton(
        modifier = modifier,
        style = WFButtonStyle.FLAT,
        shape = RoundedCornerShape(0.dp),
        contentPadding =  PaddingValues(),
        onClick = {
            feature.setEnabled(context, feature.isEnabled(context).not())
            isEnabled = feature.isEnabled(context)
            if (isEnabled && showToast) {
                // showSnackbar suspends, so it runs in a scope tied to this composition and is
                // cancelled if the view leaves it.
                coroutineScope.launch {
                    scaffoldState.snackbarHostState.showSnackbar(
                        title = feature.instructions(),
                        type = WFSnackBarType.INFO,
                        duration = SnackbarDuration.Short
                    )
                }
            }
        }
    ) {
        // The switch flips the stored setting and then re-reads it, so its state follows what was
        // saved rather than a local negation.
        WFTitleDetailSwitchItem(
            title = feature.title(),
            detail = feature.description(),
            isSwitchChecked = isEnabled,
            toggleSwitch = {
                feature.setEnabled(context, feature.isEnabled(context).not())
                isEnabled = feature.isEnabled(context)
                if (isEnabled && showToast) {
                    coroutineScope.launch {
                        scaffoldState.snackbarHostState.showSnackbar(
                            title = feature.instructions(),
                            type = WFSnackBarType.INFO,
                            duration = SnackbarDuration.Short
                        )
                    }
                }

            }
        )
    }
}
