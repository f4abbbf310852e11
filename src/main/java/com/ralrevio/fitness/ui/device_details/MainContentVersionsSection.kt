/*
 * Chooses between the firmware versions list and an empty-state screen, based on a flag supplied
 * by the caller. When the flag is true, it unwraps the three State lists here and hands their
 * current values to FirmwareVersionsContent, together with the view model, scaffold, scroll and
 * navigation state. Because those values are read inside this composable, a change to any of the
 * lists recomposes it.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.foundation.ScrollState
import androidx.compose.material.ScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavHostController
import com.ralrevio.cruxjni.crux.sensor.processors.fwu.CruxSensorFirmwareVersion
import com.ralrevio.fitness.viewmodel.WFFirmwaresViewModel

@Composable
internal fun MainContentVersionsSection(
        hasFirmwareVersions: Boolean,
        viewModel: WFFirmwaresViewModel,
        scaffoldState: ScaffoldState,
        scrollState: ScrollState,
        navController: NavHostController,
        latestFirmwareVersions: State<List<CruxSensorFirmwareVersion>>,
        betaFirmwareVersions: State<List<CruxSensorFirmwareVersion>>,
        oldFirmwareVersions: State<List<CruxSensorFirmwareVersion>>,
        isTabBarVisible: Boolean,
) {
    // The flag is not checked against the lists, so a true flag with three empty lists still shows
    // the list content rather than the empty state.
    if (hasFirmwareVersions) {
        FirmwareVersionsContent(
                model = viewModel,
                scaffoldState = scaffoldState,
                scrollState = scrollState,
                navController = navController,
                latestFirmwareVersions = latestFirmwareVersions.value,
                betaFirmwareVersions = betaFirmwareVersions.value,
                oldFirmwareVersions = oldFirmwareVersions.value,
                isTabBarVisible = isTabBarVisible,
        )
    } else {
        // No State value is read in this branch, so list changes alone do not recompose this
        // function.
        NoFirmwareVersionsContent()
    }
}
