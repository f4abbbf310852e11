package com.ralrevio.connector.util.net;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a URL from a base and query parameters, which are URL-encoded in the order they were
 * added.
 */
public class UrlBuilder {

    private String url = "";
    private final List<String[]> query = new ArrayList<>();

    public UrlBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public UrlBuilder addQuery(String key, String value) {
        query.add(new String[]{key, value});
        return this;
    }

    /**
     * @return "?key=value&..." with keys and values URL-encoded, or "" without parameters
     */
    public String buildQuery() {
        StringBuilder sb = new StringBuilder();
        for (String[] kv : query) {
            sb.append(sb.length() == 0 ? '?' : '&').append(encode(kv[0])).append('=').append(encode(kv[1]));
        }
        return sb.toString();
    }

    public String buildUrl() {
        return url + buildQuery();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s != null ? s : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
