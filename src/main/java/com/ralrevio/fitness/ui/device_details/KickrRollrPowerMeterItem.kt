/*
 * Renders one row for the power meter paired to the trainer, or a "no power meter" row when the
 * remote sensor state is null. Values from the StdSensor state take precedence over the remote
 * sensor's own product type and display name. The ANT device number fills the detail text.
 */
package com.ralrevio.fitness.ui.device_details

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.res.stringResource
import com.ralrevio.compose.ui.WFIconTitleDetailItem
import com.ralrevio.connector.conn.connections.params.ProductType
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdprocessors.StdRemoteSensor
import com.ralrevio.support.stdsensors.StdSensor

@Composable
internal fun ColumnScope.KickrRollrPowerMeterItem(
    powerMeter: State<StdRemoteSensor?>,
    context: Context,
    powerMeterStdSensor: State<StdSensor?>
) {
    powerMeter.value?.let { pm ->
        val productType: ProductType = powerMeterStdSensor.value?.productType ?: pm.productType
        // hasHRS is true only when the StdSensor exists and returns a non-empty remote-only sensor
        // list. A null at either step gives false, and the flag picks the icon variant.
        val hasHRS = powerMeterStdSensor.value?.getRemoteOnlySensors(true)?.let { it.isNotEmpty() } ?: false
        val icon = ProductTypeResources.getIcon(productType, hasHRS)

        val powerMeterName = powerMeterStdSensor.value?.displayName ?: pm.getDisplayName(context)

        // A device number of zero or below counts as unknown, so 0 shows the unknown ANT ID string
        // rather than "ANT ID 0".
        val antDeviceIdInfo = if(pm.antDeviceNumber > 0) stringResource(com.ralrevio.fitness.R.string.ANT_ID_w_value, pm.antDeviceNumber) else stringResource(com.ralrevio.fitness.R.string.Unknown_ANT_ID)

        WFIconTitleDetailItem(
            icon = icon,
            title = powerMeterName,
            detail = antDeviceIdInfo,
        )
    } ?: run {
        WFIconTitleDetailItem(
            title = stringResource(id = com.ralrevio.fitness.R.string.No_power_meter),
        )
    }
}
