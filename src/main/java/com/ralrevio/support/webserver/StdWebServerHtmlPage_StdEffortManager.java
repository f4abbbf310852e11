/*
 * Registers a page under the names "Efforts" and "StdEffortManager" whose request handler resets
 * the page builder and returns its HTML response, adding nothing in between.
 */
package com.ralrevio.support.webserver;

import android.content.Context;

import fi.iki.elonen.NanoHTTPD;

public class StdWebServerHtmlPage_StdEffortManager extends StdWebServerHtmlPage {

    private final Context mContext;

    public StdWebServerHtmlPage_StdEffortManager(Context context) {
        super("Efforts", "StdEffortManager");
        mContext = context;
    }

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String url, NanoHTTPD.IHTTPSession session) {
        resetHtml();
        return getHtmlResponse();
    }
}
