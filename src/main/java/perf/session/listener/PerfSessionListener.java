/*
 * Callback that receives each PerfSession passed to onPerfSession.
 */
package perf.session.listener;

import com.google.firebase.perf.session.PerfSession;

public interface PerfSessionListener {
    void onPerfSession(PerfSession perfSession);
}
