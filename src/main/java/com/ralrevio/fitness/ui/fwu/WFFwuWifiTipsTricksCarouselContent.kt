/*
 * Shows a carousel of tips that advances on its own and can't be swiped, with the tips chosen by
 * the sensor's product type. The page count and the text come from the two private lookups below.
 * A keyed effect waits, animates to the next page and then writes the new page into its own key,
 * which restarts it, so the pages cycle. Each page fades by its distance from the current scroll
 * position.
 */
package com.ralrevio.fitness.ui.fwu

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp
import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.ui.WFText
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.R
import com.ralrevio.fitness.viewmodel.WFFwuWifiViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.math.absoluteValue

@Composable
fun WFFwuWifiTipsTricksCarouselContent(
    modifier: Modifier = Modifier,
    viewModel: WFFwuWifiViewModel,
    autoScrollDuration: Long = 15000L, // 15 seconds
) {
    // The count lambda is keyed on the product type: five pages for the treadmill and zero for any
    // other type.
    val pagerState = rememberPagerState(pageCount = { getCarouselPageCount(viewModel.sensor.productType) })

    val currentPageKey = remember { mutableIntStateOf(0) }
    // Each write to currentPageKey cancels this effect and starts a new one, giving one advance
    // per autoScrollDuration; if the written page equals the old key, nothing restarts.
    LaunchedEffect(currentPageKey.intValue) {
        launch {
            delay(autoScrollDuration)
            // mod wraps the last page back to the first: on page 4 of 5, (4 + 1).mod(5) = 0.
            val nextPage = (pagerState.currentPage + 1).mod(pagerState.pageCount)
            pagerState.animateScrollToPage(nextPage)
            currentPageKey.intValue = nextPage
        }
    }

    HorizontalPager(
        state = pagerState,
        beyondViewportPageCount = getCarouselPageCount(viewModel.sensor.productType) - 1,
        modifier = modifier.fillMaxWidth(),
        verticalAlignment = Alignment.Top,
        pageSpacing = 0.dp,
        userScrollEnabled = false
    ) { page ->
        WFText(
            text = getCarouselPageText(viewModel.sensor.productType, page),
            fontSize = WahooTheme.font.size.fontSizeSm,
            color = WahooTheme.colors.textSecondary,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .carouselTransition(page = page, pagerState = pagerState)
                .fillMaxWidth()
        )
    }
}

/**
 * Alpha is 1 minus the clamped distance. With currentPage 2 and an offset fraction of 0.3, page 2
 * gets alpha 0.7 and page 3 gets 1 - |(2 - 3) + 0.3| = 0.3.
 */
fun Modifier.carouselTransition(page: Int, pagerState: PagerState) =
    graphicsLayer {
        val pageOffset =
            ((pagerState.currentPage - page) + pagerState.currentPageOffsetFraction).absoluteValue

        // fade pages based on their offset from the current page
        lerp(
            start = 0f,
            stop = 1f,
            fraction = 1f - pageOffset.coerceIn(0f, 1f)
        ).also { scale ->
            alpha = scale
        }
    }

private fun getCarouselPageCount(productType: ProductType): Int {
    when (productType) {
        ProductType.WAHOO_TREADMILL -> return 5
        else -> return 0
    }
}

@Composable
private fun getCarouselPageText(type: ProductType, page: Int): String =
    when (type) {
        ProductType.WAHOO_TREADMILL -> {
            // Pages outside 0..4 fall back to the first tip.
            when (page) {
                0 -> stringResource(R.string.KICKR_RUN_onboarding_tip_1)
                1 -> stringResource(R.string.KICKR_RUN_onboarding_tip_2)
                2 -> stringResource(R.string.KICKR_RUN_onboarding_tip_3)
                3 -> stringResource(R.string.KICKR_RUN_onboarding_tip_4)
                4 -> stringResource(R.string.KICKR_RUN_onboarding_tip_5)
                else -> stringResource(R.string.KICKR_RUN_onboarding_tip_1)
            }
        }
        else -> ""
    }
