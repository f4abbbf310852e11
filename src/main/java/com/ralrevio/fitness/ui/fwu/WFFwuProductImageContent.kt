/*
 * Shows a centred product photo for the product type held by WFFwuViewModel. The view-model
 * overload collects three StateFlows as Compose state and passes the values to the stateless
 * overload. That overload gets the photo resource and the product name from
 * WFProductTypeResources. Each new value on a collected flow recomposes the screen and repeats the
 * lookup.
 */
package com.ralrevio.fitness.ui.fwu

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.ralrevio.compose.theme.WahooTheme
import com.ralrevio.compose.util.WFProductTypeResources
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.fitness.viewmodel.WFFwuViewModel

@Composable
fun WFFwuProductImageContent(
    modifier: Modifier = Modifier,
    viewModel: WFFwuViewModel,
) {
    val product by viewModel.fwuProductType.collectAsState()
    val isMultiSensor by viewModel.isMultiSensor.collectAsState()
    val numUpdates by viewModel.numberOfActiveUpdates.collectAsState()

    // Several running updates are shown with the multi-sensor image
    WFFwuProductImageContent(
        modifier,
        product,
        numUpdates > 1 || isMultiSensor
    )
}

@Composable
fun WFFwuProductImageContent(
    modifier: Modifier = Modifier,
    productType: ProductType,
    isMultiSensor: Boolean,
) {
    val context = LocalContext.current
    val productPhotoRes = WFProductTypeResources.getProductPhotoRes(productType, isMultiSensor)
    // A null or 0 resource id skips the padded column and the image, so nothing is drawn; 0 is not
    // a valid Android resource id.
    if (productPhotoRes != null && productPhotoRes != 0) {
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(
                    top = WahooTheme.dimens.verticalPaddingLg,
                    bottom = WahooTheme.dimens.verticalPaddingLg
                ),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Crop fills the 200 dp square and trims any part that does not fit its aspect ratio;
            // the product name looked up with the context is the image's accessibility text.
            Image(
                modifier = Modifier.size(200.dp),
                painter = painterResource(productPhotoRes),
                contentDescription = WFProductTypeResources.getProductName(context, productType),
                contentScale = ContentScale.Crop
            )
        }
    }
}
