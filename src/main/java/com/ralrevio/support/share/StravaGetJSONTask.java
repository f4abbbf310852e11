/*
 * A GetJSONTask that adds an Authorization header carrying the access token to each connection it
 * customizes.
 */
package com.ralrevio.support.share;

import android.support.annotation.NonNull;

import java.net.HttpURLConnection;

class StravaGetJSONTask extends GetJSONTask {
	
	@NonNull
	private final String accessToken;

	public StravaGetJSONTask(@NonNull String urlStr, @NonNull String accessToken) {
		super(urlStr);
		this.accessToken = accessToken;
	}
	
	@Override
	protected void onCustomizeConnection(@NonNull HttpURLConnection urlConnection) {
		// The superclass settings are applied first, and this header is added on top of them.
		super.onCustomizeConnection(urlConnection);
		
		urlConnection.setRequestProperty("Authorization", "access_token " + accessToken);
	}
}
