package com.ralrevio.fitness.ui.view

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.ralrevio.compose.ui.WFButton
import com.ralrevio.compose.ui.WFButtonStyle
import com.ralrevio.compose.ui.WFTitleRadioButtonItem
import com.ralrevio.support.resources.ProductTypeResources
import com.ralrevio.support.stdsensors.StdSensor

// Draws one discovered device as a selectable list item.
@Composable
private fun DiscoveredDevice(
	modifier: Modifier = Modifier,
	sensor: StdSensor,
	isSelected: Boolean,
	onSelected: (StdSensor) -> Unit,
) = WFButton(
	style = WFButtonStyle.SHEET_LIST_ITEM,
	onClick = { onSelected(sensor) },
	modifier = modifier.testTag(sensor.name),
	shape = RoundedCornerShape(0.dp),
	contentPadding = PaddingValues(),
) {
	val productType = sensor.productType
	// The icon variant depends on whether this sensor reports any remote-only sensors; an empty
	// list selects the plain icon.
	val hasSensors = sensor.getRemoteOnlySensors(true).isNotEmpty()
	// The radio and the whole row both report the same sensor, so either tap selects it; the
	// caller owns the selected state.
	WFTitleRadioButtonItem(
		title = sensor.displayName,
		left = ProductTypeResources.getIcon(productType, hasSensors),
		selected = isSelected,
		onClick = { onSelected(sensor) }
	)
}
