/*
 * Shows the record tab as a scaffold with a centered title bar over an empty, centered, scrollable
 * column. The title comes from the RECORD bottom navigation item. One scroll state is shared by
 * the column and the top bar, so the bar can raise its elevation once the content scrolls.
 */
package com.ralrevio.fitness.ui.tabs

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.rememberScaffoldState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFCenterAlignedTopAppBar
import com.ralrevio.fitness.ui.navigation.WFBottomNavigationItem

@Composable
fun WFRecordTabView(
    modifier: Modifier = Modifier,
) {
    // The state is remembered across recompositions and used by both the top bar and the column.
    // Creating it inside either lambda would give each its own state.
    val scrollState = rememberScrollState()
    val scaffoldState = rememberScaffoldState()
    // The content lambda gets paddingValues that account for the top bar. They are applied before
    // verticalScroll so the column starts below the bar.
    Scaffold(
        modifier = modifier.statusBarsPadding(),
        scaffoldState = scaffoldState,
        topBar = {
            WFCenterAlignedTopAppBar(
                title = stringResource(WFBottomNavigationItem.RECORD.titleResId),
                scrollState = scrollState,
                scrollElevation = WahooTheme.dimens.appBarElevationOnScroll,
            )
        },
        backgroundColor = WahooTheme.colors.backgroundDefault,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .padding(paddingValues)
                .verticalScroll(scrollState)
                .fillMaxSize()
                .wrapContentSize(Alignment.Center),
        ) {
        }
    }
}
