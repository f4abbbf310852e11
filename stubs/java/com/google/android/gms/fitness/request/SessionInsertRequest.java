/* Stand-in for Google Fit (com.google.android.gms.fitness), a service that is not to be had here: its data objects keep what is set, and every request to it fails. */
package com.google.android.gms.fitness.request;

import com.google.android.gms.fitness.data.Session;

/** A request to insert a session. */
public final class SessionInsertRequest {

    private final Session session;

    private SessionInsertRequest(Session session) {
        this.session = session;
    }

    public static final class Builder {
        private Session session;

        public Builder setSession(Session session) {
            this.session = session;
            return this;
        }

        public SessionInsertRequest build() {
            return new SessionInsertRequest(session);
        }
    }
}
