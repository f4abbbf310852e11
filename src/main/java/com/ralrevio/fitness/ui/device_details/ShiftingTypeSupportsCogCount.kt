/*
 * Reports whether the current shifting type supports the chainring count behind a segment index.
 * Indexes 0, 1 and 2 ask CruxKickrBikeShiftingCfgType about 1, 2 and 3 front cogs, and any other
 * index returns true.
 */
package com.ralrevio.fitness.ui.device_details

import androidx.compose.runtime.State
import com.ralrevio.crux.product_specific.kickr_bike.CruxKickrBikeShiftingCfgType

internal fun ShiftingTypeSupportsCogCount(
    shiftingType: State<Int>,
    index: Int
) : Boolean {
    return when (index) {
        0 -> {
            CruxKickrBikeShiftingCfgType.supportsFrontCogCount(
                shiftingType.value,
                1
            )
        }
        1 -> {
            CruxKickrBikeShiftingCfgType.supportsFrontCogCount(
                shiftingType.value,
                2
            )
        }
        2 -> {
            CruxKickrBikeShiftingCfgType.supportsFrontCogCount(
                shiftingType.value,
                3
            )
        }
        else -> true
    }
}
