/*
 * Base for web endpoints that answer in JSON. onWebRequest sends GET to onGetRequest, sends PUT
 * and POST to onPutRequest, and wraps each returned object with getJSONRsp. Any other method, such
 * as a browser's OPTIONS preflight, gets a plain-text "success" reply. Subclasses supply the two
 * handlers and a log tag, and read request bodies through getContentJson, which builds on
 * getContentString, which builds on getContentBytes. Every response carries status 200 and the
 * same CORS headers allowing any origin.
 */
package com.ralrevio.support.webserver;

import com.ralrevio.common.log.Log;
import com.ralrevio.common.util.Convert;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class StdWebServerJsonEndpoint extends StdWebServerEndpoint {

    public StdWebServerJsonEndpoint(String name, String baseUri) {
        super(name, baseUri);
    }

    protected abstract JSONObject onGetRequest(String uri, NanoHTTPD.IHTTPSession session) throws JSONException;

    protected abstract JSONObject onPutRequest(String uri, NanoHTTPD.IHTTPSession session);

    protected abstract String TAG();

    @Override
    protected NanoHTTPD.Response onWebRequest(NanoHTTPD.Method method, String uri, NanoHTTPD.IHTTPSession session) {
        Log.v(TAG(), "onWebRequest", method, uri);

        switch (method) {
            case GET:
                try {
                    // A JSONException from a GET handler is logged and still answers 200 with
                    // "{}". Clients therefore cannot tell a failure from an empty result by the
                    // status code.
                    return getJSONRsp(onGetRequest(uri, session));
                } catch (JSONException e) {
                    Log.e(TAG(), "onWebRequest JSONException", e);
                    e.printStackTrace();
                    return getJSONRsp(null);
                }
            case PUT:
            case POST:
                // PUT and POST share one handler; onPutRequest declares no JSONException, so
                // nothing is caught here.
                return getJSONRsp(onPutRequest(uri, session));
            default:
                Log.v(TAG(), "onWebRequest unexpected method", method);
                // Any method other than GET, PUT and POST lands here. The CORS headers match
                // getJSONRsp, so a browser preflight succeeds before the real request is sent.
                NanoHTTPD.Response rsp = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "success");

                rsp.addHeader("Access-Control-Allow-Origin", "*");
                rsp.addHeader("Access-Control-Max-Age", "3628800");
                rsp.addHeader("Access-Control-Allow-Methods", "GET, POST, PUT, OPTIONS");
                rsp.addHeader("Access-Control-Allow-Headers", "X-Requested-With, Authorization");

                return rsp;
        }
    }

    /**
     * A null argument becomes an empty object, so a handler that returns null still produces the
     * valid body "{}".
     */
    public NanoHTTPD.Response getJSONRsp(final JSONObject json) {
        JSONObject out;
        if (json == null) {
            out = new JSONObject();
        } else {
            out = json;
        }

        NanoHTTPD.Response rsp = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", out.toString());

        rsp.addHeader("Access-Control-Allow-Origin", "*");
        // A Max-Age of 3628800 seconds lets a browser cache the preflight result for 42 days.
        rsp.addHeader("Access-Control-Max-Age", "3628800");
        rsp.addHeader("Access-Control-Allow-Methods", "GET, POST, PUT, OPTIONS");
        rsp.addHeader("Access-Control-Allow-Headers", "X-Requested-With, Authorization");

        return rsp;
    }

    /**
     * Takes alternating keys and values, and every value is stored as its toString text. For
     * example, ("id", 7, "ok", true) gives {"id":"7","ok":"true"}. An odd count logs an error and
     * drops the last argument, and a repeated key keeps the later value. A null key or value
     * throws NullPointerException, which is not caught here.
     */
    protected JSONObject buildJSONObject(Object... args) {
        JSONObject result = new JSONObject();

        int length = args.length;
        if (length % 2 != 0) {
            Log.e(TAG(), "buildJSONObject invalid number of args", length);
            length--;
        }

        try {
            for (int j = 0; j < length; j = j + 2) {
                Object key = args[j];
                Object value = args[j + 1];

                result.put(key.toString(), value.toString());
            }
        } catch (JSONException e) {
            Log.e(TAG(), "buildJSONObject JSONException", e);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads as many bytes as the content-length header states. It returns an empty array when
     * headers are missing, the length header is missing, Convert.toInt gives no non-negative
     * number, or there is no input stream.
     */
    protected byte[] getContentBytes(final NanoHTTPD.IHTTPSession session) {
        Map<String, String> headers = session.getHeaders();
        if (headers == null) {
            Log.e(TAG(), "getContentBytes no headers");
            return new byte[0];
        }

        String contentLengthStr = headers.get("content-length");
        if (contentLengthStr == null) {
            Log.e(TAG(), "getContentBytes no content-length header");
            return new byte[0];
        }

        Integer contentLengthInt = Convert.toInt(contentLengthStr);
        if (contentLengthInt == null || contentLengthInt < 0) {
            Log.e(TAG(), "getContentBytes invalid content-length header", contentLengthStr);
            return new byte[0];
        }

        InputStream inputStream = session.getInputStream();
        if (inputStream == null) {
            Log.e(TAG(), "getContentBytes no inputStream");
            return new byte[0];
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The buffer is capped at 8192 bytes, so a length of 20000 is read in chunks of at most
        // 8192, 8192 and 3616. A length of 0 makes an empty buffer and skips the loop.
        byte[] buffer = new byte[Math.min(contentLengthInt, 8192)];
        try {
            // A single read may return fewer bytes than requested
            int remaining = contentLengthInt;
            while (remaining > 0) {
                int read = inputStream.read(buffer, 0, Math.min(buffer.length, remaining));
                // Reaching end of stream before the declared length stops reading and returns the
                // bytes received so far. An IOException does the same after logging.
                if (read < 0) {
                    break;
                }
                out.write(buffer, 0, read);
                remaining -= read;
            }
        } catch (IOException e) {
            Log.e(TAG(), "getContentBytes IOException", e);
            e.printStackTrace();
        }

        return out.toByteArray();
    }

    /**
     * Returns null rather than an empty object when the body is empty or not valid JSON, so
     * callers must check for null before use.
     */
    protected JSONObject getContentJson(final NanoHTTPD.IHTTPSession session) {
        String contentString = getContentString(session);
        JSONObject json = null;
        try {
            json = new JSONObject(contentString);
        } catch (JSONException e) {
            Log.e(TAG(), "getContentJson JSONException", e);
            e.printStackTrace();
        }
        return json;
    }

    protected String getContentString(final NanoHTTPD.IHTTPSession session) {
        byte[] bytes = getContentBytes(session);
        // Decodes the bytes with the platform's default charset.
        return new String(bytes);
    }

}
