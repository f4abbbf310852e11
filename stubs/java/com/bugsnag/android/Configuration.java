/* Stand-in for Bugsnag (com.bugsnag), a crash and performance reporting service: it keeps its settings and sends nothing. */
package com.bugsnag.android;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The settings Bugsnag starts with. */
public class Configuration {

    private final Map<String, Map<String, Object>> metadata = new HashMap<>();
    private String releaseStage;
    private String userId;
    private String userEmail;
    private String userName;

    public static Configuration load(Context context) {
        return new Configuration();
    }

    public void addMetadata(String section, String key, Object value) {
        Map<String, Object> values = metadata.get(section);
        if (values == null) {
            values = new HashMap<>();
            metadata.put(section, values);
        }
        values.put(key, value);
    }

    public void setReleaseStage(String releaseStage) {
        this.releaseStage = releaseStage;
    }

    public void setUser(String id, String email, String name) {
        userId = id;
        userEmail = email;
        userName = name;
    }
}
