/*
 * Opens HTTP connections for URLs, optionally setting the request method.
 */
package com.ralrevio.common.net;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens the HTTP connections of the app. */
public class HttpURLConnectionFactory {

    @NonNull
    public static HttpURLConnection create(@NonNull URL url) throws IOException {
        // The cast throws ClassCastException for a URL whose scheme does not open an HTTP
        // connection, such as file:.
        return (HttpURLConnection) url.openConnection();
    }

    @NonNull
    public static HttpURLConnection create(@NonNull URL url, @NonNull String method) throws IOException {
        HttpURLConnection connection = create(url);
        connection.setRequestMethod(method);
        // Any method other than GET, for example POST or PUT, is marked for output so that the
        // caller can write a body.
        if (!"GET".equals(method)) {
            connection.setDoOutput(true);
        }
        return connection;
    }
}
