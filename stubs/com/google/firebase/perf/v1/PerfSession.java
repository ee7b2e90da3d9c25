// Stand-in for com.google.firebase.perf.v1.PerfSession (the session record of the Firebase
// Performance Monitoring SDK's report format, which no registry serves). It holds the session id.
package com.google.firebase.perf.v1;

public final class PerfSession {
    private final String sessionId;

    public PerfSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
