// Stand-in for com.google.firebase.perf.session.PerfSession (Firebase Performance Monitoring SDK,
// which no registry serves): the session that perf.session.listener.PerfSessionListener is handed.
// It carries nothing; nothing is reported.
package com.google.firebase.perf.session;

public class PerfSession {
}
