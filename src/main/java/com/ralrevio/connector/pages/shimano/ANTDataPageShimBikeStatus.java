package com.ralrevio.connector.pages.shimano;

import android.support.annotation.NonNull;

/**
 * Page 0x11. Nothing reads its fields, so only its type is kept.
 */
public class ANTDataPageShimBikeStatus extends ANTDataPageShim {

	public ANTDataPageShimBikeStatus(@NonNull byte[] payload) {
	}

	@Override
	@NonNull
	public ANTDataPageShimType getType() {
		return ANTDataPageShimType.BIKE_STATUS;
	}
}
