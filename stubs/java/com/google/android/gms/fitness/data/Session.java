/* Stand-in for Google Fit (com.google.android.gms.fitness), a service that is not to be had here: its data objects keep what is set, and every request to it fails. */
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/** A workout session: its name, identifier, description, activity and time span. */
public final class Session {

    private String name;
    private String identifier;
    private String description;
    private String activity;
    private long startTimeMillis;
    private long endTimeMillis;

    public static final class Builder {
        private final Session session = new Session();

        public Builder setName(String name) {
            session.name = name;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            session.identifier = identifier;
            return this;
        }

        public Builder setDescription(String description) {
            session.description = description;
            return this;
        }

        public Builder setActivity(String activity) {
            session.activity = activity;
            return this;
        }

        public Builder setStartTime(long time, TimeUnit unit) {
            session.startTimeMillis = unit.toMillis(time);
            return this;
        }

        public Builder setEndTime(long time, TimeUnit unit) {
            session.endTimeMillis = unit.toMillis(time);
            return this;
        }

        public Session build() {
            return session;
        }
    }
}
