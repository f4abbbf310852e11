package com.ralrevio.connector.pages.shimano;

import android.support.annotation.NonNull;

/**
 * Page 0x02. Nothing reads its fields, so only its type is kept.
 */
public class ANTDataPageShimGearShiftingAdjustment extends ANTDataPageShim {

	public ANTDataPageShimGearShiftingAdjustment(@NonNull byte[] payload) {
	}

	@Override
	@NonNull
	public ANTDataPageShimType getType() {
		return ANTDataPageShimType.GEAR_SHIFTING_ADJUSTMENT;
	}
}
