/*
 * Combines the BLE and ANT checks into one wireless-sensor status: either radio being usable is
 * enough, and otherwise the more actionable failure is reported.
 */
package com.ralrevio.connector.util;

import android.content.Context;

import com.ralrevio.common.log.Logger2;
import com.ralrevio.connector.util.ant.ANTChecker;
import com.ralrevio.connector.util.btle.BTLEChecker;

/**
 * Simple wrapper around {@link BTLEChecker} and {@link ANTChecker}
 * providing a single method to call to check whether the system supports wireless sensors.
 * 
 * @see BTLEChecker#getBtleStatus(Context)
 * @see ANTChecker#checkStatus(Context)
 */
public class WirelessChecker {
	@SuppressWarnings("unused")
	private static final String TAG = "WirelessChecker";
	private static final Logger2 LOG = new Logger2(TAG);
	
	public static enum WirelessStatus {
		USABLE, NOT_ENABLED, MISSING_SERVICES, NOT_SUPPORTED;
	}
	
	public static WirelessStatus getWirelessStatus(Context context) {
		
		// Starting at NOT_SUPPORTED means that no usable radio, or an exception from either
		// checker, still yields a result.
		WirelessStatus r = WirelessStatus.NOT_SUPPORTED;
		
		try {
			switch (BTLEChecker.getBtleStatus(context)) {
			case BTLE_ENABLED:
				return WirelessStatus.USABLE;
			case BTLE_NOT_ENABLED:
				r = WirelessStatus.NOT_ENABLED;
				break;
			case BTLE_NOT_SUPPORTED:
			case BT_NOT_SUPPORTED:
				r = WirelessStatus.NOT_SUPPORTED;
				break;
			}
			
			// ANT is consulted only when BLE is not enabled, because BTLE_ENABLED returns above.
			switch (ANTChecker.checkStatus(context)) {
			case SUPPORTED:
				return WirelessStatus.USABLE;
			case MISSING_SERVICES:
				// BLE NOT_ENABLED outranks ANT MISSING_SERVICES: BLE off with ANT services missing
				// gives NOT_ENABLED, while unsupported BLE with missing services gives
				// MISSING_SERVICES.
				if (r == WirelessStatus.NOT_SUPPORTED)
					r = WirelessStatus.MISSING_SERVICES;
				break;
			case NOT_SUPPORTED:
				break;
			}
		} catch (Exception ex) {
			// After an exception, r keeps whatever was set before it, for example NOT_ENABLED if
			// BLE was off and the ANT check threw.
			LOG.error("checkstatus failed", ex);
		}

		return r;
	}
}
