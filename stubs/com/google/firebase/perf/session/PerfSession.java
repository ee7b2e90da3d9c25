// Stand-in for com.google.firebase.perf.session.PerfSession (Firebase Performance Monitoring SDK,
// which no registry serves): the session that perf.session.listener.PerfSessionListener is handed
// and that a Trace lists. It carries its id; nothing is reported.
package com.google.firebase.perf.session;

import java.util.List;

public class PerfSession {
    private final String sessionId;

    public PerfSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String sessionId() {
        return sessionId;
    }

    /**
     * The report records of the given sessions, in the same order; null for no sessions.
     */
    public static com.google.firebase.perf.v1.PerfSession[] buildAndSort(List<PerfSession> sessions) {
        if (sessions.isEmpty()) {
            return null;
        }
        com.google.firebase.perf.v1.PerfSession[] records = new com.google.firebase.perf.v1.PerfSession[sessions.size()];
        for (int i = 0; i < records.length; i++) {
            records[i] = new com.google.firebase.perf.v1.PerfSession(sessions.get(i).sessionId);
        }
        return records;
    }
}
