package com.ralrevio.support.webserver;

import com.ralrevio.common.util.Convert;

import fi.iki.elonen.NanoHTTPD;

import java.util.List;
import java.util.Map;

/**
 * Base class for a web server endpoint served under a fixed path.
 */
public abstract class StdWebServerEndpoint {

	private final String mName;
	private final String mPath;

	/**
	 * Ensures the path always begins with a slash, so "Foo" and "/Foo" both become "/Foo".
	 */
	public StdWebServerEndpoint(String name, String path) {
		mName = name;

		if (path.startsWith("/")) {
			mPath = path;
		} else {
			mPath = "/" + path;
		}
	}

	public String getName() {
		return mName;
	}

	public String getPath() {
		return mPath;
	}

	/**
	 * E.g. if path is /ProfileManagement then you can call getPath("login") and it'll return /ProfileManagement/login
	 */
	public String getPath(String path) {
		return mPath + "/" + path;
	}

	/**
	 * Remove the path from this path to yield purely the relative path.
	 */
	public String getRelPath(String path) {
		// getPath() is matched as literal text, and only a leading occurrence is removed.
		if (path.startsWith(getPath())) return path.substring(getPath().length());
		return path;
	}

	public NanoHTTPD.Response handleWebRequest(NanoHTTPD.Method method, String path, NanoHTTPD.IHTTPSession session) {
		return onWebRequest(method, path, session);
	}

	@Override
	public String toString() {
		return "StdWebServerEndpoint [" + mName + " " + mPath + "]";
	}

	protected abstract NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String path, NanoHTTPD.IHTTPSession session);

	/**
	 * Returns only the first value of a repeated parameter. A missing map, key or value gives "",
	 * never null.
	 */
	protected String getParam(NanoHTTPD.IHTTPSession session, String param) {
		Map<String, List<String>> params = session.getParameters();
		if (params == null) return "";

		List<String> list = params.get(param);
		if (list == null) return "";

		String rv = list.get(0);
		if (rv == null) return "";

		return rv;
	}

	protected int getParamInt(NanoHTTPD.IHTTPSession session, String param, int defaultVal) {
		String str = getParam(session, param);
		return Convert.toInt(str, defaultVal);
	}

	protected long getParamLong(NanoHTTPD.IHTTPSession session, String param, long defaultVal) {
		String str = getParam(session, param);
		return Convert.toLong(str, defaultVal);
	}

}
