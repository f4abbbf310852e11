/*
 * Lazily creates and keeps one AntAdapter. getDefaultAdapter returns a custom adapter if one was
 * set, or else creates AntAdapterAndroid on first use. Setting null makes the next call create the
 * default.
 */
package com.ralrevio.connector.conn.devices.ant.abstraction;

import com.ralrevio.common.log.Log;

public class AntAdapterFactory {

	private static final String TAG = "AntAdapterFactory";
	
	private static AntAdapter sAntAdapter;
	
	public static AntAdapter getDefaultAdapter() {
		if (sAntAdapter != null) {
			return sAntAdapter;
		}
		Log.v(TAG, "getDefaultAdapter AntAdapterAndroid");
		sAntAdapter = new AntAdapterAndroid();
		return sAntAdapter; 
	}
	
	public static void setAntAdapterCustom(AntAdapter antAdapter) {
		Log.v(TAG, "setAntAdapterCustom", antAdapter);
		sAntAdapter = antAdapter;
	}
	
}
