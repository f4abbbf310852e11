/*
 * Fetches a JSON object or array from a URL synchronously, asserting that it runs on a worker
 * thread. fetchSync opens the connection, lets a subclass adjust it through onCustomizeConnection,
 * and parses the body only for a 200 reply. Every outcome returns a pair of the connection and the
 * parsed JSON, with the JSON null on any failure.
 */
package com.ralrevio.support.share;

import android.util.Pair;

import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.io.JsonObjectOrArray;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.threading.ThreadChecker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetJSONTask {
	
	private static final String TAG = "GetJSONTask";
	
	/**
	 * Parsed only inside fetchSync, so a malformed URI shows up there as a null result rather than
	 * at construction.
	 */
	private final String mUri;
	
	public GetJSONTask(String uri) {
		mUri = uri;
	}
	
	/**
	 * Do NOT call from the main thread!
	 */
    public final Pair<HttpURLConnection, JsonObjectOrArray> fetchSync() {

        ThreadChecker.assertWorker();
        
        HttpURLConnection connection = null;
        String host = null;
        
        try {
            final URL url = new URL(mUri);
            host = url.getAuthority();
            connection  = HttpURLConnectionFactory.create(url);
            
            connection.setRequestProperty("Accept", "application/json");
            // Runs after Accept is set, so a subclass can replace it or add headers; the timeouts
            // are set afterwards and so override any a subclass sets.
            onCustomizeConnection(connection);
            // 20 seconds to connect and 60 seconds to read.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            
            connection.connect();
            
            final int rspCode = connection.getResponseCode(); 

        	// handled marks paths already logged, so a body that fails the cast is not logged a
        	// second time as a failed status.
        	boolean handled = false;
            if (rspCode == HttpURLConnection.HTTP_OK) {
            	Log.v(TAG, "fetchSync from", host, "rspCode=" + rspCode, "OK");
            	handled = true;
            	
                try {
                    final InputStream is = connection.getInputStream();
                    final BufferedInputStream bis = new BufferedInputStream(is);
                    final JsonObjectOrArray jsonObjectOrArray = JsonHelper.jsonFromStream(bis);
                    bis.close();
                    
                    return new Pair<HttpURLConnection, JsonObjectOrArray>(connection, jsonObjectOrArray);
                    
                } catch (ClassCastException e) {
                    Log.e(TAG, "fetchSync from", host, "ClassCastException", e);
                    handled = true;
                }
            }
            
            if (!handled) {
	            final String rspMsg = connection.getResponseMessage();
	        	Log.e(TAG, "fetchSync from", host, "rspCode=" + rspCode, "FAILED", rspMsg);
	        }
            
            // Reached for any non-200 status or after a cast failure.
            return new Pair<HttpURLConnection, JsonObjectOrArray>(connection, null);
            
        } catch (IOException e) {
            // Also catches MalformedURLException from new URL; then host and connection are both
            // still null and the pair holds two nulls.
            Log.e(TAG, "fetchSync from", host, "IOException", e);
            e.printStackTrace();
            
            return new Pair<HttpURLConnection, JsonObjectOrArray>(connection, null);
            
        } finally {
            // Runs on every path, the successful return included, so the connection handed back in
            // the pair is already disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
	
	/**
	 * No-op hook; a subclass overrides it to set request properties before connect() is called.
	 */
	protected void onCustomizeConnection(HttpURLConnection connection) {
		
	}
}
