/*
 * Adapts the activity's main content into the Scaffold's body slot: the scaffold's inner padding
 * is applied over a full-size modifier, and drawing is delegated to the activity's MainContent
 * with the search view model.
 */
package com.ralrevio.fitness.ui.activity

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.ralrevio.fitness.viewmodel.WFDeviceSearchViewModel

internal class ContentViewMainContent(
    private val activity: WFAddDeviceActivity,
    private val viewModel: WFDeviceSearchViewModel,
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        // fillMaxSize comes before padding, so the content fills the area left inside the scaffold
        // insets.
        val modifier = Modifier
            .fillMaxSize()
            .padding(paddingValues)
        activity.MainContent(modifier, viewModel)
    }

}
