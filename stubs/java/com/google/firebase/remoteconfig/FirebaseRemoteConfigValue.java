/* Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), a service: no server is reached, so each value is its default. */
package com.google.firebase.remoteconfig;

import java.util.Arrays;
import java.util.List;

/** A config value: its default as text, or the empty static value when it has none. */
public class FirebaseRemoteConfigValue {

    private static final List<String> TRUE = Arrays.asList("1", "true", "t", "yes", "y", "on");
    private static final List<String> FALSE = Arrays.asList("0", "false", "f", "no", "n", "off");

    private final String value;

    FirebaseRemoteConfigValue(String value) {
        this.value = value;
    }

    public String asString() {
        return value != null ? value : "";
    }

    /** Throws IllegalArgumentException for a value that is not a boolean, such as JSON. */
    public boolean asBoolean() {
        if (value == null) {
            return false;
        }
        String v = value.trim().toLowerCase();
        if (TRUE.contains(v)) {
            return true;
        }
        if (FALSE.contains(v)) {
            return false;
        }
        throw new IllegalArgumentException("[" + value + "] is not a boolean");
    }
}
