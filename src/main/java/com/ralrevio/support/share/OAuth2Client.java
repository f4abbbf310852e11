/*
 * Runs an OAuth2 authorization-code flow. It builds the browser authorize and deauthorize URLs,
 * then trades a code or refresh token for tokens by POSTing a form body to the token endpoint.
 * Subclasses store tokens through getAccessToken, getRefreshToken and setAccessToken, and may add
 * scope, state and prompt values. Both token tasks share one POST routine in AccessTokenTask,
 * which records the last HTTP status under a lock, parses the JSON reply and passes the tokens to
 * setAccessToken before notifying a Listener. With PKCE on, buildAuthorizeUrl must run before
 * authorize so the verifier sent with the code matches the challenge in the URL.
 */
package com.ralrevio.support.share;

import android.util.Base64;
import android.util.JsonReader;

import com.ralrevio.common.android.AsyncTask;
import com.ralrevio.common.io.JsonHelper;
import com.ralrevio.common.log.Log;
import com.ralrevio.common.net.HttpURLConnectionFactory;
import com.ralrevio.common.net.NetRequest;
import com.ralrevio.connector.util.net.UrlBuilder;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Helper class to perform OAuth2 client authorisation.
 */
public abstract class OAuth2Client {

    /**
     * Gets true only after setAccessToken has stored a non-empty access token. False is sent only
     * by refresh when no refresh token exists; a failed token request calls no listener at all.
     */
    public interface Listener {
        void onCompleted(boolean success);
    }

    //////////////////////////////////////////////////////////////////////

    private final String TAG;

    /**
     * Token endpoint that both the code exchange and the refresh POST their form bodies to.
     */
    private final String mUrlToken;
    private final String mClientSecret;
    private final String mClientId;
    private final String mRedirectUrl;
    private final String mBaseAuthorizeUrl;
    private final String mBaseDeauthorizeUrl;
    
	/**
	 * When true, the client id and secret go in a Basic Authorization header and are left out of
	 * the form body.
	 */
	private final boolean mUseBasicHttpAuth;

    /**
     * Holds state that background token tasks write, so it is only read or written while
     * synchronized on the shared instance.
     */
    private static class MustLock {
        /**
         * Stays -1 until a status line is read: each new task resets it, and it remains -1 if the
         * request throws before a reply arrives.
         */
        int lastAccessTokenRspCode = -1;    // synchronized
    }

    private final MustLock accessTokenLock = new MustLock();

    /**
     * Challenge sent in the authorize URL; buildAuthorizeUrl replaces it with a fresh pair
     * whenever code challenges are supported, so this initial value stays only if generation never
     * runs or fails.
     */
    private String mCodeChallenge = "5RUrH3zYJd6JCCQprU21zqJoPWoZMGUGkD8mCJUdk1Y";
	/**
	 * Verifier sent with the code exchange; it must come from the same generateCodeChallenge call
	 * as the challenge in the URL the user opened.
	 */
	private String mCodeVerifier = "bbdab2eec9706c7ebbeefd14635c43fcf2be78c24a1e3e0761bd33bbb04318ea";
	
    /**
     * baseDeauthorizeUrl may be null, which makes buildDeauthorizeUrl return null and makes
     * deauthorize log an error and do nothing.
     */
    public OAuth2Client(String clientId, String clientSecret, String baseAuthorizeUrl, String baseDeauthorizeUrl, String redirectUrl, String urlToken, boolean useBasicHttpAuth, String tag) {
        mUrlToken = urlToken;
        mClientSecret = clientSecret;
        mClientId = clientId;
        mRedirectUrl = redirectUrl;
        
        mBaseAuthorizeUrl = baseAuthorizeUrl;
        
        mBaseDeauthorizeUrl = baseDeauthorizeUrl;
        
		mUseBasicHttpAuth = useBasicHttpAuth;

        // The tag separates log output per client instance, e.g. tag "x" logs as "OAuth2Client-x".
        TAG = "OAuth2Client-" + tag;
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    // First step in the authorisation process
    //////////////////////////////////////////////////////////////////////////////////////

    protected String getApprovalPrompt() {
        // Returning null leaves approval_prompt out of the authorize URL; subclasses override this
        // to add one.
        return null;
    }

    protected String getScope() {
        return null;
    }

    protected String getState() {
        return null;
    }
    
    /**
     * Returning true makes buildAuthorizeUrl add an S256 code_challenge and makes the code
     * exchange send code_verifier.
     */
    protected boolean supportsCodeChallenge() {
    	return false;
    }
    
    /**
     * With code challenges on, each call makes a new verifier, so only the URL from the latest
     * call can complete authorize.
     */
    public String buildAuthorizeUrl() {
        UrlBuilder urlBuilder = new UrlBuilder().setUrl(mBaseAuthorizeUrl);
        urlBuilder.addQuery("client_id", mClientId);
        urlBuilder.addQuery("redirect_uri", mRedirectUrl);
        urlBuilder.addQuery("response_type", "code");

        String scope = getScope();
        if (scope != null)
            urlBuilder.addQuery("scope", scope);

        String state = getState();
        if (state != null)
            urlBuilder.addQuery("state", state);

        String approvalPrompt = getApprovalPrompt();
        if (approvalPrompt != null)
            urlBuilder.addQuery("approval_prompt", approvalPrompt);

        // The pair is generated before adding the parameter so the URL carries the new challenge,
        // not the previous one.
        if (supportsCodeChallenge()) {
        	generateCodeChallenge();
            urlBuilder.addQuery("code_challenge", mCodeChallenge);
            urlBuilder.addQuery("code_challenge_method", "S256");
        }
        
        return urlBuilder.buildUrl();
    }

    /**
     * Uses the same client, redirect, response type and scope parameters as the authorize URL,
     * without state, prompt or challenge.
     */
    public final String buildDeauthorizeUrl() {
    
    	if(mBaseDeauthorizeUrl == null) return null;
    	
        UrlBuilder urlBuilder = new UrlBuilder().setUrl(mBaseDeauthorizeUrl);
        urlBuilder.addQuery("client_id", mClientId);
        urlBuilder.addQuery("redirect_uri", mRedirectUrl);
        urlBuilder.addQuery("response_type", "code");

        String scope = getScope();
        if (scope != null)
            urlBuilder.addQuery("scope", scope);

        return urlBuilder.buildUrl();
    }
    
    //////////////////////////////////////////////////////////////////////////////////////
    // getAuthorisation
    //////////////////////////////////////////////////////////////////////////////////////

    protected abstract String getAccessToken();

    /**
     * Obtain the Authorisation field for a network request.
     * 
     * @return e.g. "Bearer $access_token$"
     */
    protected String getAuthorisation() {
        return "Bearer " + getAccessToken();
    }

    //////////////////////////////////////////////////////////////////////////////////////
    // Authorize
    //////////////////////////////////////////////////////////////////////////////////////

    protected abstract String getRefreshToken();
    
    /**
     * Called from handleResponse with a non-empty access token, a refresh token that may be null
     * or empty, and the whole reply so other fields can be read.
     */
    protected abstract void setAccessToken(String accessToken, String refreshToken, JSONObject jsonResponse);

    /**
     * Called with each status the token and deauthorize requests receive, from onBackground, so it
     * runs on whichever thread executes that phase.
     */
    protected abstract void onHttpRspCode(int httpRspCode);

    /**
     * Exchanges an authorization code for an access token.
     * 
     * @param authorizationCode The authorization code received after the user authorized the client.
     */
    public final void authorize(String authorizationCode, Listener listener) {
        // Returns at once; the outcome reaches the listener when the task's onComplete runs
        // handleResponse.
        new RequestAccessTokenTask(authorizationCode, listener).start();
    }

    public final void deauthorize(String accessToken) {
        // No result is reported back; the task's Boolean only decides what it logs.
        new DeauthorizeTask(accessToken).start();
    }

    /**
     * Requests a new access token using the internal refresh token.
     */
    public final void refresh(Listener listener) {
        String refreshToken = getRefreshToken();
        if (refreshToken != null) {
            new RefreshAccessTokenTask(refreshToken, listener).start();
        } else {
            // With no stored refresh token no request is made and the listener is told of failure
            // on the caller's thread.
            listener.onCompleted(false);
        }
    }

    public final boolean refreshSynchronously() {
        return refreshSynchronously(null);
    }
    
    /**
     * A non-null argument is used in place of the stored refresh token. The request runs on the
     * calling thread, which blocks for the whole network round trip.
     */
    public final boolean refreshSynchronously(String refreshToken) {
        if (refreshToken == null)
            refreshToken = getRefreshToken();
        
        if (refreshToken == null) {
            Log.e(TAG, "refreshSynchronously no refreshToken");
            return false;
        }
        
        // The null listener means handleResponse notifies no one; the returned boolean is the only
        // outcome.
        return new RefreshAccessTokenTask(refreshToken, null).executeSynchronously();
    }
    
    /**
     * Returns -1 while a token request is in flight or when the last one got no reply.
     */
    public int getLastAccessTokenRspCode() {
        synchronized (accessTokenLock) {
            return accessTokenLock.lastAccessTokenRspCode;
        }
    }
    
    //////////////////////////////////////////////////////////////////////
    /**
     * Download JSON network request from url to dstFile.
     * 
     * The request includes the 'Authorization:' request property.
     * 
     * @param retryOnUnauthorized refresh the access token and retry once on HTTP 401
     * @return HTTP 200 (OK) for a successful request
     */
    int fetchJSONToFile(final String srcUrl, final File dstFile, boolean retryOnUnauthorized) {
        // Each request builds its headers through getRequestProperties and writes the response
        // body to dstFile.
        NetRequest request = new NetRequest(3, srcUrl, 1, TAG) {

            @Override
            protected Map<String, String> getRequestProperties() {
                Map<String, String> properties = new HashMap<String, String>();
                // getAuthorisation is evaluated for each new request, so the retry after a refresh
                // sends the new access token.
                properties.put("Authorization", getAuthorisation());
                return properties;
            }

            @Override
            protected File getOutputFile() {
                return dstFile;
            }
        };

        int httpRspCode = request.executeSync().getHttpRspCode(-1);

        // Retries once at most: the recursive call passes false, so a 401 on the retry is returned
        // as is. Example: 401, refresh succeeds, retry gets 200, and 200 is returned.
        if (retryOnUnauthorized && (httpRspCode == HttpURLConnection.HTTP_UNAUTHORIZED)) {
            boolean synchronouslyRefreshed = refreshSynchronously();
            if (synchronouslyRefreshed) {
                return fetchJSONToFile(srcUrl, dstFile, false);
            } else {
                Log.e(TAG, "fetchJSONToFile refreshSynchronously FAILED");
                // -1 marks a failed refresh and can't be confused with an HTTP status.
                return -1;
            }
        } else {
            return httpRspCode;
        }
    }

    //////////////////////////////////////////////////////////////////////

    protected void onCustomizeConnection(HttpURLConnection urlConnection) {

    }

    /**
     * Shared token-endpoint POST for both grant types; subclasses supply only the form body
     * through getContent. start runs onBackground and then onComplete, while executeSynchronously
     * runs both steps inline.
     */
    private abstract class AccessTokenTask extends AsyncTask<Void, Integer, JSONObject> {

        final Listener mListener;

        AccessTokenTask(String tag, Listener listener) {
            super(OAuth2Client.this.TAG, tag);
            mListener = listener;
            // Resetting at construction keeps getLastAccessTokenRspCode from showing the previous
            // request's status while this one runs.
            synchronized (accessTokenLock) {
                accessTokenLock.lastAccessTokenRspCode = -1;
            }
        }

        protected abstract String getContent();
        
        /**
         * Runs the network request and result handling on the calling thread instead of through
         * the task's scheduling.
         */
        public boolean executeSynchronously() {
            JSONObject json = onBackground(new Void[0]);
            return handleResponse(json);
        }

        /**
         * Success needs a non-empty access_token. A missing refresh_token is only logged, and null
         * or empty is passed on to setAccessToken.
         */
        protected boolean handleResponse(JSONObject json) {
            if (json == null) {
                Log.e(TAG(), "handleResponse invalid json response");
                return false;
            }

            String accessToken = (String) JsonHelper.query(json, "access_token");
            String refreshToken = (String) JsonHelper.query(json, "refresh_token");
    		
            if ((accessToken == null) || accessToken.isEmpty()) {
                Log.e(TAG(), "handleResponse no access tokens returned");
                return false;
            }

            if ((refreshToken == null) || refreshToken.isEmpty()) {
                Log.d(TAG(), "handleResponse no refresh tokens returned");
            }

            setAccessToken(accessToken, refreshToken, json);
            
            if (mListener != null)
                mListener.onCompleted(true);

            return true;
        }
        
        @Override
		protected JSONObject onBackground(Void[] params) {
        	JSONObject jsonRsp = null;
        	
            HttpURLConnection urlConnection = null;
            try {
            	urlConnection = HttpURLConnectionFactory.create(new URL(mUrlToken), "POST");
                String content = getContent();
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // Content-Length is the byte length of the same form body written below.
                urlConnection.setRequestProperty("Content-Length", "" + content.getBytes().length);
                urlConnection.setRequestProperty("Content-Language", "en-US");
                
                // NO_WRAP keeps the encoded value on one header line. Example: id "a" and secret
                // "b" give "a:b", sent as "Basic YTpi".
                if(mUseBasicHttpAuth) {
                	String basicAuth = mClientId + ":" + mClientSecret;
                	String encodedAuth = Base64.encodeToString(basicAuth.getBytes(), Base64.NO_WRAP);
                    urlConnection.setRequestProperty("Authorization", "Basic " + encodedAuth);
                }
                
                // 20 seconds is the connect timeout only; no read timeout is set here.
                urlConnection.setConnectTimeout(20*1000);
                urlConnection.setUseCaches (false);
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                // Writing and closing the body sends the request; the status is read only
                // afterwards.
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                wr.writeBytes(content);
                wr.flush();
                wr.close();

                int rspCode = urlConnection.getResponseCode();
                // Stored before the success check, so callers also see error statuses such as 400
                // or 401.
                synchronized (accessTokenLock) {
                    accessTokenLock.lastAccessTokenRspCode = rspCode;
                }

                // Any status other than 200 leaves jsonRsp null, which handleResponse treats as
                // failure.
                if (rspCode != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG(), "onBackground FAILED rspCode=" + rspCode);
                } else {
                    InputStream in = urlConnection.getInputStream();
                    Log.d(TAG(), "onBackground ok rspCode", Integer.valueOf(rspCode));
                    // The cast requires the reply's top level to be a JSON object.
                    jsonRsp = (JSONObject) JsonHelper.fromStream(in);
                    if (in != null) 
                        in.close();
                }

                // Reached only when no exception was thrown; both catch blocks skip this
                // notification.
                onHttpRspCode(rspCode);
                
            } catch (MalformedURLException e) {
                Log.e(TAG(), "onBackground MalformedURLException", e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG(), "onBackground IOException", e.getMessage());
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            // Null on every failure path: bad URL, I/O error or a status other than 200.
            return jsonRsp;
		}

        @Override
        protected void onComplete(JSONObject rspJson, boolean cancelled) {
            handleResponse(rspJson);
        }
    }

    /**
     * Makes a PKCE pair: 32 random bytes in unpadded URL-safe Base64 give a 43-character verifier,
     * and the SHA-256 of that verifier's bytes, encoded the same way, gives a 43-character
     * challenge. Both fields are set together only at the end, so if SHA-256 is unavailable the
     * previous pair stays intact and consistent.
     */
    private void generateCodeChallenge() {
    	
		SecureRandom random = new SecureRandom();
		byte bytes[] = new byte[32];
		random.nextBytes(bytes);
	
		String codeVerifier = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
	
	    MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("SHA-256");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG,"generateCodeChallenge NoSuchAlgorithmException",e.getMessage());
			e.printStackTrace();
			return;
		}

		String codeChallenge = null;
		if(codeVerifier != null) { 
	    	digest.update(codeVerifier.getBytes());
			codeChallenge = Base64.encodeToString(digest.digest(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
			if(codeChallenge != null) {
				mCodeVerifier = codeVerifier;
				mCodeChallenge = codeChallenge;
			}
		}
    }
    
    
    /**
     * Sends the access token in an "access_token <token>" Authorization header to the deauthorize
     * URL and counts as success only if the JSON reply holds a non-empty access_token.
     */
    private class DeauthorizeTask extends AsyncTask<Void, Void, Boolean> {

        final String mAccessToken;

        public DeauthorizeTask(String accessToken) {
            super(OAuth2Client.this.TAG, "DeauthorizeTask");
            mAccessToken = accessToken;
        }

        @Override
        protected Boolean onBackground(Void[] params) {
        
        	String url = buildDeauthorizeUrl();

            if(url == null) {
                Log.e(TAG(), "onBackground mBaseDeauthorizeUrl is null");
                return false;
            }
        	
            boolean deauthorized = false;
            
            HttpURLConnection urlConnection = null;
            try {
            	urlConnection = HttpURLConnectionFactory.create(new URL(url));
                StringBuilder authorizationHeader = new StringBuilder();
                authorizationHeader.append("access_token ");
                authorizationHeader.append(mAccessToken);

                urlConnection.setRequestProperty("Authorization", authorizationHeader.toString());
                urlConnection.setDoOutput(true);
                
                // For statuses of 400 and above getInputStream throws IOException, so those go to
                // the IOException handler and onHttpRspCode is not called.
                InputStream is = urlConnection.getInputStream();

                int rspCode = urlConnection.getResponseCode();

                if (rspCode != HttpURLConnection.HTTP_OK) {
                    Log.e(TAG(), "onBackground FAILED rspCode=" + rspCode);
                } else {
                    Log.d(TAG(), "onBackground rspCode", rspCode, "OK");

                    JsonReader reader = new JsonReader(new InputStreamReader(is));
                    reader.beginObject();

                    boolean deletedToken = false;
                    // Only the access_token key decides the result; other values are skipped, and
                    // if the key repeats the last one wins.
                    while (reader.hasNext()) {
                        String name = reader.nextName();
                        if (name.equals("access_token")) {
                        	String token = reader.nextString();
                        	if (token == null || token.isEmpty()) {
                        		Log.e(TAG(), "onBackground FAILED", token);
                        		deletedToken = false;
                        	}
                        	else {
                        		deletedToken = true;
                        	}
                        } else {
                            reader.skipValue();
                        }
                    }

                    reader.endObject();
                    reader.close();
                    
                    // Stays false when the reply has no access_token key.
                    deauthorized = deletedToken;
                }

                onHttpRspCode(rspCode);
                
            } catch (MalformedURLException e) {
                Log.e(TAG(), "onBackground MalformedURLException", e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.e(TAG(), "onBackground IOException", e.getMessage());
                e.printStackTrace();
            } finally {
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            return deauthorized;
        }
    }
    
    //////////////////////////////////////////////////////////////////////
    // RequestAccessTokenTask
    //////////////////////////////////////////////////////////////////////

    private class RequestAccessTokenTask extends AccessTokenTask {

        /**
         * Holds the authorization code passed to authorize.
         */
        final String mRequestToken;

        RequestAccessTokenTask(String requestToken, Listener listener) {
            super("RequestAccessTokenTask", listener);
            mRequestToken = requestToken;
        }

        /**
         * Without Basic auth the body carries client_id, client_secret, redirect_uri, code,
         * grant_type=authorization_code and, with code challenges on, code_verifier.
         */
        @Override
        protected String getContent() {
            UrlBuilder urlBuilder = new UrlBuilder();
            
        	if(!mUseBasicHttpAuth) {
                urlBuilder.addQuery("client_id", mClientId);
                urlBuilder.addQuery("client_secret", mClientSecret);
        	}
        	
            urlBuilder.addQuery("redirect_uri", mRedirectUrl);
            urlBuilder.addQuery("code", mRequestToken);
            urlBuilder.addQuery("grant_type", "authorization_code");

        	// Sends the verifier from the latest buildAuthorizeUrl call, so the code must come
        	// from that URL.
        	if (supportsCodeChallenge()) 
                urlBuilder.addQuery("code_verifier", mCodeVerifier);
            
    		String content = urlBuilder.buildQuery();
    		
            // A form body has no leading '?', so e.g. "?code=abc" becomes "code=abc"; a body
            // without the prefix is used as is.
            return content.startsWith("?") ? content.substring(1) : content;
        }
    }

    //////////////////////////////////////////////////////////////////////
    // RefreshAccessTokenTask
    //////////////////////////////////////////////////////////////////////

    private class RefreshAccessTokenTask extends AccessTokenTask {

        /**
         * Refresh token chosen by refresh or refreshSynchronously, either the stored one or one
         * passed in.
         */
        final String mRefreshToken;

        RefreshAccessTokenTask(String refreshToken, Listener listener) {
            super("RefreshAccessTokenTask", listener);
            mRefreshToken = refreshToken;
        }

        /**
         * Without Basic auth the body carries client_id and client_secret, then
         * grant_type=refresh_token, redirect_uri and the refresh token, with the leading '?'
         * stripped as in the code exchange.
         */
        @Override
        protected String getContent() {
            UrlBuilder urlBuilder = new UrlBuilder();

        	if(!mUseBasicHttpAuth) {
                urlBuilder.addQuery("client_id", mClientId);
                urlBuilder.addQuery("client_secret", mClientSecret);
        	}

        	urlBuilder.addQuery("grant_type", "refresh_token");
            urlBuilder.addQuery("redirect_uri", mRedirectUrl);
            
            urlBuilder.addQuery("refresh_token", mRefreshToken);

    		String content = urlBuilder.buildQuery();

            return content.startsWith("?") ? content.substring(1) : content;
        }
    }
    
}
